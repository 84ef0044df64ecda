/*
 * Supplies the status tree's text colour. Selected nodes use the active or inactive selection
 * colour depending on focus. Unselected MibTreeNode objects show the inherited colour when they
 * have no status value and the overridden colour otherwise. Other objects fall back to the default
 * customizer.
 */
package com.telteno.fspmc.ui.advanced.status;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.style.Style;

import java.awt.Color;

public class StatusMibTreeNodeRenderingCustomizer
    extends DefaultObjectRenderingCustomizer {

  private static final StatusMibTreeNodeRenderingCustomizer INSTANCE = new StatusMibTreeNodeRenderingCustomizer();

  public static StatusMibTreeNodeRenderingCustomizer getInstance() {
    return INSTANCE;
  }

  @Override
  public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean treeHasFocus) {

    if (!(obj instanceof MibTreeNode)) {
      return super.getObjectForeground(obj, row, column, selected, treeHasFocus);
    }

    MibTreeNode node = (MibTreeNode)obj;

    Color color;
    if (selected) {
      color = treeHasFocus ? Style.SELECTION_ACTIVE_TEXT_COLOR : Style.SELECTION_INACTIVE_TEXT_COLOR;
    } else {
      // isDefault reflects the last getValue call, so a node that has not been read yet counts as
      // having a value.
      color = node.isDefault()
          ? Style.INHERITED_VALID_COLOR
          : Style.OVERRIDDEN_VALID_COLOR;
    }
    return color;
  }
}
