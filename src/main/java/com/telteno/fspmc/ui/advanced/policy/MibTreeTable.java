/*
 * Tree node for a MIB table, with one row node per policy table row and one cell node per visible
 * column. A change notification rebuilds the rows for the MIB version the policy view currently
 * shows. It then reports a structure change to the tree model, and if the old selection was the
 * table, a row or a cell, it selects the table again, since those row and cell nodes were
 * replaced.
 */
package com.telteno.fspmc.ui.advanced.policy;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FTree;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.FspmcApi;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class MibTreeTable extends MibTreeNode {
    private final PolicyTable policyTable;

    MibTreeTable(FspmcApi _fspmc, EffectivePolicies policies,
            int _mibVersion, MibTreeNode _parent, MIBNode _node, PolicyTable _policyTable, boolean fvalue) {
        super(_fspmc, policies, _mibVersion, _parent, _node, fvalue);

        policyTable = _policyTable;
    }

    @Override
    void nodeChanged() {
        // Rebuilding must come first so the model sees the new children.
        construct();
        updateMibTreeTable();
    }

    // Rebuilds the row nodes of this table
    public void construct() {
        removeChildren();

        PolicyView policyView = (PolicyView)fspmc.getGuiManager().getViewById("Adv.PolicyView");
        MIBTable mibTable = (MIBTable) node;
        // Taken from the view on each rebuild, replacing the version given to the constructor.
        int mibVersion = policyView.getShowingMibVersion(mibTable.getMib());
        MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);
        this.mibVersion = mibVersion;

        // A missing or hidden entry leaves the table without rows.
        if ((tableEntry != null) && tableEntry.isVisible()) {
            for (PolicyTableRow policyTableRow : policyTable.getRows()) {
                MibTreeRow rowNode = new MibTreeRow(fspmc, policies, mibVersion, this, tableEntry, policyTableRow, finalValue);
                // Replaces the flag the row copied from the table in its constructor.
                rowNode.setInherited(((PolicyTableRow) policyTableRow).isInherited());
                rowNode.construct(mibVersion);
                add(rowNode);
            }
        }
    }

    void updateMibTreeTable() {
        PolicyView policyView = (PolicyView)fspmc.getGuiManager().getViewById("Adv.PolicyView");
        FTree mibTree = policyView.getTree();

        TreePath nodePath;

        // Captured before the structure change replaces the child nodes.
        MibTreeNode oldSelection = (MibTreeNode) mibTree.getLastSelectedPathComponent();

        // Suppresses the view's editor update while the selection is rearranged; the finally block
        // always turns it back on.
        policyView.updateEditorOnSelectionChanged = false;
        try {
            ((DefaultTreeModel)mibTree.getModel()).nodeStructureChanged(this);

            // True when the old selection was a cell (grandchild), a row (child) or the table
            // itself.
            if (oldSelection != null && (oldSelection.getParent() != null && oldSelection.getParent().getParent() == this
                    || oldSelection.getParent() == this || oldSelection == this)) {

                mibTree.clearSelection();
                // The editor updates for the table only when a row or cell had been selected;
                // reselecting the table itself stays silent.
                if (oldSelection != this) {
                    policyView.updateEditorOnSelectionChanged = true;
                }

                nodePath = new TreePath(((DefaultTreeModel)mibTree.getModel()).getPathToRoot(this));
                mibTree.setSelectionPath(nodePath);
            }
        } finally {
            policyView.updateEditorOnSelectionChanged = true;
        }
    }
}
