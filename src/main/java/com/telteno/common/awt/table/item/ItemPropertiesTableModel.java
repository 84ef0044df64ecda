package com.telteno.common.awt.table.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of items: one row per item, one column per item property. A cell holds
 * the property's value for the row's item; editable properties take edited values.
 */
public class ItemPropertiesTableModel<T> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<ItemProperty<T>> properties;
    private final List<T> items = new ArrayList<T>();

    /**
     * @param properties the properties, one column each in this order
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ItemPropertiesTableModel(List<? extends ItemProperty> properties) {
        this.properties = Collections.unmodifiableList(new ArrayList<ItemProperty<T>>((List) properties));
    }

    public List<ItemProperty<T>> getProperties() {
        return properties;
    }

    /**
     * Returns the items in row order; the list cannot be modified.
     */
    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public T getItem(int row) {
        return items.get(row);
    }

    /**
     * Replaces the items, in the given order. When the number of rows changes, listeners are told
     * of deleted and inserted rows rather than of updated ones.
     */
    void setItems(Collection<? extends T> newItems) {
        List<T> copy = new ArrayList<T>(newItems);
        int oldCount = items.size();
        items.clear();
        if (oldCount == copy.size()) {
            items.addAll(copy);
            fireTableDataChanged();
            return;
        }
        if (oldCount > 0) {
            fireTableRowsDeleted(0, oldCount - 1);
        }
        items.addAll(copy);
        if (!items.isEmpty()) {
            fireTableRowsInserted(0, items.size() - 1);
        }
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return properties.size();
    }

    @Override
    public String getColumnName(int column) {
        return properties.get(column).getName();
    }

    /**
     * Boolean for Boolean properties (shown as check boxes), Object for the others.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        return properties.get(column) instanceof AbstractBooleanItemProperty ? Boolean.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        return properties.get(column).getValue(items.get(row));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return properties.get(column).isEditable(items.get(row));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        properties.get(column).setValue(items.get(row), value);
        fireTableRowsUpdated(row, row);
    }
}
