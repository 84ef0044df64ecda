package com.telteno.common.awt.table.item;

/**
 * One property of items of type T, shown as one column of an ItemsTable: its name is the column
 * title, its id the column id, and for each item it gives the value (used for sorting, rendering
 * icons and editing) and the text shown in the cell.
 */
public interface ItemProperty<T> {

    String getName();

    String getId();

    Object getValue(T item);

    /**
     * Returns the text shown for the item's value; never null.
     */
    String getVisualValueRepresentation(T item);

    /**
     * Compares the values of two items for sorting, in ascending order.
     */
    int compareValuesFor(T item1, T item2);

    boolean isEditable(T item);

    /**
     * Stores an edited value into the item; only called when isEditable(item) is true.
     */
    void setValue(T item, Object value);

    /**
     * Returns whether a value of this property is valid; invalid values are shown as errors.
     */
    boolean isValueValid(Object value);
}
