/*
 * Gives the same fixed text as its value for any argument, ignoring the argument.
 */
package com.telteno.common.awt.table.item;

/**
 * A fixed text, whatever the argument.
 */
public final class LiteralStringFunction implements Function {

    private final String string;

    public LiteralStringFunction(String string) {
        this.string = string;
    }

    public Object getValue(Object argument) {
        return string;
    }

    public String getVisualValueRepresentation(Object argument) {
        // A null text stays null as the value but is shown here as an empty string.
        return FunctionUtils.valueToString(string);
    }
}
