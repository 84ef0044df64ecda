package com.telteno.common.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;

/**
 * Grid bag layout used with {@link FGridBagConstraints}. The static factories return fresh
 * constraints, which the layout copies when a component is added.
 */
public class FGridBagLayout extends GridBagLayout {

    private static final long serialVersionUID = 1L;

    /** Creates an empty layout. */
    public FGridBagLayout() {
        super();
    }

    /**
     * Creates an empty layout sized for about the given number of components.
     *
     * @param expectedComponents the number of components the container is expected to hold
     */
    public FGridBagLayout(int expectedComponents) {
        super();
        comptable = new Hashtable<Component, GridBagConstraints>(Math.max(1, expectedComponents));
    }

    /**
     * Returns constraints with the given cell, span, weights, anchor, fill and insets.
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, Anchor anchor, Fill fill, int top, int left, int bottom, int right) {
        return new FGridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
                top, left, bottom, right);
    }

    /**
     * Returns constraints with the given cell, span, weights, anchor, fill, insets and internal
     * padding (pixels added to the component's minimum width and height).
     */
    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, Anchor anchor, Fill fill, int top, int left, int bottom, int right,
            int ipadx, int ipady) {
        FGridBagConstraints constraints = getSharedConstraints(gridx, gridy, gridwidth, gridheight, weightx,
                weighty, anchor, fill, top, left, bottom, right);
        constraints.ipadx = ipadx;
        constraints.ipady = ipady;
        return constraints;
    }

    /**
     * Returns constraints with the default values (relative cell, one cell span, no weight,
     * centered, no fill, no insets), for callers that set the fields themselves.
     */
    public static FGridBagConstraints getDefaultSharedConstraints() {
        return new FGridBagConstraints();
    }
}
