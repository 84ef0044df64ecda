/*
 * Wraps the look and feel's header renderer so that, in a sortable FTable, the primary sort column
 * shows an ascending or descending icon. It can also attach a context menu shower as a mouse
 * listener. updateUI rebuilds the wrapper around the new look and feel's renderer.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.FTable;
import com.telteno.common.util.IntList;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Header of an FTable: shows the sort direction on the primary sort column of a sortable table,
 * and can have a context menu (see setContextMenuShower).
 */
public class FTableHeader extends JTableHeader {

    private static final long serialVersionUID = 1L;

    private ContextMenuShower contextMenuShower;

    public FTableHeader(TableColumnModel columnModel) {
        super(columnModel);
    }

    /**
     * Sets the shower of the header's context menu, replacing the previous one (null removes it).
     */
    public void setContextMenuShower(ContextMenuShower contextMenuShower) {
        // The old shower is detached first: its listener is removed and its header link is
        // cleared, so it stops acting on this header.
        if (this.contextMenuShower != null) {
            removeMouseListener(this.contextMenuShower);
            this.contextMenuShower.header = null;
        }
        this.contextMenuShower = contextMenuShower;
        if (contextMenuShower != null) {
            contextMenuShower.header = this;
            addMouseListener(contextMenuShower);
        }
    }

    /**
     * Takes the new look and feel's header renderer too.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // Only a renderer this class made is replaced, so a renderer set from outside survives a
        // look and feel change.
        if (getDefaultRenderer() instanceof SortingHeaderRenderer) {
            setDefaultRenderer(createDefaultRenderer());
        }
    }

    @Override
    protected TableCellRenderer createDefaultRenderer() {
        return new SortingHeaderRenderer(super.createDefaultRenderer());
    }

    /**
     * Adds the sort direction icon to the look and feel's header renderer.
     */
    private static final class SortingHeaderRenderer implements TableCellRenderer {

        private final TableCellRenderer renderer;

        SortingHeaderRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            final Component component =
                renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The icon is set on every call, null included. A label the delegate reuses across
            // columns therefore keeps no arrow from another column.
            if (component instanceof JLabel && table instanceof FTable) {
                final JLabel label = (JLabel) component;
                label.setIcon(getSortIcon((FTable) table, column));
                // Leading text position puts the text before the icon, so the arrow follows the
                // header text.
                label.setHorizontalTextPosition(SwingConstants.LEADING);
            }
            return component;
        }

        private static Icon getSortIcon(FTable table, int column) {
            if (!table.isSortingEnabled() || column < 0) {
                return null;
            }
            final IntList sortingOrder = table.getSortingOrder();
            final List<SortOrder> sortingDirections = table.getSortingDirections();
            // The sorting order holds model indexes, while column is a view index. For example, if
            // model column 3 is shown at view 0, view 0 gets the icon when the order starts with
            // 3.
            if (sortingOrder.size() == 0 || sortingOrder.getInt(0) != table.convertColumnIndexToModel(column)) {
                return null;
            }
            // DESCENDING gets the descending icon; every other direction gets the ascending one.
            return UIManager.getIcon(sortingDirections.get(0) == SortOrder.DESCENDING
                ? "Table.descendingSortIcon" : "Table.ascendingSortIcon");
        }
    }
}
