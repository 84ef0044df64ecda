package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Decides how the cells of an FTable are rendered: the text shown for a value, its icons and
 * their tool tips, the tool tip, font and text colour, and the link target of a cell.
 */
public interface TableObjectRenderingCustomizer {

    /**
     * Returns the text shown for the value of the cell (view row and column).
     */
    String getObjectVisualRepresentation(JTable table, Object value, int row, int column);

    /**
     * Returns the target of the cell when it is shown as a link, otherwise null.
     */
    URI getObjectUri(Object obj, int row, int column);

    /**
     * Returns how many icons are drawn before the value's text.
     */
    int getObjectIconCount(Object obj);

    /**
     * Returns the icon at the index (0 to getObjectIconCount(obj) - 1).
     */
    Icon getObjectIcon(Object obj, int index, boolean expanded);

    /**
     * Returns the tool tip of the icon at the index, or null for the value's tool tip.
     */
    String getObjectIconToolTipText(Object obj, int index);

    /**
     * Returns the tool tip of the value, or null for none.
     */
    String getObjectToolTipText(Object obj);

    /**
     * Returns the font of the value, or null for the table's font.
     */
    Font getObjectFont(Object obj);

    /**
     * Returns the text colour of the value, or null for the table's colour.
     *
     * @param hasFocus whether the table has the focus
     */
    Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus);
}
