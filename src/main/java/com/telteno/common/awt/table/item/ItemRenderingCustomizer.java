package com.telteno.common.awt.table.item;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;

import javax.swing.JTable;

/**
 * Rendering customizer for tables of items: in an ItemsTable a cell shows the text that its
 * column's item property gives for the row's item; in other tables and trees it renders as the
 * default customizer does. Subclasses add icons, tool tips, colours or links.
 */
public class ItemRenderingCustomizer<T> extends DefaultObjectRenderingCustomizer {

    @Override
    public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
        if (table instanceof ItemsTable && row >= 0 && row < table.getRowCount() && column >= 0
                && column < table.getColumnCount()) {
            return getVisualValueRepresentation(((ItemsTable<?>) table).getModel(),
                    table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
        }
        return super.getObjectVisualRepresentation(table, value, row, column);
    }

    private static <X> String getVisualValueRepresentation(ItemPropertiesTableModel<X> model, int row, int column) {
        return model.getProperties().get(column).getVisualValueRepresentation(model.getItem(row));
    }
}
