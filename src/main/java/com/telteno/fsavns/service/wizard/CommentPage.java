/*
 * The final wizard page, which shows the service overview. Each time it is shown, it takes the
 * overview text from the ServiceWizard window and lays it out as a grid of labels in a scroll
 * pane. Each newline starts a grid row, and tab-separated parts fill the columns of that row.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

/**
 * The wizard page showing the overview of the service.
 */

final class CommentPage extends ServiceWizardPage {
    private final CommentPanel panel = new CommentPanel();

    /**
     * Creates a CommentPage object.
     */
    CommentPage(String title, String help) {
        super(new BorderLayout(), title);
        add(panel, BorderLayout.CENTER);
        setHelp(help);
    }
    
    public void setHelp(String help) {
        panel.setHelpText(help);
    }

    /**
     * Clears the previous labels first so that showing the page again does not stack old rows. A
     * null message leaves the panel empty.
     */
    void setMessage(String message) {
        panel.messagePanel.removeAll();

        if (message != null) {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            // add overview lines one by one
            int i = 0;
            int j = 0;
            // With delimiters returned as tokens, "Name:\tWeb\nPort:\t80" puts "Name:" and "Web"
            // in row 0, columns 0 and 1, and "Port:" and "80" in row 1. Adjacent delimiters create
            // no empty labels.
            StringTokenizer st = new StringTokenizer(message, "\n\t", true);
            while (st.hasMoreElements()) {
                String str = (String) st.nextElement();
                if (str.equals("\n")) {
                    i++;
                    j = 0;
                    // Only labels on the first line keep horizontal weight 1.0; later rows get
                    // 0.0.
                    gbc.weightx = 0.0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                    continue;
                }
                
                if (str.equals("\t")) {
                    continue;
                }
                
                gbc.gridy = i;
                gbc.gridx = j++;

                panel.messagePanel.add(new FLabel(str), gbc);
            }

            // A filler panel with a large vertical weight is placed in the last row index to take
            // the spare height, which keeps the labels at the top.
            gbc.gridy = i;
            gbc.gridx = 0;
            gbc.weighty = 10.0;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }

        // The panel is laid out again so that the replaced labels are shown.
        validate();
    }

    /**
     * The overview is rebuilt before every display, so it reflects the values on the other pages
     * at that moment.
     */
    public void show() {
        setMessage(((ServiceWizard) getWizard().getWindow()).getOverview());
        super.show();
    }

    final class CommentPanel extends WizardPagePanel {
        final FPanel messagePanel = new FPanel(new FGridBagLayout());
        final FScrollPane sp = new FScrollPane(messagePanel);

        /**
         * The scroll pane height is measured in empty-label heights: 15 lines preferred and 10
         * lines minimum, with widths unchanged.
         */
        CommentPanel() {
            FLabel emptyLabel = new FLabel();
            int emptyLabelHeight = emptyLabel.getPreferredSize().height;
            sp.setPreferredSize(new Dimension(sp.getPreferredSize().width, 15 * emptyLabelHeight));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width, 10 * emptyLabelHeight));

            controlPanel.add(sp, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0,
                    10));
        }
    }
}
