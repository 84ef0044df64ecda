package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Panel that lays its components out in a row and wraps them onto further rows when the row is
 * too narrow; its preferred height grows with the rows it needs.
 */
public class FWrappingPanel extends FPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @param alignment a {@link FlowLayout} alignment (LEFT, CENTER, RIGHT, LEADING, TRAILING)
     * @param components the components, in order
     */
    public FWrappingPanel(int alignment, Component[] components) {
        this(alignment, Arrays.asList(components));
    }

    /**
     * @param alignment a {@link FlowLayout} alignment (LEFT, CENTER, RIGHT, LEADING, TRAILING)
     * @param components the components, in order
     */
    public FWrappingPanel(int alignment, Collection<? extends Component> components) {
        super(new WrapLayout(alignment));
        for (Component component : components) {
            add(component);
        }
    }

    /** Flow layout whose preferred size counts the wrapped rows for the container's width. */
    private static final class WrapLayout extends FlowLayout {

        private static final long serialVersionUID = 1L;

        private Dimension lastPreferredSize;

        WrapLayout(int alignment) {
            super(alignment);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            return layoutSize(target, true);
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            Dimension size = layoutSize(target, false);
            // One component per row is the narrowest it can get.
            synchronized (target.getTreeLock()) {
                int widest = 0;
                for (int i = 0; i < target.getComponentCount(); i++) {
                    Component component = target.getComponent(i);
                    if (component.isVisible()) {
                        widest = Math.max(widest, component.getMinimumSize().width);
                    }
                }
                Insets insets = target.getInsets();
                size.width = widest + insets.left + insets.right + getHgap() * 2;
            }
            return size;
        }

        @Override
        public void layoutContainer(Container target) {
            super.layoutContainer(target);
            // The height depends on the width just given; ask for a new layout when it changed.
            Dimension size = preferredLayoutSize(target);
            if (lastPreferredSize == null || !size.equals(lastPreferredSize)) {
                final Container toRevalidate = target;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        toRevalidate.invalidate();
                        Container parent = toRevalidate.getParent();
                        if (parent != null) {
                            parent.validate();
                        }
                    }
                });
            }
            lastPreferredSize = size;
        }

        private Dimension layoutSize(Container target, boolean preferred) {
            synchronized (target.getTreeLock()) {
                int targetWidth = target.getWidth();
                if (targetWidth == 0) {
                    targetWidth = Integer.MAX_VALUE;
                }
                Insets insets = target.getInsets();
                int hgap = getHgap();
                int vgap = getVgap();
                int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

                Dimension result = new Dimension(0, 0);
                int rowWidth = 0;
                int rowHeight = 0;
                for (int i = 0; i < target.getComponentCount(); i++) {
                    Component component = target.getComponent(i);
                    if (!component.isVisible()) {
                        continue;
                    }
                    Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                    if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                        addRow(result, rowWidth, rowHeight, vgap);
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    if (rowWidth > 0) {
                        rowWidth += hgap;
                    }
                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
                addRow(result, rowWidth, rowHeight, vgap);

                result.width += insets.left + insets.right + hgap * 2;
                result.height += insets.top + insets.bottom + vgap * 2;
                return result;
            }
        }

        private static void addRow(Dimension size, int rowWidth, int rowHeight, int vgap) {
            size.width = Math.max(size.width, rowWidth);
            if (size.height > 0) {
                size.height += vgap;
            }
            size.height += rowHeight;
        }
    }
}
