package com.telteno.common.awt.table.item;

import java.util.Collection;

/**
 * Counts the items that satisfy a predicate. A missing (null) predicate matches no item.
 */
public final class ItemCounter {

    private final Predicate predicate;

    public ItemCounter(Predicate predicate) {
        this.predicate = predicate;
    }

    public int count(Collection<?> items) {
        int count = 0;
        for (Object item : items) {
            if (FunctionUtils.test(predicate, item)) {
                count++;
            }
        }
        return count;
    }
}
