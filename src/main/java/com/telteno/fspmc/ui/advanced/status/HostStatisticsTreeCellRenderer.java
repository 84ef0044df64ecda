/*
 * Draws the root of the disconnected-hosts tree as plain black summary text, with an icon only
 * when hosts are listed. Host rows are drawn in the link color. Color and underline are left to
 * the base renderer for the selected row. A host is underlined only when it is neither selected
 * nor under the mouse.
 */
package com.telteno.fspmc.ui.advanced.status;

import com.telteno.common.awt.FTree;
import com.telteno.common.awt.tree.FTreeCellRenderer;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

final class HostStatisticsTreeCellRenderer extends FTreeCellRenderer {

  private static final Icon rootIcon = Style.getCommonIcon("disconnected.png", true);

  private final HostStatisticsTreeModel treeModel;

  HostStatisticsTreeCellRenderer(final HostStatisticsTreeModel treeModel) {
    this.treeModel = treeModel;
  }

  @Override
  public Component getTreeCellRendererComponent(final JTree jTree, final Object value, final boolean sel,
          final boolean expanded, final boolean isLeaf, final int row, final boolean hasFocus) {

    // Assumes the tree is an FTree, because getSelectedNode is needed.
    FTree tree = (FTree) jTree;

    // The base renderer runs first so that selection colors are set; the branches below override
    // them only for rows that are not selected.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, isLeaf, row, hasFocus);

    if (value == treeModel.getRoot()) {
      setText(treeModel.getRoot().toString());

      if (treeModel.size() > 0) {
        setIcon(rootIcon);
      } else {
        setIcon(null);
      }

      if (value != tree.getSelectedNode()) {
        setForeground(Color.BLACK);
      }

      setUnderlined(false);
    } else {

      if (value != tree.getSelectedNode()) {
        setForeground(Style.LINK_COLOR);
      }

      // A hovered host loses its underline. For example, moving the mouse onto a host row drops
      // its underline until the mouse leaves.
      setUnderlined(value != tree.getSelectedNode() && value != treeModel.getMouseOverNode());
    }

    return this;
  }
}
