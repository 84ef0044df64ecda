package com.telteno.common.awt.table.item;

/**
 * The value of an item property for an argument that is an item of the given class; null (shown
 * as "") for any other argument.
 */
public final class ItemPropertyFunction<T> implements Function {

    private final ItemProperty<T> property;
    private final Class<T> itemClass;

    public ItemPropertyFunction(ItemProperty<T> property, Class<T> itemClass) {
        if (property == null || itemClass == null) {
            throw new IllegalArgumentException("property or item class is null");
        }
        this.property = property;
        this.itemClass = itemClass;
    }

    public Object getValue(Object argument) {
        return itemClass.isInstance(argument) ? property.getValue(itemClass.cast(argument)) : null;
    }

    public String getVisualValueRepresentation(Object argument) {
        if (itemClass.isInstance(argument)) {
            return FunctionUtils.valueToString(property.getVisualValueRepresentation(itemClass.cast(argument)));
        }
        return "";
    }
}
