/*
 * Chooses the text color of MIB tree nodes, based on whether the node's value is valid and whether
 * it is inherited or overridden. Objects of other types fall back to the default customizer. One
 * shared instance is exposed.
 */
package com.telteno.fspmc.ui.advanced.policy;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.style.Style;

import java.awt.Color;

public class PolicyMibTreeNodeRenderingCustomizer extends DefaultObjectRenderingCustomizer {

  private static final PolicyMibTreeNodeRenderingCustomizer INSTANCE = new PolicyMibTreeNodeRenderingCustomizer();

  public static PolicyMibTreeNodeRenderingCustomizer getInstance() {
    return INSTANCE;
  }

  @Override
  public Color getObjectForeground(final Object obj, final int row, final int column, final boolean selected,
          final boolean treeHasFocus) {

    if (!(obj instanceof MibTreeNode)) {
      return super.getObjectForeground(obj, row, column, selected, treeHasFocus);
    }

    MibTreeNode node = (MibTreeNode) obj;
    Color color;

    // An invalid value keeps its warning color even when the row is selected. Only valid rows
    // switch to the selection text color, which depends on whether the tree has focus.
    if (node.isValueValid()) {
      if (selected) {
        color = treeHasFocus ? Style.SELECTION_ACTIVE_TEXT_COLOR : Style.SELECTION_INACTIVE_TEXT_COLOR;
      } else {
        color = node.isInherited() ? Style.INHERITED_VALID_COLOR : Style.OVERRIDDEN_VALID_COLOR;
      }
    } else {
      color = node.isInherited() ? Style.INHERITED_INVALID_COLOR : Style.OVERRIDDEN_INVALID_COLOR;
    }

    return color;
  }
}
