package com.telteno.common.awt.table.item;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value that the nested function gives most often over the items of the argument (a single
 * item counts as a list of one). Null values are not counted; on a tie the value met first wins;
 * with no value at all the result is null (shown as "").
 */
public final class MostCommonValueFunction implements Function {

    private final Function function;

    public MostCommonValueFunction(Function function) {
        this.function = function;
    }

    public Object getValue(Object argument) {
        Object item = getItemWithMostCommonValue(argument);
        return item != null ? function.getValue(item) : null;
    }

    public String getVisualValueRepresentation(Object argument) {
        Object item = getItemWithMostCommonValue(argument);
        return item != null ? function.getVisualValueRepresentation(item) : "";
    }

    /**
     * Returns the first item that has the most common value, or null.
     */
    private Object getItemWithMostCommonValue(Object argument) {
        if (function == null) {
            return null;
        }
        Map<Object, Integer> counts = new LinkedHashMap<Object, Integer>();
        Map<Object, Object> firstItems = new LinkedHashMap<Object, Object>();
        for (Object item : FunctionUtils.toItems(argument)) {
            Object value = function.getValue(item);
            if (value != null) {
                Integer count = counts.get(value);
                counts.put(value, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
                if (count == null) {
                    firstItems.put(value, item);
                }
            }
        }
        Object bestValue = null;
        int bestCount = 0;
        for (Map.Entry<Object, Integer> entry : counts.entrySet()) {
            if (entry.getValue().intValue() > bestCount) {
                bestValue = entry.getKey();
                bestCount = entry.getValue().intValue();
            }
        }
        return bestValue != null ? firstItems.get(bestValue) : null;
    }
}
