/*
 * Draws installed-product table cells in the label font made bold for rows whose ProductVersion
 * has a null version, and in the inherited font for every other row.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.fspms.api.installation.ProductVersion;

import java.awt.Font;

import static com.telteno.common.style.Style.getLabelFont;

final class InstalledProductTableCellRenderer extends FTableCellRenderer {

  private final ItemPropertiesTableModel<ProductVersion> tableModel;
  private final Font totalRowFont;

  InstalledProductTableCellRenderer(ItemPropertiesTableModel<ProductVersion> tableModel) {
    final Font labelFont = getLabelFont();
    // The bold flag is added to the label font's existing style, so an italic label font becomes
    // bold italic.
    totalRowFont = new Font(labelFont.getName(), labelFont.getStyle() | Font.BOLD, labelFont.getSize());
    this.tableModel = tableModel;
  }

  @Override
  protected Font getFont() {
    // row is the inherited index of the cell being drawn; the model maps it to its ProductVersion.
    final ProductVersion productVersion = tableModel.getItem(row);
    if (productVersion.getVersion() == null) {
      return totalRowFont;
    } else {
      return super.getFont();
    }
  }
}
