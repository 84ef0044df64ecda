package com.telteno.common.awt.table;

import com.telteno.common.util.IntList;

import java.util.EventObject;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Tells that the user changed the sorting of a table; carries the new sorting settings.
 */
public class SortingChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final IntList sortingOrder;

    private final List<SortOrder> sortingDirections;

    /**
     * @param source the table whose sorting changed
     * @param sortingOrder the model indexes of the sorted columns, the primary one first
     * @param sortingDirections the direction of each sorted column
     */
    public SortingChangeEvent(Object source, IntList sortingOrder, List<SortOrder> sortingDirections) {
        super(source);
        this.sortingOrder = sortingOrder;
        this.sortingDirections = sortingDirections;
    }

    public IntList getSortingOrder() {
        return sortingOrder;
    }

    public List<SortOrder> getSortingDirections() {
        return sortingDirections;
    }
}
