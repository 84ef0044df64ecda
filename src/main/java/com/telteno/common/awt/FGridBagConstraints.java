package com.telteno.common.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints with typed anchor and fill values and the insets as four separate
 * fields. The typed {@link #anchor} and {@link #fill} and the {@link #top}, {@link #left},
 * {@link #bottom} and {@link #right} insets are copied into the inherited
 * {@link GridBagConstraints} fields whenever a layout takes a copy of the constraints
 * ({@link #clone()}), so any {@link java.awt.GridBagLayout} honours them.
 */
public class FGridBagConstraints extends GridBagConstraints {

    private static final long serialVersionUID = 1L;

    /** Where a component is placed inside its cell when it is smaller than the cell. */
    public enum Anchor {
        GB_CENTER(CENTER),
        GB_NORTH(NORTH),
        GB_NORTHEAST(NORTHEAST),
        GB_EAST(EAST),
        GB_SOUTHEAST(SOUTHEAST),
        GB_WEST(WEST),
        GB_NORTHWEST(NORTHWEST);

        private final int value;

        Anchor(int value) {
            this.value = value;
        }

        /** Returns the matching {@link GridBagConstraints} anchor constant. */
        public int getValue() {
            return value;
        }
    }

    /** How a component is resized to fill its cell. */
    public enum Fill {
        GB_NONE(NONE),
        GB_HORIZONTAL(HORIZONTAL),
        GB_VERTICAL(VERTICAL),
        GB_BOTH(BOTH);

        private final int value;

        Fill(int value) {
            this.value = value;
        }

        /** Returns the matching {@link GridBagConstraints} fill constant. */
        public int getValue() {
            return value;
        }
    }

    /** Placement of the component inside its cell; hides the inherited int field. */
    public Anchor anchor = Anchor.GB_CENTER;

    /** Resizing of the component inside its cell; hides the inherited int field. */
    public Fill fill = Fill.GB_NONE;

    /** External padding above the component, in pixels. */
    public int top;

    /** External padding left of the component, in pixels. */
    public int left;

    /** External padding below the component, in pixels. */
    public int bottom;

    /** External padding right of the component, in pixels. */
    public int right;

    /** Creates constraints with the {@link GridBagConstraints} defaults, centered, no fill. */
    public FGridBagConstraints() {
        super();
    }

    /**
     * Creates constraints with every value given.
     */
    public FGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
            double weighty, Anchor anchor, Fill fill, int top, int left, int bottom, int right) {
        super();
        this.gridx = gridx;
        this.gridy = gridy;
        this.gridwidth = gridwidth;
        this.gridheight = gridheight;
        this.weightx = weightx;
        this.weighty = weighty;
        this.anchor = anchor;
        this.fill = fill;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Returns a copy whose inherited anchor, fill and insets carry the typed values of this
     * object. {@link java.awt.GridBagLayout#setConstraints} stores such a copy.
     */
    @Override
    public Object clone() {
        FGridBagConstraints copy = (FGridBagConstraints) super.clone();
        GridBagConstraints plain = copy;
        plain.anchor = (anchor != null ? anchor : Anchor.GB_CENTER).getValue();
        plain.fill = (fill != null ? fill : Fill.GB_NONE).getValue();
        plain.insets = new Insets(top, left, bottom, right);
        return copy;
    }
}
