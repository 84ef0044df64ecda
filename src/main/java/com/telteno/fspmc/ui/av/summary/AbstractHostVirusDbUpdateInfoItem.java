/*
 * Base for summary items that sort hosts by the age of their virus definition database. Two
 * functions are built from the first and second child elements of the item. The per-host method
 * reads a version through dbVersionFunction and adds one to one of four counters in a
 * VirusDefinitionStats. The age limit comes from a session property given in seconds and is
 * converted to milliseconds, so the caller's now must be in milliseconds too.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.table.item.Function;
import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.comm.service.dbupdate.DbUpdates;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspms.api.domain.Host;

import java.util.List;

import org.w3c.dom.Element;

abstract class AbstractHostVirusDbUpdateInfoItem extends AbstractSummaryItem {

    protected final Function dbVersionFunction;
    protected final Function installedFunction;

    protected AbstractHostVirusDbUpdateInfoItem(FspmcApi fspmc,
                                                GuiMode ui,
                                                FspmcView view,
                                                Element dumbSummaryItem) {
        super(fspmc, ui, view, dumbSummaryItem);

        // Child element 0 defines the version function, and child 1 below defines the installed
        // function.
        this.dbVersionFunction = getCommonObjectsFactory().createFunction(DomFacade.getChild(dumbSummaryItem, 0), getHostPropertyFactory(), null);
        this.installedFunction = getCommonObjectsFactory().createFunction(DomFacade.getChild(dumbSummaryItem, 1), getHostPropertyFactory(), null);
    }

    protected final void gatherVirusDefinitionStats(List<Host> hosts, VirusDefinitionStats vdStats, long now) {
        for (Host host : hosts) {
            gatherVirusDefinitionStats(host, vdStats, now);
        }
    }

    /**
     * The outcomes are: no version gives oldVersion; a host timestamp at or before now minus the
     * period gives outOfDate. Otherwise, if the available version is also within the period, a
     * host version that differs and is older gives recent, and anything else gives latest. If the
     * available version is itself past the period, the host counts as recent. Exactly one counter
     * rises per call.
     */
    protected final VirusDefinitionStats gatherVirusDefinitionStats(Host host, VirusDefinitionStats vdStats, long now) {
        try {
            Object v = dbVersionFunction.getValue(host);

            if (v != null) {
                DbVersion dbVersion = new DbVersion(FunctionUtils.valueToString(v));

                long outOfDatePeriod = getOutOfDatePeriod();

                // With a period of 604800 seconds (604800000 ms), a host timestamp 700000000 ms
                // before now is out of date. A period of -1 moves the cutoff to now + 1, so every
                // timestamp not in the future counts as out of date.
                if (dbVersion.getTimestamp() <= (now - outOfDatePeriod)) {
                    vdStats.outOfDate++;
                } else {
                    DbUpdates dbUpdates = fspmc.getBeanFactory().getBean(DbUpdates.class);
                    DbVersion vdbVersion = dbUpdates.getDbVersion(ui.getVirusDbSeriesNames());
                    // The available version is rebuilt from its version string, so both DbVersion
                    // objects are parsed the same way before their timestamps and versions are
                    // compared.
                    vdbVersion = new DbVersion(FunctionUtils.valueToString(vdbVersion.getVersion()));

                    if (vdbVersion.getTimestamp() > (now - outOfDatePeriod)) {
                        if (!dbVersion.getVersion().equals(vdbVersion.getVersion()) &&
                            dbVersion.getTimestamp() < vdbVersion.getTimestamp()) {
                            vdStats.recent++;
                        } else {
                            vdStats.latest++;
                        }
                    } else {
                        vdStats.recent++;
                    }
                }
            } else {
                vdStats.oldVersion++;
            }
        } catch (NumberFormatException e) {
            vdStats.outOfDate++;
        }

        return vdStats;
    }

    protected final long getOutOfDatePeriod() {
        // Read again on every call, so a change to the property applies to the next count.
        String propValue = fspmc.getSessionManager().getProperty("fsa.ui.av.virusdb.outdatedAge");

        long ret;

        try {
            // Seconds become milliseconds. A missing value (null) or a non-numeric value makes
            // Long.parseLong throw, which gives -1.
            ret = Long.parseLong(propValue) * 1000L;
        } catch (NumberFormatException e) {
            ret = -1L;
        }

        return ret;
    }

    /**
     * Mutable counters that the caller passes in and reuses, so totals build up across hosts and
     * calls.
     */
    static final class VirusDefinitionStats {
        int latest = 0;
        int recent = 0;
        int outOfDate = 0;
        int oldVersion = 0;
    }

}
