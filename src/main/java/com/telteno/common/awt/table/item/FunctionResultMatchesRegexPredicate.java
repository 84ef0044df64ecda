package com.telteno.common.awt.table.item;

import java.util.regex.Pattern;

/**
 * True when the whole text of the function's value (FunctionUtils.valueToString, "" for null)
 * matches the pattern.
 */
public final class FunctionResultMatchesRegexPredicate implements Predicate {

    private final Function function;
    private final Pattern pattern;

    public FunctionResultMatchesRegexPredicate(Function function, Pattern pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("pattern is null");
        }
        this.function = function;
        this.pattern = pattern;
    }

    public boolean test(Object argument) {
        Object value = FunctionUtils.getValue(function, argument);
        return pattern.matcher(FunctionUtils.valueToString(value)).matches();
    }
}
