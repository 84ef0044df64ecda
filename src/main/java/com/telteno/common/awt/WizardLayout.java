package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * Shows one of its container's components at a time, over the whole container, like the pages of
 * a wizard. The first component added is shown until {@link #show(Component)} picks another. The
 * container asks for the size of its largest component, so it keeps its size when the shown
 * component changes.
 */
public class WizardLayout implements LayoutManager2, Serializable {

    private static final long serialVersionUID = 1L;

    private Component shownComponent;

    /**
     * Shows the component, which must be in the container, and hides the container's others.
     */
    public void show(Component component) {
        Container parent = component.getParent();
        if (parent == null || parent.getLayout() != this) {
            throw new IllegalArgumentException("The component is not laid out by this layout");
        }
        for (Component child : parent.getComponents()) {
            if (child != component) {
                child.setVisible(false);
            }
        }
        shownComponent = component;
        component.setVisible(true);
        UiUtils.revalidateAndRepaint(parent);
    }

    public void addLayoutComponent(Component component, Object constraints) {
        if (shownComponent == null) {
            shownComponent = component;
            component.setVisible(true);
        } else {
            component.setVisible(false);
        }
    }

    public void addLayoutComponent(String name, Component component) {
        addLayoutComponent(component, name);
    }

    public void removeLayoutComponent(Component component) {
        if (component == shownComponent) {
            shownComponent = null;
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return largestChildSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return largestChildSize(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component child : parent.getComponents()) {
            child.setBounds(insets.left, insets.top, width, height);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
        // The layout keeps no cached sizes.
    }

    /**
     * The largest preferred (or minimum) width and height among the children, plus the insets.
     */
    private static Dimension largestChildSize(Container parent, boolean preferred) {
        Dimension size = new Dimension();
        for (Component child : parent.getComponents()) {
            Dimension childSize = preferred ? child.getPreferredSize() : child.getMinimumSize();
            size.width = Math.max(size.width, childSize.width);
            size.height = Math.max(size.height, childSize.height);
        }
        Insets insets = parent.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }
}
