/*
 * Represents an SNMP table node whose children are built from a table string in the status values.
 * invalidate always rebuilds the rows. construct reads getValue, which on a cache miss parses the
 * string into row arrays, and adds one MibTreeRow per row. nodeChanged then reports a structure
 * change so the tree picks up the new children.
 */
package com.telteno.fspmc.ui.advanced.status;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FTree;
import com.telteno.fsa.status.StatusTableUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;

import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

final class MibTreeTable
    extends MibTreeNode {

  private List<String[]> rowValues;

  MibTreeTable(FspmcApi fspmc, EffectivePolicies policies, Map<String, String> statusValues, int mibVersion, MibTreeNode parent, MIBNode node) {
    super(fspmc, policies, statusValues, mibVersion, parent, node);
  }

  /**
   * Rebuilding here means every invalidation, including the one in nodeChanged, replaces all row
   * children.
   */
  @Override
  void invalidate() {
    super.invalidate();
    construct();
  }

  @Override
  void nodeChanged() {
      invalidate();

      StatusView statusView = (StatusView)fspmc.getGuiManager().getViewById("Adv.StatusView");
      FTree mibTree = statusView.getTree();
      ( (DefaultTreeModel) mibTree.getModel()).nodeStructureChanged(this);
  }

  /**
   * getValue runs while the cache is invalid, so it parses fresh rows and then revalidates. No
   * rows are added when the status is missing or the entry is absent or hidden.
   */
  public void construct() {
    removeChildren();
    rowValues = (List<String[]>) getValue();
    if (rowValues != null) {
      MIBTable mibTable = (MIBTable) node;
      MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);
      if (tableEntry != null && tableEntry.isVisible()) {
        int[] index = mibTable.getIndexColumns(mibVersion);
        for (String[] rowValue : rowValues) {
          add(new MibTreeRow(fspmc, policies, mibVersion, this, tableEntry, rowValue, index));
        }
      }
    }
  }

  @Override
  protected Object getCachedValue() {
    return rowValues;
  }

  /**
   * Parses the table string for this OID into rows with StatusTableUtils, using the node's
   * policies and MIB version.
   */
  @Override
  protected List<String[]> getStatusValue() {
    String tableString = statusValues.get(node.getOid());
    MIBTable mibTable = (MIBTable) node;
    //construct table from string
    return StatusTableUtils.getTable(fspmc.getStatusManager(), policies, mibTable, mibVersion, tableString);
  }
}
