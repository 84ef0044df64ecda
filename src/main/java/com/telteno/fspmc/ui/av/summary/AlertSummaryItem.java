/*
 * Shows alert counts: one row per severity, under a top row whose link opens the alerts view
 * sorted by severity. update gathers the selected domain ids and an optional time cutoff, then
 * asks HostMessages for counts by severity. Each count is written into the row at the severity
 * level minus FIRST_SEVERITY_LEVEL. The top row then gets a summary icon and shows its link only
 * when any severity is present. The rows are stored from info up to the all-alerts row and
 * inserted in reverse, so the all-alerts row appears first.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.image.SaturationImageFilter;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.hostmessage.HostMessageType;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspmc.ui.hostmessage.alert.AlertView;
import com.telteno.fspms.api.domain.DomainTreeUtils;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.Severity;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageFilter;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public final class AlertSummaryItem extends AbstractSummaryItem {

    public static final ImageIcon INFO_ICON;
    public static final ImageIcon WARN_ICON;
    public static final ImageIcon ERROR_ICON;
    public static final ImageIcon FATAL_ERROR_ICON;
    public static final ImageIcon SECURITY_ALERT_ICON;

    static {
        // The icons are built once at class load from 16-pixel common icons, each passed through
        // the same 0.65 saturation filter.
        ImageFilter filter = new SaturationImageFilter(0.65f);
        INFO_ICON = createDimmedIcon("status-info", filter);
        WARN_ICON = createDimmedIcon("status-warning", filter);
        ERROR_ICON = createDimmedIcon("status-error2", filter);
        FATAL_ERROR_ICON = createDimmedIcon("status-error", filter);
        SECURITY_ALERT_ICON = createDimmedIcon("view-alerts", filter);
    }

    private static ImageIcon createDimmedIcon(String iconName, ImageFilter filter) {
        return new ImageIcon(UiUtils.createFilteredImage(Style.getCommonIcon(iconName, 16).getImage(), filter));
    }

    private final SummaryRow[] rows;

    AlertSummaryItem(final FspmcApi fspmc, GuiMode ui, FspmcView view, Element dumbSummaryItem) {
        super(fspmc, ui, view, dumbSummaryItem);

        SummaryRow allAlertsRow = new SummaryRow(ResourceUtils.getResourceString("alertSummaryLabel"),
                                                 ResourceUtils.getResourceString("viewAlertsBySeverityLink"),
                                                 new ActionListener() {

            // If no view with the id "alerts" exists, the click does nothing.
            public void actionPerformed(ActionEvent e) {
                AlertView alertView = (AlertView) fspmc.getGuiManager().getViewById("alerts");
                if (alertView != null) {
                    fspmc.getGuiManager().setCurrentView(alertView);
                    alertView.resortBySeverity();
                }
            }

        });

        // Count rows have no label of their own; their severity name and icon come from the value
        // description set below.
        SummaryRow fatalAlertCountRow = new SummaryRow(null);
        SummaryRow errorAlertCountRow = new SummaryRow(null);
        SummaryRow warningAlertCountRow = new SummaryRow(null);
        SummaryRow infoAlertCountRow = new SummaryRow(null);

        allAlertsRow.setValueDescription(ResourceUtils.getResourceString("securityAlertLabel"), SECURITY_ALERT_ICON);
        fatalAlertCountRow.setValueDescription(ResourceUtils.getResourceString("fatalErrorAlertLabel"), FATAL_ERROR_ICON);
        errorAlertCountRow.setValueDescription(ResourceUtils.getResourceString("errorAlertLabel"), ERROR_ICON);
        warningAlertCountRow.setValueDescription(ResourceUtils.getResourceString("warningAlertLabel"), WARN_ICON);
        infoAlertCountRow.setValueDescription(ResourceUtils.getResourceString("infoAlertLabel"), INFO_ICON);

        // update and updateItemState index this array by severity level minus
        // FIRST_SEVERITY_LEVEL, so the order here must follow the Severity levels, with the
        // all-alerts row in the SECURITY_ALERT slot.
        this.rows = new SummaryRow[] { infoAlertCountRow, warningAlertCountRow, errorAlertCountRow, fatalAlertCountRow, allAlertsRow };
    }

    public int insertInto(Container container, int row) {
        // Inserts from the last element down, so the all-alerts row comes first and the info row
        // last. For example, starting at row 3 fills rows 3 to 7 and returns 8.
        for (int i = rows.length; --i >= 0;) {
            SummaryRow summaryRow = rows[i];
            summaryRow.insertInto(container, row++);
        }

        return row;
    }

    public void update() {
        super.update();

        long[] domainIds = DomainTreeUtils.getDomainIdArray(fspmc.getGuiManager().getSelectedDomainsWithoutDescendants());
        // Stays -1 when alert filtering is off. Otherwise it becomes the current time minus the
        // filtering period.
        long     filterTime      = -1;

        if(HostMessageUtils.isFilteringOn(fspmc, HostMessageType.ALERTS)) {
            filterTime = System.currentTimeMillis() -
                                    HostMessageUtils.getFilteringTimePeriod(fspmc, HostMessageType.ALERTS);
        }

        Map<Severity, Long> alertsSummary = fspmc.getBeanFactory().getBean(HostMessages.class).getAlertCountBySeverities(true, filterTime, domainIds);
        for (Severity severity : Severity.values()) {
            // A severity missing from the map is shown as 0.
            Long alertCount = alertsSummary.containsKey(severity) ? alertsSummary.get(severity) : LongUtils.asLong(0L);
            rows[severity.getLevel() - Severity.FIRST_SEVERITY_LEVEL].setValue(alertCount.toString());
        }

        updateItemState(alertsSummary);
    }

    private void updateItemState(Map<Severity, Long> alertsSummary) {
        SummaryRow allAlerts = rows[Severity.SECURITY_ALERT.getLevel() - Severity.FIRST_SEVERITY_LEVEL];
        allAlerts.setIcon(getSummaryIcon(alertsSummary));
        // The link shows only when the map has at least one entry.
        allAlerts.setLinkVisible(alertsSummary.size() > 0);
    }

    /**
     * Only which keys are present matters, not their counts. Security alert or fatal error gives
     * the error icon, error or warning gives the warning icon, and anything else gives OK. For
     * example, a map of {INFO=3} gives OK.
     */
    private Icon getSummaryIcon(Map<Severity, Long> alertsSummary) {
        boolean securityAlerts = alertsSummary.containsKey(Severity.SECURITY_ALERT) || alertsSummary.containsKey(Severity.FATAL_ERROR);
        if (securityAlerts) {
            return SummaryView.ERROR_ICON;
        }

        boolean errorsOrWarnings = alertsSummary.containsKey(Severity.ERROR) || alertsSummary.containsKey(Severity.WARNING);
        return errorsOrWarnings ? SummaryView.WARN_ICON : SummaryView.OK_ICON;
    }

}
