package com.telteno.common.awt.tree;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.icon.IconRow;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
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
        final int index = new IconRow(icons).getIconIndexAt(event.getX() - getInsets().left);
        final String toolTip = index < 0 ? null : customizer.getObjectIconToolTipText(value, index);
        return toolTip != null ? toolTip : super.getToolTipText(event);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (underlined) {
            UiUtils.paintTextUnderline(g, this, getText(), getIcon(), getVerticalAlignment(), getHorizontalAlignment(),
                getVerticalTextPosition(), getHorizontalTextPosition(), getIconTextGap());
        }
    }

    private static boolean isFocusIn(JTree tree) {
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return focusOwner != null && (focusOwner == tree || SwingUtilities.isDescendingFrom(focusOwner, tree));
    }
}
