/*
 * Swing panel for choosing which property groups a properties report includes. Check boxes 0, 1, 2
 * and 4 are created from resources; slot 3 is never filled. Their labels serve as keys in the
 * report configuration, holding "true" or "false". The selection persists in the session as an int
 * bitmask where bit i means box i is selected. The constructor and resetDefaultConfig restore
 * boxes and defaults from that mask, and each click rewrites the mask and the current config.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class PropertiesReportTypePanel extends ReportTypePanel {

    private final FPanel panel = new FPanel(new BorderLayout());
    private final FPanel helpPanel = new FPanel(new BorderLayout());
    /**
     * Created once in the constructor with defaultReportConfig as its defaults; later changes go
     * into it as its own entries.
     */
    private final Properties currentReportConfig;
    private Properties defaultReportConfig = null;
    /**
     * Five slots so that bit positions match indices; slot 3 stays null because init skips it.
     */
    private final FCheckBox[] propertiesCB = new FCheckBox[5];

    public PropertiesReportTypePanel(final FspmcApi fspmc) {
        super(fspmc);
        // init must run first: it fills propertiesCB, which the loop below reads.
        init();

        defaultReportConfig = new Properties();
        // Example: a saved mask of 19 (binary 10011) selects boxes 0, 1 and 4 and clears box 2.
        int selected = fspmc.getSessionManager().getIntProperty("fsa.reporting.type.properties.selected");
        for (int i = 0; i < propertiesCB.length; i++) {
            // Slot 3 is null, so calling getText on it would throw; it is skipped.
            if (i == 3) {
                continue;
            }

            final FCheckBox checkBox = propertiesCB[i];
            final String text = checkBox.getText();
            if ((1 << i & selected) != 0) {
                defaultReportConfig.setProperty(text, "true");
                checkBox.setSelected(true);
            } else {
                defaultReportConfig.setProperty(text, "false");
                checkBox.setSelected(false);
            }
        }

        // Lookups on the current config fall back to these defaults for any key not set directly.
        currentReportConfig = new Properties(defaultReportConfig);
    }

    @Override
    public FPanel getPanel() {
        return panel;
    }

    @Override
    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * Adds the boxes top to bottom with 5-pixel gaps, and fills the separate help panel with a
     * scrollable help text.
     */
    public void init() {
        final Box box = Box.createVerticalBox();

        // Check box 3 is not shown.
        for (int i = 0; i < 5; i++) {
            if (i == 3) {
                continue;
            }
            box.add(makeCB(i));
            box.add(Box.createVerticalStrut(5));
        }
        panel.add(box, BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("propertiesBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        final FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    private FCheckBox makeCB(final int index) {
        final FCheckBox checkBox = new FCheckBox(ResourceUtils.getResourceString("propertiesCB" + index));
        // Registering the box here is what lets the constructor, the listener and
        // resetDefaultConfig reach it by index.
        propertiesCB[index] = checkBox;

        checkBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("propertiesCB" + index + "Mnemonic"));

        checkBox.setToolTipText(ResourceUtils.getResourceString("propertiesCB" + index + "ToolTipText"));

        checkBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Rebuilds the whole mask from every non-null box, not just the one clicked, so
                // the saved value always mirrors the current check state.
                int selected = 0;
                int i = propertiesCB.length;
                while (--i >= 0) {
                    final FCheckBox cb = propertiesCB[i];
                    if (cb != null && cb.isSelected()) {
                        selected |= 1 << i;
                    }
                }
                fspmc.getSessionManager().setIntProperty("fsa.reporting.type.properties.selected", selected);
                // Only the clicked box's key is updated in the current config.
                currentReportConfig.setProperty(checkBox.getText(), Boolean.toString(checkBox.isSelected()));
            }
        });
        // Every box starts selected; the constructor then sets each one from the saved mask.
        checkBox.setSelected(true);
        return checkBox;
    }

    @Override
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    @Override
    public String getReportTypeId() {
        return "Properties";
    }

    @Override
    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }

    @Override
    public void resetDefaultConfig() {
        // Removes the saved mask, then reads it back, so the session manager's value for an absent
        // key decides the restored selection. Unlike the constructor, this skips empty slots with
        // a null check.
        defaultReportConfig = new Properties();
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.properties.selected");
        int selected = fspmc.getSessionManager().getIntProperty("fsa.reporting.type.properties.selected");
        int i = propertiesCB.length;
        while (--i >= 0) {
            final FCheckBox checkBox = propertiesCB[i];
            if (checkBox != null) {
                final String text = checkBox.getText();
                if ((1 << i & selected) != 0) {
                    defaultReportConfig.setProperty(text, "true");
                    checkBox.setSelected(true);
                } else {
                    defaultReportConfig.setProperty(text, "false");
                    checkBox.setSelected(false);
                }
            }
        }

        // Replaces all current entries with the new defaults as direct entries. The defaults chain
        // still points to the object created in the constructor.
        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);
    }
}
