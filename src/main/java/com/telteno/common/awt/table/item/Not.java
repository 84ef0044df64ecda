package com.telteno.common.awt.table.item;

/**
 * Negates another predicate. A missing (null) predicate counts as false, so its negation is true.
 */
public final class Not implements Predicate {

    private final Predicate predicate;

    public Not(Predicate predicate) {
        this.predicate = predicate;
    }

    public boolean test(Object argument) {
        return !FunctionUtils.test(predicate, argument);
    }
}
