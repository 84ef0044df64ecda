/*
 * Gives the configuration report type its UI: a titled settings panel with nothing in it and a
 * help panel showing scrollable help text. Both panels are created in the constructor and filled
 * once by init. The report has no options, so resetting does nothing and the current configuration
 * is an empty Properties.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class ConfigurationReportTypePanel extends ReportTypePanel {

    private final FPanel panel;

    private final FPanel helpPanel;

    public ConfigurationReportTypePanel(final FspmcApi fspmc) {
        super(fspmc);
        panel = new FPanel(new BorderLayout());
        helpPanel = new FPanel(new BorderLayout());
        init();
    }

    public FPanel getPanel() {
        return panel;
    }

    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * Runs from the constructor. Calling it again would add a second scroll pane to helpPanel.
     */
    public void init() {
        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("configurationBorder")),
                new EmptyBorder(0, 5, 0, 5)));

        final FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public void resetDefaultConfig() {
        // No config
    }

    /**
     * A new empty Properties is returned each call, because this report type has no settings to
     * save.
     */
    public Properties getCurrentReportConfig() {
        return new Properties();
    }

    /**
     * Returns the same id string that ConfigurationReport.getReportTypeId returns.
     */
    public String getReportTypeId() {
        return "Configuration";
    }

    /**
     * The display name comes from a localized resource, unlike the fixed id.
     */
    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }
}
