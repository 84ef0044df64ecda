package com.telteno.common.awt.table.item;

/**
 * The property whose value is the item itself, so the cell shows the item (with the icons the
 * table's rendering customizer gives it) and sorts by the item's own order.
 */
public class ItemItselfItemProperty<T> extends AbstractItemProperty<T> {

    public ItemItselfItemProperty(String name, String id) {
        super(name, id);
    }

    @Override
    public Object getValue(T item) {
        return item;
    }
}
