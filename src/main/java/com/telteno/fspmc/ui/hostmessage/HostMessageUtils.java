/*
 * Static helpers that turn host messages into display text and read filter settings. Host names
 * come from the domain manager, and product names and alert texts from the MIB manager. When a
 * lookup finds nothing, each helper falls back to the raw id or a localized unknown text. Filter
 * settings are session properties named from a HostMessageType prefix, and a scanning report is
 * written to a file and opened in the browser.
 */
package com.telteno.fspmc.ui.hostmessage;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTrap;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.hostmessage.ScanningReport;
import com.telteno.fspms.api.installation.HostOperationStatus;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public abstract class HostMessageUtils {
    /**
     * Short date with medium time, in the default locale as of class load.
     */
    private static final DateFormat SHORT_DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    public static String getShortTimeString(HostMessage message) {
        return getShortTimeString(message.getTime());
    }

    public static String getShortTimeString(long date) {
        return SHORT_DATE_TIME_FORMAT.format(new Date(date));
    }

    public static String getSource(FspmcApi fspmc, HostMessage message) {
        String hostName = getHostName(fspmc, message);
        String userName = message.getUserName();
        if (StringUtils.isNullOrEmpty(userName)) {
            return hostName;
        } else {
            // For example, host "hostA" with user "admin" gives "hostA (admin)", while a null or
            // empty user gives just "hostA".
            return hostName + " (" + userName + ')'; // NOI18N
        }
    }

    public static String getHostName(FspmcApi fspmc, HostMessage message) {
        long domainId = message.getDomainId();
        Domain host = fspmc.getDomainManager().findDomain(domainId);
        if (host == null) {
            // A domain that cannot be found is shown by its numeric id, for example "42".
            return Long.toString(domainId);
        } else {
            return host.toString();
        }
    }

    public static String getMessage(MibManager mibManager, HostOperationStatus hostStatus) {
        return getTrapMessage(mibManager, hostStatus.getTrapOid(), hostStatus.getMessageParams());
    }

    public static String getMessage(FspmcApi fspmc, Alert alert) {
        if (alert.isDefinedInMib()) {
            return getTrapMessage(fspmc.getMibManager(), alert.getOid(), alert.getMessageParams());
        } else {
            return alert.getParametrizedNonLocalizedMessage();
        }
    }

    /**
     * Fills the message template of the trap node, taken at the MIB's latest version, with the
     * parameters, passing the localized defaultParameter text along. If parametrizing throws
     * IllegalArgumentException, the unfilled template is returned. No MIB or no node gives the
     * unknownAlert text with the OID.
     */
    private static String getTrapMessage(MibManager mibManager, String trapOid, String[] messageParams) {
        MIB mib = mibManager.getMib(trapOid);
        if (mib != null) {
            MIBTrap trapNode = (MIBTrap)mib.getNode(trapOid, mib.getLatestVersion());
            if (trapNode != null) {
                try {
                    return MIBTrap.parametrizeMessage(trapNode.getMessage(), messageParams, ResourceUtils.getResourceString("defaultParameter"));
                } catch (IllegalArgumentException ex) {
                    return trapNode.getMessage();
                }
            }
        }

        return ResourceUtils.getResourceString("unknownAlert", new Object[] { trapOid });
    }
    
    public static String getDescription(FspmcApi fspmc, Alert alert) {
        // Alerts defined in a MIB show the node's name rather than its message text; other alerts
        // show the same text as getMessage.
        if (alert.isDefinedInMib()) {
            String oid = alert.getOid();
            MIB mib = fspmc.getMibManager().getMib(oid);
            if (mib != null) {
                MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
                if (mibNode != null) {
                    return mibNode.getName();
                }
            }

            return ResourceUtils.getResourceString("unknownAlert", new Object[] { oid });
        } else {
            return alert.getParametrizedNonLocalizedMessage();
        }
    }

    public static String getProductName(FspmcApi fspmc, HostMessage message) {
        String oid = message.getOid();

        MIB mib = fspmc.getMibManager().getMib(oid);
        if (mib != null) {
            // The product name comes from the MIB's company; an OID with no MIB gives the
            // unknownProduct text with the OID.
            return mib.getCompany().getProduct().getName();
        } else {
            return ResourceUtils.getResourceString("unknownProduct", new Object[] { oid });
        }
    }

    public static boolean isFilteringOn(FspmcApi fspmc, HostMessageType type) {
        // For example, ALERTS reads "fsa.alert.filter.on".
        return fspmc.getSessionManager().getBooleanProperty(type.getFilterPropertyPrefix() + ".on"); // NOI18N
    }

    public static long getFilteringTimePeriod(FspmcApi fspmc, HostMessageType type) {
        String propName = type.getFilterPropertyPrefix() + ".maxAge"; // NOI18N
        try {
            // The session value is tried first. If it fails to parse, the default value of the
            // same property is used, and if that also fails, a RuntimeException wraps the parse
            // error.
            String value = fspmc.getSessionManager().getProperty(propName);

            return LongUtils.parseLong(value);
        } catch (FNumberFormatException e) {
            try {
                String value = fspmc.getSessionManager().getDefaultPropertyValue(propName);

                return LongUtils.parseLong(value);
            } catch (FNumberFormatException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
    public static void openScanningReportInBrowser(FspmcApi fspmc, ScanningReport report) {
        try {
            File fspmcHome = fspmc.getSessionManager().getFsaHome();
            // Every report uses the same path, home/lib/reporting/scanning-report.html. The body
            // is written there first, so the browser opens a file URI.
            File file = new File(new File(new File(fspmcHome, "lib"), "reporting"), "scanning-report.html"); // NOI18N
            IOUtils.writeToFile(report.getBody(), file);

            fspmc.getGuiManager().openInBrowser(file.toURI());
        } catch (IOException e) {
            // An IOException is shown to the user as an error message containing the exception and
            // is not rethrown.
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotOpenReportInBrowser", new Object[] { e }));
        }
    }
}
