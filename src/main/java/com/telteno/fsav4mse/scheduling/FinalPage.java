/*
 * Last wizard page, showing the wizard's summary text again each time the page is displayed.
 * setMessage turns that text into a grid of labels inside a scroll pane, with one grid row per
 * line and one column per tab-separated piece.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

final class FinalPage extends SchedulingWizardPage {

    private final FinalPanel panel;

    FinalPage(SchedulingWizard schedulingWizard, String subtitle) {
        super(subtitle, schedulingWizard);
        panel = new FinalPanel();
        createUi();

        panel.setHelp(ResourceUtils.getResourceString("finalPageHelp"));
    }

    private void createUi() {
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the grid from scratch; a null or empty message leaves the panel empty. Delimiters
     * come back as tokens, so "Name:\tBackup\nMode:\tFull" puts "Name:" and "Backup" in columns 0
     * and 1 of row 0, and "Mode:" and "Full" in row 1.
     */
    void setMessage(String message) {
        panel.messagePanel.removeAll();

        if (message != null && message.length() > 0) {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            String token;
            int i = 0, j = 0;
            StringTokenizer st = new StringTokenizer(message, "\n\t", true);
            while (st.hasMoreElements()) {
                token = (String) st.nextElement();

                // new line
                if (token.equals("\n")) {
                    i++;
                    j = 0;
                    // Only labels on the first line get horizontal weight; after the first newline
                    // the weight stays 0 for the rest of the message.
                    gbc.weightx = 0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                    continue;
                }

                // skip tabulator(s)
                if (token.equals("\t")) {
                    // Tabs only separate columns, so consecutive tabs never create empty cells.
                    continue;
                }

                gbc.gridy = i;
                gbc.gridx = j++;
                panel.messagePanel.add(new FLabel(token), gbc);
            }

            // A filler panel with large vertical weight goes in the row after the last label and
            // pushes the labels to the top. When the message ends with a newline, the current row
            // is still empty and is used instead.
            gbc.gridy = j > 0 ? i + 1 : i;
            gbc.gridx = 0;
            gbc.weighty = 10;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }

        // Lays the page out again after its components were replaced.
        validate();
    }


    /**
     * Rebuilding here makes the summary reflect the wizard's state at the moment the page appears.
     */
    public void show() {
        setMessage(getWizard().getSummaryInformation());
        super.show();
    }

    static final class FinalPanel extends SchedulingWizardPanel {

        final FPanel messagePanel = new FPanel(new FGridBagLayout());

        final FScrollPane sp = new FScrollPane(messagePanel);

        FinalPanel() {
            super(false);

            FTextField commentField = new FTextField();
            // Heights are counted in text-field heights: room for 15 by default and never less
            // than 5, while the current widths are kept.
            sp.setPreferredSize(new Dimension(sp.getPreferredSize().width, 15 * commentField.getPreferredSize().height));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width, 5 * commentField.getPreferredSize().height));
            controlPanel.add(sp, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
        }
    }
}
