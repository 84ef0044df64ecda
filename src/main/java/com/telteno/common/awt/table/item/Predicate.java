package com.telteno.common.awt.table.item;

/**
 * A function whose value is Boolean.TRUE or Boolean.FALSE.
 */
public interface Predicate extends Function {

    /**
     * Returns whether the argument satisfies this predicate.
     */
    boolean test(Object argument);

    default Object getValue(Object argument) {
        return Boolean.valueOf(test(argument));
    }

    default String getVisualValueRepresentation(Object argument) {
        return Boolean.toString(test(argument));
    }
}
