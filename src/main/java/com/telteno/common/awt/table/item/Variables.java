package com.telteno.common.awt.table.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values shared by the functions of one summary item; read by VariableValueFunction.
 */
public final class Variables {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Returns the value of the variable, or null when it is not set.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public void clear() {
        values.clear();
    }
}
