package com.telteno.common.awt.table.item;

/**
 * A fixed Integer, whatever the argument.
 */
public final class LiteralIntegerFunction implements Function {

    private final Integer value;

    /**
     * @param integer decimal text of the integer, for example "0" or "-5"
     * @throws NumberFormatException when the text is not a valid int
     */
    public LiteralIntegerFunction(String integer) {
        this.value = Integer.valueOf(integer.trim());
    }

    public Object getValue(Object argument) {
        return value;
    }

    public String getVisualValueRepresentation(Object argument) {
        return value.toString();
    }
}
