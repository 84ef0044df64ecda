/*
 * Reads one host's detected-spyware status table and turns each non-cookie row into a
 * SpywareTableRecord. The table is fetched with the editing session's policies and MIB version,
 * while column metadata for display comes from the superclass. A record is unsafe when no action
 * was done and the editor does not exclude its family at domain level.
 */
package com.telteno.fsasw.ignored;

import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.List;

final class DetectedSpywareTable extends HostStatusTable {

    private static final int NAME_INDEX = 0;
    private static final int FAMILY_INDEX = 1;
    private static final int TYPE_INDEX = 2;
    private static final int SEVERITY_INDEX = 3;
    private static final int TIMESTAMP_INDEX = 4;
    private static final int ACTION_DONE_INDEX = 6;
    /**
     * Compared with equals against SnmpVar.getValue(), so it matches only when that value is the
     * String "0". Any other object, even a numeric zero, counts as an action taken.
     */
    private static final String ACTION_DONE_NONE = "0";

    static final String DETECTED_SPYWARE_TABLE_OID = "1.3.6.1.4.1.2213.38.2.300.100.1000.200.100";

    private final IgnoredSpywareEditor editor;

    DetectedSpywareTable(FsaPrivateApi fsa, Host host, IgnoredSpywareEditor editor) throws OldMibException {
        super(fsa, host, DETECTED_SPYWARE_TABLE_OID);
        this.editor = editor;
    }

    /**
     * The list is built fresh on each call and stays empty when the status manager returns no
     * table for the host.
     */
    List<SpywareTableRecord> getSpywareRecords() {
        List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();

        final EffectivePolicies policies = editor.getEditingSession().getPolicies();
        final int mibVersion = editor.getEditingSession().getMibVersion();
        Table table = fsa.getStatusManager().getStatusTable(host, DETECTED_SPYWARE_TABLE_OID, policies, mibVersion);

        if (table != null) {
            selectSpywareRecordsFrom(table, spywareRecords);
        }

        return spywareRecords;
    }

    private void selectSpywareRecordsFrom(Table table, List<SpywareTableRecord> records) {
        for (int i = 0; i < table.size(); ++i) {
            Row row = table.rowAt(i);
            if (!isCookie(row)) {
                // Severity and timestamp fall back to -1 when their field is missing or not an
                // SnmpInt. Severity is passed both as that number and as its display text.
                records.add(new SpywareTableRecord(getVisualRepresentation(row, FAMILY_INDEX),
                        getVisualRepresentation(row, TYPE_INDEX),
                        getIntValue(row, SEVERITY_INDEX, -1),
                        getSeverityVisualRepresentation(row, SEVERITY_INDEX),
                        host,
                        getSpywareStatus(row),
                        isUnsafe(row),
                        getIntValue(row, TIMESTAMP_INDEX, -1),
                        getVisualRepresentation(row, TIMESTAMP_INDEX)));
            }
        }
    }

    /**
     * Example: an action field of "0" with a family that is not excluded gives true, while any
     * other action value gives false whatever the exclusion.
     */
    private boolean isUnsafe(Row row) {
        return (noAction(row) && !excluded(row));
    }

    private boolean excluded(Row row) {
        return editor.isSpywareExcludedOnDomainLevel(getVisualRepresentation(row, FAMILY_INDEX));
    }

    private String getSpywareStatus(Row row) {
        return noAction(row) ? ResourceUtils.getResourceString("noneAction") : getVisualRepresentation(row, ACTION_DONE_INDEX);
    }

    private boolean noAction(Row row) {
        SnmpVar action = row.fieldAt(ACTION_DONE_INDEX);
        return (action != null && ACTION_DONE_NONE.equals(action.getValue()));
    }

    private boolean isCookie(Row row) {
        return row.fieldAt(TYPE_INDEX).toString().equalsIgnoreCase("cookie");
    }
}
