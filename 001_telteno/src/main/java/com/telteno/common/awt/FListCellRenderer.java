package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * List cell renderer that shows an IconObject with its icons, font and tool tip; other values as
 * the default renderer does.
 */
public class FListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final FListCellRenderer SHARED_INSTANCE = new FListCellRenderer();

    private static final int ICON_GAP = 2;

    /**
     * Returns a renderer shared by the lists that need no other.
     */
    public static FListCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof IconObject) {
            final IconObject iconObject = (IconObject) value;
            final int iconCount = iconObject.getObjectIconCount();
            if (iconCount == 1) {
                setIcon(iconObject.getObjectIcon(0, false));
            } else if (iconCount > 1) {
                final Icon[] icons = new Icon[iconCount];
                for (int i = 0; i < iconCount; i++) {
                    icons[i] = iconObject.getObjectIcon(i, false);
                }
                setIcon(new IconRow(icons));
            }
            final Font font = iconObject.getObjectFont();
            if (font != null) {
                setFont(font);
            }
            setToolTipText(iconObject.getObjectToolTipText());
        } else {
            setToolTipText(null);
        }
        return this;
    }

    /**
     * Icons drawn side by side, two pixels apart.
     */
    private static final class IconRow implements Icon {

        private final Icon[] icons;

        IconRow(Icon[] icons) {
            this.icons = icons;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            final int height = getIconHeight();
            int iconX = x;
            for (Icon icon : icons) {
                if (icon != null) {
                    icon.paintIcon(c, g, iconX, y + (height - icon.getIconHeight()) / 2);
                    iconX += icon.getIconWidth() + ICON_GAP;
                }
            }
        }

        public int getIconWidth() {
            int width = 0;
            for (Icon icon : icons) {
                if (icon != null) {
                    width += (width > 0 ? ICON_GAP : 0) + icon.getIconWidth();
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
    }
}
