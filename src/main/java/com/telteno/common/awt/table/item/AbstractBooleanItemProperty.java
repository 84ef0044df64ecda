package com.telteno.common.awt.table.item;

/**
 * Base of item properties whose value is a Boolean; an ItemsTable shows and edits them as
 * check boxes.
 */
public abstract class AbstractBooleanItemProperty<T> extends AbstractItemProperty<T> {

    protected AbstractBooleanItemProperty(String name, String id) {
        super(name, id);
    }

    @Override
    public abstract Boolean getValue(T item);

    /**
     * Stores an edited value; subclasses whose values are editable override it.
     */
    public void setValue(T item, Boolean value) {
        throw new UnsupportedOperationException("property " + getId() + " is read-only");
    }

    /**
     * Passes the edited value on to setValue(T, Boolean).
     */
    @Override
    public final void setValue(T item, Object value) {
        setValue(item, (Boolean) value);
    }
}
