package com.telteno.common.awt.table;

import com.telteno.common.util.IntList;

import java.util.List;

import javax.swing.SortOrder;

/**
 * Source of the sorting settings of a table: the sorted model columns, the primary one first,
 * and the direction of each.
 */
public interface SortingSettingsSource {

    /**
     * Returns the model indexes of the sorted columns, the primary sort column first.
     */
    IntList getSortingOrder();

    /**
     * Returns the direction of each sorted column, index for index with getSortingOrder.
     */
    List<SortOrder> getSortingDirections();
}
