package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;

import java.util.Properties;

/**
 * Subclasses should represent report types on report wizard dialog.
 */
public abstract class ReportTypePanel {
    
    /**
     * Set once by the constructor; subclasses use it, for example, to read and store session
     * properties.
     */
    protected final FspmcApi fspmc;

    protected ReportTypePanel(FspmcApi fspmc) {
        this.fspmc = fspmc;
    }
    
    /**
     * Returns the panel that contains the visual (usually "setup") controls of
     * the report type.
     */
    public abstract FPanel getPanel();
    
    /**
     * Returns the panel that contains a textual description of the report type
     * if the report type would provide it.
     * 
     * @return Panel containing the help
     */
    public abstract FPanel getHelpPanel();


    /**
     * Returns the current report config that corresponds to what is selected
     * in the gui.
     */
    public abstract Properties getCurrentReportConfig();

    /**
     * Name of this report type which is used as id in the reporting system.
     */
    public abstract String getReportTypeId();

    /**
     * Display name of the type. getReportTypeId is the id instead, and it must equal a Report type
     * id such as STATUS_REPORT_TYPE.
     */
    public abstract String getReportTypeName();

    /**
     * Resets the report type gui configuration to whatever configuration it
     * think that should be the default.
     */
    public abstract void resetDefaultConfig();
}
