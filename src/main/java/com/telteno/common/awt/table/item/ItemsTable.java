package com.telteno.common.awt.table.item;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * A table of items: one row per item, one column per item property (the column id is the
 * property id). With sorting enabled the rows are sorted by the table's sorting settings with
 * the properties' comparison, or by a comparator set with setComparator; otherwise they keep the
 * order they are filled in. The selected items stay selected when the rows are refilled or
 * resorted.
 */
public class ItemsTable<T> extends FTable {

    private static final long serialVersionUID = 1L;

    private Comparator<? super T> comparator;

    /** Follows the links of the cells; installed by the first addHyperlinkActivationListener. */
    private MouseAdapter linkMouseListener;

    /**
     * A table without columns, until setModel gives it a model with properties.
     */
    public ItemsTable(String name) {
        this(name, new ItemPropertiesTableModel<T>(Collections.<ItemProperty<T>>emptyList()));
    }

    /**
     * @param properties the item properties, one column each in this order
     */
    @SuppressWarnings("rawtypes")
    public ItemsTable(String name, List<? extends ItemProperty> properties) {
        this(name, new ItemPropertiesTableModel<T>(properties));
    }

    public ItemsTable(String name, ItemPropertiesTableModel<T> model) {
        super(model, null, null, name);
        setTableObjectRenderingCustomizer(new ItemRenderingCustomizer<T>());
        addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                sortItems();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemPropertiesTableModel<T> getModel() {
        return (ItemPropertiesTableModel<T>) super.getModel();
    }

    /**
     * An empty model without columns, so that the table never holds another kind of model.
     */
    @Override
    protected TableModel createDefaultDataModel() {
        return new ItemPropertiesTableModel<T>(Collections.<ItemProperty<T>>emptyList());
    }

    /**
     * @throws IllegalArgumentException when the model is not an ItemPropertiesTableModel
     */
    @Override
    public void setModel(TableModel model) {
        if (!(model instanceof ItemPropertiesTableModel)) {
            throw new IllegalArgumentException("an ItemsTable needs an ItemPropertiesTableModel");
        }
        super.setModel(model);
    }

    /**
     * Also sorts the rows by the current sorting settings when sorting gets enabled.
     */
    @Override
    public void setSortingEnabled(boolean sortingEnabled) {
        super.setSortingEnabled(sortingEnabled);
        sortItems();
    }

    /**
     * Shows the items, sorted when sorting is enabled; the selected items that are among them stay
     * selected.
     */
    public void fill(Collection<? extends T> items) {
        List<T> selectedItems = getSelectedItems();
        List<T> rows = new ArrayList<T>(items);
        Comparator<? super T> rowComparator = getRowComparator();
        if (rowComparator != null) {
            Collections.sort(rows, rowComparator);
        }
        getModel().setItems(rows);
        selectItems(selectedItems);
    }

    /**
     * Sorts the rows (when sorting is enabled) with the given comparator instead of the item
     * properties; null goes back to the properties.
     */
    public void setComparator(Comparator<? super T> comparator) {
        this.comparator = comparator;
        sortItems();
    }

    /**
     * Returns the item of the selected row (the first one when several are selected), or null.
     */
    public T getSelectedItem() {
        int row = getSelectedRow();
        if (row < 0) {
            return null;
        }
        int modelRow = convertRowIndexToModel(row);
        return modelRow >= 0 && modelRow < getModel().getRowCount() ? getModel().getItem(modelRow) : null;
    }

    /**
     * Returns the items of the selected rows, in row order.
     */
    public List<T> getSelectedItems() {
        int[] rows = getSelectedRows();
        List<T> selectedItems = new ArrayList<T>(rows.length);
        ItemPropertiesTableModel<T> model = getModel();
        for (int row : rows) {
            int modelRow = convertRowIndexToModel(row);
            if (modelRow >= 0 && modelRow < model.getRowCount()) {
                selectedItems.add(model.getItem(modelRow));
            }
        }
        return selectedItems;
    }

    /**
     * Selects the row of the item (found by equals) and scrolls to it; no row is selected when the
     * item is not shown.
     */
    public void setSelectedItem(T item) {
        setSelectedItems(Collections.singletonList(item));
    }

    /**
     * Selects the rows of the items (found by equals) and scrolls to the first one; items that are
     * not shown are ignored.
     */
    public void setSelectedItems(Collection<? extends T> items) {
        int firstRow = selectItems(items);
        if (firstRow >= 0) {
            scrollRectToVisible(getCellRect(firstRow, 0, true));
        }
    }

    /**
     * Adds a listener told when the user clicks a cell that the rendering customizer shows as a
     * link (getObjectUri gives a URI for it); the mouse pointer becomes a hand over such cells.
     */
    public void addHyperlinkActivationListener(HyperlinkActivationListener listener) {
        listenerList.add(HyperlinkActivationListener.class, listener);
        if (linkMouseListener == null) {
            linkMouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                        URI uri = getLinkAt(e.getPoint());
                        if (uri != null) {
                            fireHyperlinkActivated(uri, e.getLocationOnScreen());
                        }
                    }
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(getLinkAt(e.getPoint()) != null
                            ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getDefaultCursor());
                }
            };
            addMouseListener(linkMouseListener);
            addMouseMotionListener(linkMouseListener);
        }
    }

    /**
     * Restores the columns, their order, widths and the sorting saved under the prefix; the
     * columns are those of the item properties, identified by the property ids.
     */
    @Override
    public void restoreUiState(PropertiesStore propertiesStore, String prefix) {
        List<String> columnIds = new ArrayList<String>();
        for (ItemProperty<T> property : getModel().getProperties()) {
            columnIds.add(property.getId());
        }
        restoreUiState(propertiesStore, prefix, columnIds);
        sortItems();
    }

    /**
     * The link target of the cell at the point, or null.
     */
    private URI getLinkAt(Point point) {
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        if (row < 0 || column < 0) {
            return null;
        }
        return getTableObjectRenderingCustomizer().getObjectUri(getValueAt(row, column), row, column);
    }

    private void fireHyperlinkActivated(URI uri, Point location) {
        for (HyperlinkActivationListener listener : listenerList.getListeners(HyperlinkActivationListener.class)) {
            listener.hyperlinkActivated(uri, location);
        }
    }

    /**
     * Sorts the rows again, keeping the selection.
     */
    private void sortItems() {
        fill(getModel().getItems());
    }

    /**
     * Selects exactly the rows of the given items and returns the first selected view row, or -1.
     */
    private int selectItems(Collection<? extends T> items) {
        Set<Object> itemSet = new HashSet<Object>(items);
        ListSelectionModel selectionModel = getSelectionModel();
        ItemPropertiesTableModel<T> model = getModel();
        int firstRow = -1;
        selectionModel.setValueIsAdjusting(true);
        try {
            clearSelection();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (itemSet.contains(model.getItem(i))) {
                    int row = convertRowIndexToView(i);
                    if (row >= 0) {
                        addRowSelectionInterval(row, row);
                        if (firstRow < 0 || row < firstRow) {
                            firstRow = row;
                        }
                    }
                }
            }
        } finally {
            selectionModel.setValueIsAdjusting(false);
        }
        return firstRow;
    }

    /**
     * Null when sorting is disabled, else the comparator set by setComparator, else one over the
     * sorted columns' properties (null when no column is sorted).
     */
    private Comparator<? super T> getRowComparator() {
        if (!isSortingEnabled()) {
            return null;
        }
        if (comparator != null) {
            return comparator;
        }
        IntList sortingOrder = getSortingOrder();
        if (sortingOrder.size() == 0) {
            return null;
        }
        return new PropertiesComparator<T>(getModel().getProperties(), sortingOrder, getSortingDirections());
    }

    /**
     * Compares items by the properties of the sorted columns, the first sorted column first.
     */
    private static final class PropertiesComparator<T> implements Comparator<T> {

        private final List<ItemProperty<T>> properties = new ArrayList<ItemProperty<T>>();
        private final List<Boolean> descending = new ArrayList<Boolean>();

        PropertiesComparator(List<ItemProperty<T>> allProperties, IntList sortingOrder, List<SortOrder> sortingDirections) {
            for (int i = 0; i < sortingOrder.size(); i++) {
                int column = sortingOrder.getInt(i);
                if (column >= 0 && column < allProperties.size()) {
                    properties.add(allProperties.get(column));
                    descending.add(Boolean.valueOf(sortingDirections != null && i < sortingDirections.size()
                            && sortingDirections.get(i) == SortOrder.DESCENDING));
                }
            }
        }

        public int compare(T item1, T item2) {
            for (int i = 0; i < properties.size(); i++) {
                int result = properties.get(i).compareValuesFor(item1, item2);
                if (result != 0) {
                    return descending.get(i).booleanValue() ? -result : result;
                }
            }
            return 0;
        }
    }
}
