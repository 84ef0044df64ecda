package com.telteno.common.awt;

import java.net.URI;

import javax.swing.JTable;

/**
 * Decides how the cells of an FTable are rendered: the text shown for a value and the link target
 * of a cell, besides what every ObjectRenderingCustomizer decides.
 */
public interface TableObjectRenderingCustomizer extends ObjectRenderingCustomizer {

    /**
     * Returns the text shown for the value of the cell (view row and column).
     */
    String getObjectVisualRepresentation(JTable table, Object value, int row, int column);

    /**
     * Returns the target of the cell when it is shown as a link, otherwise null.
     */
    URI getObjectUri(Object obj, int row, int column);
}
