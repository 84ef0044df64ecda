package com.telteno.common.awt.table.item;

/**
 * The number (Integer) of items of the argument that the counter's predicate accepts. A single
 * item counts as a list of one, null as an empty list.
 */
public final class ItemCounterFunction implements Function {

    private final ItemCounter counter;

    public ItemCounterFunction(ItemCounter counter) {
        if (counter == null) {
            throw new IllegalArgumentException("counter is null");
        }
        this.counter = counter;
    }

    public Object getValue(Object argument) {
        return Integer.valueOf(counter.count(FunctionUtils.toItems(argument)));
    }

    public String getVisualValueRepresentation(Object argument) {
        return getValue(argument).toString();
    }
}
