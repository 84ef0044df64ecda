package com.telteno.fspms.api.policy;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;

import java.util.List;

/**
 * Thrown by Policies.distribute when a setting in force at a domain is not valid. It names the
 * domain, the OID of the setting (a leaf, a table or a column of a table) and, for a table, the
 * position of the row in the table in force (-1 when no row is concerned), with the reason given
 * by the server.
 */
public class PolicyValidationException extends FException {

    private static final long serialVersionUID = 1L;

    private final long domainId;
    private final String oid;
    private final int rowIndex;
    private final String reason;

    /**
     * @param domainId the domain at which the setting is not valid
     * @param oid the OID of the setting
     * @param rowIndex the position of the row in the table in force, or -1
     * @param reason why the setting is not valid
     */
    public PolicyValidationException(long domainId, String oid, int rowIndex, String reason) {
        super("Invalid setting " + oid + (rowIndex >= 0 ? " (row " + rowIndex + ")" : "")
                + " in domain " + domainId + ": " + reason, null);
        this.domainId = domainId;
        this.oid = oid;
        this.rowIndex = rowIndex;
        this.reason = reason;
    }

    public long getDomainId() {
        return domainId;
    }

    public String getOid() {
        return oid;
    }

    /**
     * @return the position of the row in the table in force, or -1 when no row is concerned
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Describes the problem for the user, naming the setting by its name in the MIB and the row by
     * its name in the table in force.
     *
     * @param mib the MIB holding the setting, or null if it is not known
     * @param effectivePolicies the policy in force at the domain
     */
    public String getLocalizedMessage(MIB mib, EffectivePolicies effectivePolicies) {
        MIBNode node = mib != null ? mib.getNode(oid, -1) : null;
        String settingName = node != null ? node.getName() : oid;
        String rowName = rowIndex >= 0 ? getRowName(node, effectivePolicies) : null;
        if (rowName != null) {
            return ResourceUtils.getResourceString(PolicyValidationException.class, "invalidTableRow",
                    settingName, rowName, reason);
        }
        return ResourceUtils.getResourceString(PolicyValidationException.class, "invalidSetting", settingName, reason);
    }

    /**
     * @return the name of the row of the table that holds the node, or null if it cannot be found
     */
    private String getRowName(MIBNode node, EffectivePolicies effectivePolicies) {
        MIBNode table = node;
        while (table != null && !(table instanceof MIBTable)) {
            table = table.getParent();
        }
        if (table == null || effectivePolicies == null) {
            return null;
        }
        int version = table.getMib() != null ? table.getMib().getLatestVersion() : -1;
        List<PolicyTableRow> rows = effectivePolicies.getTable((MIBTable) table, version).getRows();
        if (rowIndex >= rows.size()) {
            return null;
        }
        return PolicyUtils.createPolicyTableRowName(rows.get(rowIndex), effectivePolicies, (MIBTable) table, version);
    }
}
