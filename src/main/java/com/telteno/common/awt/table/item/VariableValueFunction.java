package com.telteno.common.awt.table.item;

/**
 * The current value of a variable, whatever the argument. Without variables the value is null.
 */
public final class VariableValueFunction implements Function {

    private final String name;
    private final Variables variables;

    public VariableValueFunction(String name, Variables variables) {
        this.name = name;
        this.variables = variables;
    }

    public Object getValue(Object argument) {
        return variables != null ? variables.get(name) : null;
    }

    public String getVisualValueRepresentation(Object argument) {
        return FunctionUtils.valueToString(getValue(argument));
    }
}
