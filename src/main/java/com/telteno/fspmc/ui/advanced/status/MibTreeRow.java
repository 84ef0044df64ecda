/*
 * Represents one row of an SNMP table in the status tree and wraps the table's entry node.
 * MibTreeTable passes in the row's column values already parsed. construct turns each visible
 * column into a fixed-value child node and builds the label from the index columns. Because the
 * values arrive up front, the cache is marked valid and both value getters return the same array.
 */
package com.telteno.fspmc.ui.advanced.status;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.Enumeration;

final class MibTreeRow
    extends MibTreeNode {
  /**
   * Positions in columnValues of the table's index columns; they are used only to build the row
   * label.
   */
  private int[] indexColumns = null;
  private String name = null;
  private String[] columnValues;

  MibTreeRow(FspmcApi fspmc, EffectivePolicies policies, int mibVersion, MibTreeNode parent, MIBNode node, String[] columnValues, int[] indexColumns) {
    super(fspmc, policies, null, mibVersion, parent, node);
    this.columnValues = columnValues;
    // Marks the value as cached, so getValue returns columnValues whatever domain is selected.
    validate();
    this.indexColumns = indexColumns;
    construct();
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Rebuilds the children and the label; when the entry is hidden the row gets no children and
   * name stays null.
   */
  void construct() {
    removeChildren();
    MIBTableEntry tableEntry = (MIBTableEntry) this.node;
    if (tableEntry.isVisible()) {
      createColumnNodes(tableEntry);
      name = createRowName(columnValues, indexColumns);
    }
  }

  private void createColumnNodes(MIBTableEntry tableEntry) {
    int mibVersion = fspmc.getGuiManager().getCurrentMibVersion(tableEntry.getMib());
    //need this use counter to get correct index to values
    int field = 0;
    // field counts every leaf, visible or not, so it stays aligned with column positions. With
    // columns A, hidden B and C and values [a, b, c], the children get A=a and C=c. Leaves past
    // the end of columnValues are skipped.
    Enumeration mibLeafs = tableEntry.getChildren(mibVersion);
    while (mibLeafs.hasMoreElements()) {
      MIBLeaf mibleaf = (MIBLeaf) mibLeafs.nextElement();
      if (mibleaf.isVisible() && field < columnValues.length) {
        MibTreeNode leafNode = new MibTreeNode(fspmc, policies, mibVersion, this, mibleaf, columnValues[field]);
        add(leafNode);
      }
      field++;
    }
  }

  /**
   * Joins the visual form of each index column's value with ", ". Index columns {0, 2} over values
   * [x, y, z] yield the forms of x and z.
   */
  private String createRowName(String[] row, int[] indexColumns) {
    MIBTable tableMibNode = (MIBTable) getMibNode().getParent();
    StringBuilder rowNameBuilder = new StringBuilder();
    for (int i = 0; i < indexColumns.length; i++) {
      if (i > 0) {
        rowNameBuilder.append(", ");
      }
      int indexColumn = indexColumns[i];
      MIBLeaf columnNode = tableMibNode.getColumnNode(indexColumn, mibVersion);
      rowNameBuilder.append(PolicyUtils.getValueVisualRepresentation(columnNode, row[indexColumn], policies, mibVersion));
    }
    return rowNameBuilder.toString();
  }

  @Override
  protected final Object getCachedValue() {
    return columnValues;
  }

  @Override
  protected final String[] getStatusValue() {
    return columnValues;
  }

}
