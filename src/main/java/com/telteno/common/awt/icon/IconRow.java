package com.telteno.common.awt.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icons drawn side by side, two pixels apart and centred vertically; null icons take no room.
 */
public final class IconRow implements Icon {

    /** The space between two icons. */
    public static final int GAP = 2;

    private final Icon[] icons;

    public IconRow(Icon[] icons) {
        this.icons = icons;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        final int height = getIconHeight();
        int iconX = x;
        for (Icon icon : icons) {
            if (icon != null) {
                icon.paintIcon(c, g, iconX, y + (height - icon.getIconHeight()) / 2);
                iconX += icon.getIconWidth() + GAP;
            }
        }
    }

    public int getIconWidth() {
        int width = 0;
        for (Icon icon : icons) {
            if (icon != null) {
                width += (width > 0 ? GAP : 0) + icon.getIconWidth();
            }
        }
        return width;
    }

    public int getIconHeight() {
        int height = 0;
        for (Icon icon : icons) {
            if (icon != null) {
                height = Math.max(height, icon.getIconHeight());
            }
        }
        return height;
    }

    /**
     * Returns the index of the icon at x (relative to the row), or -1 between or beside the icons.
     */
    public int getIconIndexAt(int x) {
        int iconX = 0;
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                final int width = icons[i].getIconWidth();
                if (x >= iconX && x < iconX + width) {
                    return i;
                }
                iconX += width + GAP;
            }
        }
        return -1;
    }
}
