/*
 * Variant of DbUpdateInfoItem for virus database series; the series names come from the GUI mode
 * rather than from the item element. Each version is marked recent or outdated by comparing its
 * age with the session property fsa.ui.av.virusdb.outdatedAge, which is read in seconds. Outdated
 * versions get the error icon and red text on both the version and timestamp rows.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

import org.w3c.dom.Element;

final class VirusDbUpdateInfoItem extends DbUpdateInfoItem {

    VirusDbUpdateInfoItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
        super(fspmc, ui, view, item);
    }

    protected List<String> getDbSeriesNames(Element item) {
        return ui.getVirusDbSeriesNames();
    }

    protected void update(DbVersion dbVersion) {
        // Age in milliseconds, measured from the version's timestamp to the current clock.
        long dbAge = System.currentTimeMillis() - dbVersion.getTimestamp();
        long outOfDatePeriod = getOutOfDatePeriod();

        String versionDescription;
        Icon icon;
        Color color;

        // Example: a property of 86400 gives a period of 86,400,000 ms, so a version two days old
        // is shown as outdated. A period of -1 makes any non-negative age count as outdated.
        if (dbAge < outOfDatePeriod) {
            versionDescription = ResourceUtils.getResourceString("recentDbVersion", new Object[] { dbVersion.getVersion()});

            icon = SummaryView.OK_ICON;
            color = Color.BLACK;
        } else {
            versionDescription = ResourceUtils.getResourceString("outdatedDbVersion", new Object[] { dbVersion.getVersion() });
            icon = SummaryView.ERROR_ICON;
            color = Color.RED;
        }
        versionRow.setValueDescription(versionDescription);
        versionRow.setIcon(icon);

        versionRow.setValueDescriptionColor(color);
        // The timestamp row follows the version row's colour, so both rows show the same state.
        timestampRow.setValueDescriptionColor(color);
    }

    private long getOutOfDatePeriod() {
        String property = fspmc.getSessionManager().getProperty("fsa.ui.av.virusdb.outdatedAge");
        long outdatedAge;
        try {
            // The property holds seconds and is converted to milliseconds to match dbAge.
            // Long.parseLong throws NumberFormatException on null as well as on non-numeric text,
            // so a missing property also falls to -1.
            outdatedAge = Long.parseLong(property) * 1000;
        } catch (NumberFormatException ex) {
            outdatedAge = -1;
        }
        return outdatedAge;
    }

}
