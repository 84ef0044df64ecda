/*
 * Provides the status report's setup panel, holding a single hide-empties check box, and a
 * scrolled help text panel, and keeps the report config that StatusReport reads under
 * HIDE_EMPTIES_STRING. The check box state lives in one session-manager property: the constructor
 * and resetDefaultConfig read it, and the check box listener writes it together with the current
 * config, so the three stay in step.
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

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class StatusReportTypePanel extends ReportTypePanel {
    
    /**
     * Created with the object but filled only by init.
     */
    private final FPanel panel = new FPanel(new BorderLayout());
    
    private final FPanel helpPanel = new FPanel(new BorderLayout());
    
    private final Properties currentReportConfig;
    
    private Properties defaultReportConfig = null;
    
    private FCheckBox hideEmptiesCB;
    
    
    public StatusReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        
        // init must run first because it creates hideEmptiesCB, which the following lines select.
        this.init();
        
        this.defaultReportConfig = new Properties();
        // The default config and the check box both read the same session property, so they start
        // out consistent.
        this.defaultReportConfig.setProperty(StatusReport.HIDE_EMPTIES_STRING, fspmc.getSessionManager().getProperty("fsa.reporting.type.status.hideEmpty"));
        this.hideEmptiesCB.setSelected(fspmc.getSessionManager().getBooleanProperty("fsa.reporting.type.status.hideEmpty"));
        // The defaults object backs getProperty lookups only, so until the check box is toggled
        // the config reports the session value through it.
        this.currentReportConfig = new Properties(this.defaultReportConfig);
    }

    public FPanel getPanel() {
        return this.panel;
    }
    
    public FPanel getHelpPanel() {
    	return this.helpPanel;
    }

    public void init() {
        this.hideEmptiesCB = new FCheckBox(
            ResourceUtils.getResourceString("hideEmptiesCB"), false);
        this.hideEmptiesCB.setMnemonic(UiResourceUtils.getMnemonicFromResources("hideEmptiesCBMnemonic"));
        this.hideEmptiesCB.setToolTipText(ResourceUtils.getResourceString("hideEmptiesCBToolTipText"));
        // Each toggle updates both the session property and the current config, so the next report
        // and the stored preference match the check box.
        this.hideEmptiesCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fspmc.getSessionManager().setBooleanProperty(
                    "fsa.reporting.type.status.hideEmpty", hideEmptiesCB.isSelected());
                StatusReportTypePanel.this.currentReportConfig.setProperty(
                        StatusReport.HIDE_EMPTIES_STRING, Boolean
                                .toString(hideEmptiesCB.isSelected()));
            }
        });
        this.panel.add(this.hideEmptiesCB, BorderLayout.NORTH);
   
        this.panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils
            .getResourceString("statusBorder")), new EmptyBorder(0, 5, 0, 5)));
        
        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 5, 0, 5)));
        this.helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public Properties getCurrentReportConfig() {
        return this.currentReportConfig;
    }

    public String getReportTypeId() {
        return Report.STATUS_REPORT_TYPE;
    }

    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }
    
    public void resetDefaultConfig() {
        // Remove the stored value so the default is read back below.
    	this.fspmc.getSessionManager().removeProperty("fsa.reporting.type.status.hideEmpty");
    	this.defaultReportConfig = new Properties();
    	this.defaultReportConfig.setProperty(StatusReport.HIDE_EMPTIES_STRING, this.fspmc.getSessionManager().getProperty("fsa.reporting.type.status.hideEmpty"));
    	this.hideEmptiesCB.setSelected(this.fspmc.getSessionManager().getBooleanProperty("fsa.reporting.type.status.hideEmpty"));
        // currentReportConfig still falls back to the defaults object created at construction, so
        // after clearing, the new defaults are copied in as its own entries.
        this.currentReportConfig.clear();
        this.currentReportConfig.putAll(this.defaultReportConfig);
    }

}
