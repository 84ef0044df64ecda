package com.telteno.common.awt.table.item;

/**
 * True when two functions give equal values for the same argument. Values of different types are
 * equal when their texts (FunctionUtils.valueToString) are, so the count 5 equals the literal "5".
 * A value that is null equals only another null.
 */
public final class EqualsPredicate implements Predicate {

    private final Function function1;
    private final Function function2;

    public EqualsPredicate(Function function1, Function function2) {
        this.function1 = function1;
        this.function2 = function2;
    }

    public boolean test(Object argument) {
        Object value1 = FunctionUtils.getValue(function1, argument);
        Object value2 = FunctionUtils.getValue(function2, argument);
        if (value1 == null || value2 == null) {
            return value1 == value2;
        }
        return value1.equals(value2) || FunctionUtils.valueToString(value1).equals(FunctionUtils.valueToString(value2));
    }
}
