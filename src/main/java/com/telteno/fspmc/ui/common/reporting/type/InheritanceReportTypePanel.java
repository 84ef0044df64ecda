/*
 * Swing panel for choosing the inheritance report: a titled, empty options panel plus a help panel
 * showing scrollable help text. The report has no options, so getCurrentReportConfig always
 * returns an empty Properties and resetDefaultConfig does nothing. The constructor runs init once
 * to set the borders and fill the help panel.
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

/**
 * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel
 */
public final class InheritanceReportTypePanel extends ReportTypePanel {

    private final FPanel panel=new FPanel(new BorderLayout());
    private final FPanel helpPanel=new FPanel(new BorderLayout());
    public Properties defaultReportConfig=null;


    /**
     * Constructor create a new <code>InheritanceReportTypePanel</code> object.
	 * @param fspmc
     */
    public InheritanceReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        // init adds a component to helpPanel, so calling it again would add a second scroll pane.
        init();
    }

    /**
     * @return the panel
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getPanel()
     */
    @Override
    public FPanel getPanel() {
        return panel;
    }

    /**
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getHelpPanel()
     */
    @Override
    public FPanel getHelpPanel() {
        return helpPanel;
    }

    public void init() {
        // The options panel only gets a titled border with 5-pixel side padding; no controls are
        // added to it.
        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("inheritanceBorder")),new EmptyBorder(0,5,0,5)));
        FScrollPane scrollPane=new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),new EmptyBorder(0,5,0,5)));
        helpPanel.add(scrollPane,BorderLayout.CENTER);
    }

    /**
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getCurrentReportConfig()
     */
    @Override
    public Properties getCurrentReportConfig() {
        // A new empty Properties is returned on every call, so callers can change it without
        // touching any state here.
        return new Properties();
    }

    /**
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getReportTypeId()
     */
    @Override
    public String getReportTypeId() {
        // Must match InheritanceReport's id so the panel and the report are paired.
        return "Inheritance";
    }

    /**
     * @return the report type name
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getReportTypeName()
     */
    @Override
    public String getReportTypeName() {
        // The display name comes from the resource key, not from the id.
        return ResourceUtils.getResourceString("ReportTypeID");
    }
    
    /**
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#resetDefaultConfig()
     */
    @Override
    public void resetDefaultConfig() {}
}
