package com.telteno.common.awt.tree;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that takes a node's icons, tool tips, font and text colour from the
 * TreeObjectRenderingCustomizer of its FTree (the default customizer in other trees). Selected
 * nodes take the active or inactive selection colours, depending on whether the tree has the
 * focus. The text can be underlined, as for a link.
 */
public class FTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final int ICON_GAP = 2;

    private boolean underlined;

    private Object value;

    private Icon[] icons = new Icon[0];

    private TreeObjectRenderingCustomizer customizer =
        DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        final boolean treeHasFocus = isFocusIn(tree);
        setBackgroundSelectionColor(treeHasFocus ? Style.SELECTION_ACTIVE_BACKGROUND_COLOR
            : Style.SELECTION_INACTIVE_BACKGROUND_COLOR);
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        this.value = value;
        this.underlined = false;
        customizer = tree instanceof FTree ? ((FTree) tree).getTreeObjectRenderingCustomizer()
            : DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();

        final int iconCount = customizer.getObjectIconCount(value);
        icons = new Icon[Math.max(iconCount, 0)];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = customizer.getObjectIcon(value, i, expanded);
        }
        setIcon(icons.length == 0 ? null : icons.length == 1 ? icons[0] : new IconRow(icons));

        final Font font = customizer.getObjectFont(value);
        setFont(font != null ? font : tree.getFont());
        final Color foreground = customizer.getObjectForeground(value, row, 0, selected, treeHasFocus);
        if (foreground != null) {
            setForeground(foreground);
        }
        setToolTipText(customizer.getObjectToolTipText(value));
        return this;
    }

    /**
     * Underlines the text of the node being rendered (reset for each node).
     */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Gives the tool tip of the icon under the mouse, if the customizer has one for it.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        final Icon icon = getIcon();
        if (icon != null && icons.length > 0 && event.getX() < getInsets().left + icon.getIconWidth()) {
            int iconX = getInsets().left;
            for (int i = 0; i < icons.length; i++) {
                if (icons[i] == null) {
                    continue;
                }
                final int width = icons[i].getIconWidth();
                if (event.getX() >= iconX && event.getX() < iconX + width) {
                    final String toolTip = customizer.getObjectIconToolTipText(value, i);
                    if (toolTip != null) {
                        return toolTip;
                    }
                    break;
                }
                iconX += width + ICON_GAP;
            }
        }
        return super.getToolTipText(event);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final String text = getText();
        if (underlined && text != null && text.length() > 0) {
            final Insets insets = getInsets();
            final Rectangle view = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
            final Rectangle iconBounds = new Rectangle();
            final Rectangle textBounds = new Rectangle();
            final FontMetrics metrics = getFontMetrics(getFont());
            SwingUtilities.layoutCompoundLabel(this, metrics, text, getIcon(), getVerticalAlignment(),
                getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), view, iconBounds,
                textBounds, getIconTextGap());
            final int y = textBounds.y + metrics.getAscent() + 1;
            g.setColor(getForeground());
            g.drawLine(textBounds.x, y, textBounds.x + textBounds.width - 1, y);
        }
    }

    private static boolean isFocusIn(JTree tree) {
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return focusOwner != null && (focusOwner == tree || SwingUtilities.isDescendingFrom(focusOwner, tree));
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
