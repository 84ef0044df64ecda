/*
 * Builds a Table of SnmpVar rows for one table OID on one host from a JSON array of string arrays.
 * Each constructor fixes the policy source, effective or overridden, leaving the other null, and
 * resolves the MIB that owns the OID. getTable finds the table node for a MIB version, sizes each
 * row to that version's column count and gives every cell a restriction-aware visual value. The
 * one-argument form first asks the StatusManager for the host's MIB version.
 */
package com.telteno.fsa.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.fsa.mib.MibManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.google.gson.Gson;

public final class TableCreator {
    private final StatusManager statusManager;
    private final String tableOid;
    private final Host host;

    private final EffectivePolicies policies;
    private final OverriddenPolicies overriddenPolicies;
    private final MIB mib;

    TableCreator(StatusManager statusManager, MibManager mibManager, String tableOid, Host host,
            EffectivePolicies policies) {
        this.statusManager = statusManager;
        this.tableOid = tableOid;
        this.host = host;
        this.policies = policies;
        this.overriddenPolicies = null;
        this.mib = mibManager.getMib(tableOid) ;
    }

    TableCreator(StatusManager statusManager, MibManager mibManager, String tableOid, Host host,
            OverriddenPolicies overriddenPolicies) {
        this.statusManager = statusManager;
        this.tableOid = tableOid;
        this.host = host;
        this.policies = null;
        this.overriddenPolicies = overriddenPolicies;
        this.mib = mibManager.getMib(tableOid) ;
    }

    /**
     * Returns table.
     *
     * @param jsonString a json-serialized array of strings
     * @return  a status table, or null if the table is not in the MIB
     */
    public Table getTable(String jsonString) {
        int mibVersion = statusManager.getDomainMibVersion(mib, host);
        return getTable(jsonString, mibVersion);
    }

    /**
     * Returns table.
     *
     * @param jsonString a json-serialized array of strings
     * @param mibVersion the MIB version
     * @return  a status table, or null if the table is not in the MIB
     */
    public Table getTable(String jsonString, int mibVersion) {
        // When the OID has no node in this MIB version, null is returned instead of an empty
        // table.
        MIBTable tableNode = (MIBTable) mib.getNode(tableOid, mibVersion);
        if (tableNode == null) {
            return null;
        }
        MIBTableEntry tableEntry = tableNode.getEntry(mibVersion);

        Table table = new Table();

        for (String[] tableRow : parseTableString(jsonString)) {
            SnmpVar[] row = new SnmpVar[tableEntry.getChildrenNumber(mibVersion)];
            for (int i = 0; i < row.length; i++) {
                // get the MIB child for the MIB version
                MIBLeaf leaf = (MIBLeaf) tableEntry.getChildAt(i, mibVersion);
                // Cells past the end of the parsed row become null, so a four-column entry given
                // ["x", "y"] ends with two null-valued cells.
                String cellValue = i < tableRow.length ? tableRow[i] : null;
                PolicyRestriction policyRestriction = null;
                // Overridden policies take precedence and need the host; otherwise the effective
                // policies are used; with neither, the leaf's own default restriction applies.
                if (overriddenPolicies != null) {
                    policyRestriction = overriddenPolicies.getRestriction(host, leaf, mibVersion);
                } else if (policies != null) {
                    policyRestriction = policies.getRestriction(leaf, mibVersion);
                } else {
                    policyRestriction = leaf.getRestriction();
                }
                // The raw cell value and its visual form under the chosen restriction are both
                // passed in.
                row[i] = SnmpVar.createSnmpVar(leaf, cellValue, null,
                        PolicyUtils.getValueVisualRepresentation(leaf, cellValue, policyRestriction));
            }
            table.addRow(new Row(row));
        }

        return table;
    }

    private String[][] parseTableString(String jsonString) {
        final Gson gson = new Gson();
        return gson.fromJson(jsonString, String[][].class);
    }
}
