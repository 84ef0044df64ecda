package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Decides how the objects of a tree or table are rendered: icons, their tool tips, the object's
 * tool tip, font and text colour.
 */
public interface ObjectRenderingCustomizer {

    /**
     * Returns how many icons are drawn before the object's text.
     */
    int getObjectIconCount(Object obj);

    /**
     * Returns the icon at the index (0 to getObjectIconCount(obj) - 1).
     */
    Icon getObjectIcon(Object obj, int index, boolean expanded);

    /**
     * Returns the tool tip of the icon at the index, or null for the object's tool tip.
     */
    String getObjectIconToolTipText(Object obj, int index);

    /**
     * Returns the tool tip of the object, or null for none.
     */
    String getObjectToolTipText(Object obj);

    /**
     * Returns the font of the object, or null for the component's font.
     */
    Font getObjectFont(Object obj);

    /**
     * Returns the text colour of the object, or null for the component's colour.
     *
     * @param hasFocus whether the component showing the object has the focus
     */
    Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus);
}
