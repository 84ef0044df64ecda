package com.telteno.common.awt.table;

import java.util.EventListener;

/**
 * Listens to the sorting changes of a table, typically to sort its rows again.
 */
public interface SortingChangeListener extends EventListener {

    void sortingChanged(SortingChangeEvent event);
}
