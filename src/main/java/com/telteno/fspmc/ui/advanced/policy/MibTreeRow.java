package com.telteno.fspmc.ui.advanced.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.List;

/**
 * One table row in the tree; its children are one leaf per visible column.
 */
public final class MibTreeRow extends MibTreeNode {
    private String name;
    private PolicyTableRow policyTableRow;
    private int[] indexColumns;

    public MibTreeRow(FspmcApi _fspmc, EffectivePolicies policies,
            int _mibVersion, MibTreeNode _parent, MIBTableEntry node,
            PolicyTableRow policyTableRow, boolean fvalue) {
        super(_fspmc, policies, _mibVersion, _parent, node, fvalue);

        this.policyTableRow = policyTableRow;
    }

    /**
     * A hidden entry gets no children and keeps its previous name; the index columns are refreshed
     * for the given version either way.
     */
    void construct(int MIBVersion) throws IndexOutOfBoundsException {
        removeChildren(); // this will remove only leafs

        MIBTableEntry tableEntry = (MIBTableEntry) node;

        if (tableEntry.isVisible()) {
            createColumnNodes(MIBVersion, tableEntry);

            name = PolicyUtils.createPolicyTableRowName(policyTableRow, policies, tableEntry.getParent(), MIBVersion);
        }

        indexColumns = ((MIBTableEntry) node).getParent().getIndexColumns(MIBVersion);
    }

    /**
     * Value i maps to column i of the entry for this version; hidden columns are skipped but still
     * take an index. Values beyond the columns (a predefined firewall rule's default priority) get
     * no cell. Cells copy the row's inherited flag.
     */
    private void createColumnNodes(int MIBVersion, MIBTableEntry tableEntry) throws IndexOutOfBoundsException {
        for (int rowIndex = 0; rowIndex < policyTableRow.getValues().size(); rowIndex++) {
            MIBLeaf mibleaf = ((MIBLeaf) tableEntry.getChildAt(rowIndex, MIBVersion));
            if (mibleaf != null && mibleaf.isVisible()) {
                String cellValue = (String) policyTableRow.getValues().get(rowIndex);
                MibTreeNode cellNode = new MibTreeNode(fspmc, policies, MIBVersion, this, mibleaf, cellValue, policyTableRow.isInherited(), finalValue);
                add(cellNode);
            }
        }
    }

    public String toString() {
        return name;
    }

    public List<String> getIndexValues() {
        return policyTableRow.getIndexValues(indexColumns);
    }

    /**
     * Existing child cells keep the old values until construct runs again.
     */
    public void updateRow(PolicyTableRow newRow) {
        policyTableRow = newRow;
    }
}
