/*
 * Renders list cells by letting the default renderer set text, colours and font first, then, for
 * an IconObject value, replacing the icon and applying the object's font and tool tip. The one
 * shared instance reconfigures itself for each cell, so several lists can use it.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.icon.IconRow;

import java.awt.Component;
import java.awt.Font;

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
            // One icon is set directly; three icons become an IconRow of icons 0, 1 and 2; zero
            // icons keep what the default renderer set.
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
            // A null font keeps the list's font that the default renderer applied.
            if (font != null) {
                setFont(font);
            }
            setToolTipText(iconObject.getObjectToolTipText());
        } else {
            // Cleared because the reused component would otherwise keep the previous cell's tool
            // tip.
            setToolTipText(null);
        }
        return this;
    }
}
