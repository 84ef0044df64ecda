package com.telteno.common.awt;

import java.awt.Font;

import javax.swing.Icon;

/**
 * An object that tells how it is rendered in trees, lists and tables: its icons, their tool tips,
 * its font and its tool tip.
 */
public interface IconObject {

    /**
     * Returns the font of the object, or null for the component's font.
     */
    Font getObjectFont();

    /**
     * Returns how many icons are drawn before the object's text.
     */
    int getObjectIconCount();

    /**
     * Returns the icon at the index (0 to getObjectIconCount() - 1).
     *
     * @param expanded whether the object is shown expanded (an open tree node)
     */
    Icon getObjectIcon(int index, boolean expanded);

    /**
     * Returns the tool tip of the object, or null for none.
     */
    String getObjectToolTipText();

    /**
     * Returns the tool tip of the icon at the index, or null for the object's tool tip.
     */
    String getObjectIconToolTipText(int index);
}
