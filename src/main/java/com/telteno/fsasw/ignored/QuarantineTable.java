/*
 * Reads one host's quarantine status table and converts its qualifying rows into
 * SpywareTableRecords for the ignored spyware editor. The superclass constructor receives the
 * table OID and can throw OldMibException, which the editor catches to skip this table.
 * getSpywareRecords then fetches the table with the editor's session policies and MIB version,
 * keeping only spyware rows whose type is not cookie. Each record carries the quarantine status
 * text and a false flag, so the status column draws no alert icon for it.
 */
package com.telteno.fsasw.ignored;

import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpInt;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Special host status table for currently quarantined programs.
 */
final class QuarantineTable extends HostStatusTable {
  /**
   * Field positions within a quarantine row, read by selectSpywareRecordsFrom and
   * isSpywareAndNotCookie.
   */
  private static final int QUARANTINING_TIME_INDEX = 2;
  private static final int OBJECT_TYPE_INDEX = 4;
  private static final int SPYWARE_TYPE_INDEX = 9;
  private static final int FAMILY_INDEX = 11;
  private static final int SEVERITY_INDEX = 12;

  /**
   * Object type value a row must have to be treated as spyware.
   */
  private static final int SPYWARE_OBJECT_TYPE = 3;

  static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";
  private final IgnoredSpywareEditor editor;

  QuarantineTable(final FsaPrivateApi fsa, final Host host, final IgnoredSpywareEditor editor)
      throws OldMibException {
    super(fsa, host, QUARANTINE_TABLE_OID);
    this.editor = editor;
  }

  public Collection<SpywareTableRecord> getSpywareRecords() {
    final List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();
    // Needs the editor to be in an editing session, as it is when update calls this after start.
    final EffectivePolicies policies = this.editor.getEditingSession().getPolicies();
    final int mibVersion = this.editor.getEditingSession().getMibVersion();
    final Table table =
        this.fsa.getStatusManager().getStatusTable(this.host, QUARANTINE_TABLE_OID, policies,
            mibVersion);

    // A null table yields an empty list rather than an error.
    if (table != null) {
      this.selectSpywareRecordsFrom(table, spywareRecords);
    }

    return spywareRecords;
  }

  private void selectSpywareRecordsFrom(final Table table, final List<SpywareTableRecord> records) {
    for (int i = 0; i < table.size(); i++) {
      final Row row = table.rowAt(i);

      if (this.isSpywareAndNotCookie(row)) {
        // The quarantining time field supplies both the numeric timestamp and its display text; -1
        // is the fallback passed for severity and time.
        records.add(new SpywareTableRecord(this.getVisualRepresentation(row, FAMILY_INDEX), this
            .getVisualRepresentation(row, SPYWARE_TYPE_INDEX), this.getIntValue(row, SEVERITY_INDEX,
            -1), this.getSeverityVisualRepresentation(row, SEVERITY_INDEX), this.host,
            ResourceUtils.getResourceString("inQaurantineAction"), false, this.getIntValue(row,
                QUARANTINING_TIME_INDEX, -1), this.getVisualRepresentation(row,
                QUARANTINING_TIME_INDEX)));
      }
    }
  }

  private boolean isSpywareAndNotCookie(final Row row) {
    try {
      // A row whose object type can't be read as an int is rejected through the catch below. The
      // cookie check ignores case, so "Cookie" and "COOKIE" are excluded as well.
      final int objectType =
          ((SnmpInt) row.fieldAt(OBJECT_TYPE_INDEX)).getIntValue();
      final String spywareType = row.fieldAt(SPYWARE_TYPE_INDEX).toString();
      return (objectType == SPYWARE_OBJECT_TYPE) && !spywareType.equalsIgnoreCase("cookie");
    } catch (FNumberFormatException ex) {
      return false;
    }
  }

}
