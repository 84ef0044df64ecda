package com.telteno.common.awt.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;

/**
 * Transparent icon of a given size, optionally with another icon painted inside it: centred in
 * the given size, or placed at the given insets.
 */
public class EmptyIcon implements Icon {

    private final int width;

    private final int height;

    private final Icon inner;

    private final int innerX;

    private final int innerY;

    /** Creates an empty icon; note the order, height first. */
    public EmptyIcon(int height, int width) {
        this.height = height;
        this.width = width;
        this.inner = null;
        this.innerX = 0;
        this.innerY = 0;
    }

    /**
     * Creates an icon of the given size (height first) with the inner icon centred in it.
     */
    public EmptyIcon(int height, int width, Icon inner) {
        this.height = height;
        this.width = width;
        this.inner = inner;
        this.innerX = (width - inner.getIconWidth()) / 2;
        this.innerY = (height - inner.getIconHeight()) / 2;
    }

    /**
     * Creates an icon that is the inner icon with the insets added around it as empty space.
     */
    public EmptyIcon(Icon inner, Insets insets) {
        this.inner = inner;
        this.width = insets.left + inner.getIconWidth() + insets.right;
        this.height = insets.top + inner.getIconHeight() + insets.bottom;
        this.innerX = insets.left;
        this.innerY = insets.top;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (inner != null) {
            inner.paintIcon(c, g, x + innerX, y + innerY);
        }
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
