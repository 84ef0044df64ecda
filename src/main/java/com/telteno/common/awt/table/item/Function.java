package com.telteno.common.awt.table.item;

/**
 * A value computed from one argument: null, a single item or a collection of items (for
 * example the hosts under the selected domains).
 */
public interface Function {

    /**
     * Returns the value for the argument, or null when it is undefined for it.
     */
    Object getValue(Object argument);

    /**
     * Returns the value for the argument as text for the user; never null.
     */
    String getVisualValueRepresentation(Object argument);
}
