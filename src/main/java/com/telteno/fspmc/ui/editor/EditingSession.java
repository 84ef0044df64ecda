/*
 * Holds the context one editor works on: the selected domain, a MIB node and the MIB version it is
 * read in, an optional table row, the effective policies and status values. Domain, node and
 * version are fixed at construction, while the row index and the policies can change later.
 * Equality and hashing use only domain, node, version and row index. Two sessions that differ only
 * in policies or status values are therefore equal.
 */
package com.telteno.fspmc.ui.editor;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collections;
import java.util.Map;

public final class EditingSession {
    private final Domain domain;
    private final MIBNode mibNode;
    private final int mibVersion;
    /**
     * -1 means no row is selected, and both OID-based constructors start with -1.
     */
    private int tableRowIndex;
    private EffectivePolicies policies;
    private Map<String, String> statusValues;

    // Resolves the MIB node from the object ID alone.
    public EditingSession(FspmcApi fspmc, String oid) {
        // Starts with the shared empty policies when the caller gives none.
        this(fspmc, oid, EffectivePolicies.EMPTY_EFFECTIVE_POLICIES);
    }

    // Resolves the MIB node from the object ID alone.
    public EditingSession(FspmcApi fspmc, String oid, EffectivePolicies policies) {
        // The domain is taken from the GUI's current selection when the session is built, not from
        // a parameter.
        domain = fspmc.getGuiManager().getSelectedDomain();
        MIB mib = fspmc.getMibManager().getMib(oid);
        // Example: if the GUI works in version 5 and the OID has no node there, getNode returns
        // null. The else branch then takes the last version in which the OID existed, so mibNode
        // and mibVersion always describe the same version.
        int currentMibVersion = fspmc.getGuiManager().getCurrentMibVersion(mib);
        MIBNode mibNode = mib.getNode(oid, currentMibVersion);
        if (mibNode != null) {
            mibVersion = currentMibVersion;
        } else {
            // The MIB node does not exist in the current MIB version. We will edit the one that exists.
            mibVersion = mib.getLastVersionOfExistence(oid);
            mibNode = mib.getNode(oid, mibVersion);
        }
        this.mibNode = mibNode;
        tableRowIndex = -1;
        this.policies = policies;
        // Defaults to an immutable empty map, so callers must not put entries into what
        // getStatusValues returns.
        statusValues = Collections.emptyMap();
    }

    public EditingSession(Domain domain, MIBNode mibNode, int mibVersion, int tableRowIndex, EffectivePolicies policies) {
        // Supplies an immutable empty status map when none is given.
        this(domain, mibNode, mibVersion, tableRowIndex, policies, Collections.<String, String>emptyMap());
    }

    public EditingSession(Domain domain, MIBNode mibNode, int mibVersion, int tableRowIndex, EffectivePolicies policies, Map<String, String> statusValues) {
        this.domain = domain;
        this.mibNode = mibNode;
        this.mibVersion = mibVersion;
        this.tableRowIndex = tableRowIndex;
        this.policies = policies;
        // The map is kept by reference, not copied, so later changes made by the caller show
        // through getStatusValues.
        this.statusValues = statusValues;
    }

    public Domain getDomain() {
        return domain;
    }

    public MIBNode getMibNode() {
        return mibNode;
    }

    public int getMibVersion() {
        return mibVersion;
    }

    public int getTableRowIndex() {
        return tableRowIndex;
    }

    public void setTableRowIndex(int tableRowIndex) {
        this.tableRowIndex = tableRowIndex;
    }

    public EffectivePolicies getPolicies() {
        return policies;
    }

    public void setPolicyValues(EffectivePolicies policies) {
        this.policies = policies;
    }

    public Map<String, String> getStatusValues() {
        return statusValues;
    }

    /**
     * Policies and status values are left out here, the same as in hashCode, so equal sessions
     * always hash alike.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditingSession that = (EditingSession) o;
        return ObjectUtils.equal(domain, that.domain) &&
                ObjectUtils.equal(mibNode, that.mibNode) &&
                mibVersion == that.mibVersion &&
                tableRowIndex == that.tableRowIndex;
    }

    /**
     * Combines the four fields that equals compares with the usual multiplier of 31, and a null
     * field contributes 0.
     */
    @Override public int hashCode() {
        int result = (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (mibNode != null ? mibNode.hashCode() : 0);
        result = 31 * result + mibVersion;
        result = 31 * result + tableRowIndex;
        return result;
    }

    @Override public String toString() {
        return "EditingSession [" +
                "domain=" + domain +
                ", mibNode=" + mibNode +
                ", mibVersion=" + mibVersion +
                ", tableRowIndex=" + tableRowIndex +
                ", policyValues=" + policies +
                ']';
    }
}
