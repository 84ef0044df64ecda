package com.telteno.common.awt.table.item;

import java.math.BigDecimal;
import java.text.Collator;

/**
 * Base of item properties: keeps name and id, shows a value by its toString() ("" for null),
 * is read-only, and accepts every value as valid.
 */
public abstract class AbstractItemProperty<T> implements ItemProperty<T> {

    private final String name;
    private final String id;

    protected AbstractItemProperty(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public abstract Object getValue(T item);

    public String getVisualValueRepresentation(T item) {
        return FunctionUtils.valueToString(getValue(item));
    }

    /**
     * Items without a value come first. Values that compare with each other (numbers, dates,
     * enums, booleans, ...) are compared so; other values, texts included, by their shown text:
     * numerically when both texts are numbers, otherwise alphabetically for the current locale.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compareValuesFor(T item1, T item2) {
        Object value1 = getValue(item1);
        Object value2 = getValue(item2);
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        if (!(value1 instanceof String) && value1 instanceof Comparable && value1.getClass().isInstance(value2)) {
            return ((Comparable) value1).compareTo(value2);
        }
        String text1 = getVisualValueRepresentation(item1);
        String text2 = getVisualValueRepresentation(item2);
        BigDecimal number1 = toNumber(text1);
        BigDecimal number2 = toNumber(text2);
        if (number1 != null && number2 != null) {
            return number1.compareTo(number2);
        }
        return Collator.getInstance().compare(text1, text2);
    }

    public boolean isEditable(T item) {
        return false;
    }

    /**
     * Not supported here: subclasses with editable values override it.
     */
    public void setValue(T item, Object value) {
        throw new UnsupportedOperationException("property " + id + " is read-only");
    }

    public boolean isValueValid(Object value) {
        return true;
    }

    private static BigDecimal toNumber(String text) {
        try {
            return text != null ? new BigDecimal(text.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
