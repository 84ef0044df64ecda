package com.telteno.common.awt.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model whose columns can be hidden and shown again. Besides the visible columns it keeps
 * all columns in their "virtual" order (the order they were added in, which for an FTable is the
 * model order); virtual indexes address columns whether they are visible or not.
 */
public class FTableColumnModel extends DefaultTableColumnModel {

    private static final long serialVersionUID = 1L;

    /**
     * Decides where a column that is not in a saved column order goes when the order is restored.
     */
    public interface NewColumnOrderHandler {

        /**
         * Puts the new column into the order.
         *
         * @param id the id of the new column
         * @param ids the ids of all columns, in model order
         * @param idsOrder the ids of the visible columns in view order, to insert id into
         * @param widths the widths of the columns in idsOrder, index for index, to insert the new
         *        column's width into (0 or less for the default width)
         */
        void insertNewColumn(String id, List<String> ids, List<String> idsOrder, List<Integer> widths);
    }

    /**
     * Puts a new column right after the nearest column before it (in model order) that is in the
     * order, or first when there is none, with the default width.
     */
    public static final NewColumnOrderHandler DEFAULT_NEW_COLUMN_ORDER_HANDLER = new NewColumnOrderHandler() {
        public void insertNewColumn(String id, List<String> ids, List<String> idsOrder, List<Integer> widths) {
            int position = 0;
            for (int i = ids.indexOf(id); --i >= 0;) {
                final int previous = idsOrder.indexOf(ids.get(i));
                if (previous >= 0) {
                    position = previous + 1;
                    break;
                }
            }
            idsOrder.add(position, id);
            widths.add(Math.min(position, widths.size()), Integer.valueOf(0));
        }
    };

    private final List<TableColumn> allColumns = new ArrayList<TableColumn>();

    /**
     * Returns all columns, visible or not, in virtual order.
     */
    public List<TableColumn> getAllColumns() {
        return Collections.unmodifiableList(allColumns);
    }

    /**
     * Returns the virtual index of the column with the identifier, or -1.
     */
    public int getVirtualColumnIndex(String identifier) {
        for (int i = 0; i < allColumns.size(); i++) {
            if (identifier.equals(allColumns.get(i).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells whether the column at the virtual index is visible.
     */
    public boolean isColumnVisible(int virtualIndex) {
        return tableColumns.contains(allColumns.get(virtualIndex));
    }

    /**
     * Hides or shows the column at the virtual index. A column shown again goes right after the
     * nearest visible column before it in virtual order.
     */
    public void setColumnVisible(int virtualIndex, boolean visible) {
        final TableColumn column = allColumns.get(virtualIndex);
        final boolean isVisible = tableColumns.contains(column);
        if (visible == isVisible) {
            return;
        }
        if (!visible) {
            super.removeColumn(column);
            return;
        }
        int position = 0;
        for (int i = virtualIndex; --i >= 0;) {
            final int viewIndex = tableColumns.indexOf(allColumns.get(i));
            if (viewIndex >= 0) {
                position = viewIndex + 1;
                break;
            }
        }
        super.addColumn(column);
        final int last = tableColumns.size() - 1;
        if (position != last) {
            moveColumn(last, position);
        }
    }

    /**
     * Adds the column as a visible column; a new column also goes last in virtual order.
     */
    @Override
    public void addColumn(TableColumn column) {
        if (column != null && !allColumns.contains(column)) {
            allColumns.add(column);
        }
        super.addColumn(column);
    }

    /**
     * Removes the column altogether, whether it is visible or hidden.
     */
    @Override
    public void removeColumn(TableColumn column) {
        allColumns.remove(column);
        if (tableColumns.contains(column)) {
            super.removeColumn(column);
        }
    }
}
