/*
 * Base class for reading rows of one MIB table for a host. The constructor resolves the table
 * entry at the MIB version of the host's domain, and the helpers use that entry's column
 * definitions to turn row fields into display text or ints.
 */
package com.telteno.fsasw.ignored;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpInt;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspms.api.domain.Host;

abstract class HostStatusTable {

    protected final FsaPrivateApi fsa;
    protected final Host host;

    private final MIBTableEntry tableEntry;
    private final int mibVersion;

    /**
     * Throws OldMibException when the MIB has no node for the OID at that version, so no instance
     * exists without a table entry.
     */
    HostStatusTable(FsaPrivateApi fsa, Host host, String tableOid) throws OldMibException {
        this.fsa = fsa;
        this.host = host;

        MIB mib = fsa.getMibManager().getMib(tableOid);
        mibVersion = fsa.getStatusManager().getDomainMibVersion(mib, host);

        MIBTable mibTable = (MIBTable)mib.getNode(tableOid, mibVersion);

        if (mibTable != null) {
            tableEntry = mibTable.getEntry(mibVersion);
        } else {
            throw new OldMibException();
        }
    }

    protected final String getVisualRepresentation(Row row, int index) {
        MIBLeaf mibColumn = (MIBLeaf)tableEntry.getChildAt(index, mibVersion);
        SnmpVar value = row.fieldAt(index);

        // A missing field is passed as a null value, and the formatter receives empty effective
        // policies.
        return PolicyUtils.getValueVisualRepresentation(mibColumn, (value != null ? value.getValue() : null), EffectivePolicies.EMPTY_EFFECTIVE_POLICIES, -1);
    }

    /**
     * Example: an SnmpInt field returns its int. A missing field, a non-SnmpInt field, or one
     * whose getIntValue throws FNumberFormatException returns defaultValue.
     */
    protected final int getIntValue(Row row, int index, int defaultValue) {
        SnmpVar value = row.fieldAt(index);

        if (value instanceof SnmpInt) {
            try {
                return ((SnmpInt)value).getIntValue();
            } catch (FNumberFormatException exc) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected final String getSeverityVisualRepresentation(Row row, int index) {
        // -1 is treated as unknown, so a stored -1 and a missing or non-integer field all show the
        // unknown text.
        if (getIntValue(row, index, -1) == -1) {
            return ResourceUtils.getResourceString("unknown");
        }
        return getVisualRepresentation(row, index);
    }
}
