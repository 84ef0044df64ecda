package com.telteno.fspmc.ui.common.reporting;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.MessageGroup;

import java.io.File;

/**
 * Constants shared by the reporting classes.
 */
final class ReportingConsts {

    /** Messages of report generation (finished exports, errors) go to this group. */
    static final MessageGroup REPORTING_MESSAGE_GROUP = new MessageGroup(
            ResourceUtils.getResourceString("reportingMessageGroup"),
            ResourceUtils.getDefaultResourceString("reportingMessageGroup"),
            "Reporting");

    /** Folder under the console's home where viewed reports are written. */
    static final String REPORTING_DIR = "lib" + File.separator + "reporting";

    private ReportingConsts() {
    }
}
