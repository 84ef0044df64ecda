package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSeparator;

/**
 * Separator line. By default it is drawn by the look and feel; given a color and a thickness it
 * is drawn as a plain line of that color and thickness.
 */
public class FSeparator extends JSeparator {

    private static final long serialVersionUID = 1L;

    private final Color lineColor;

    private final int thickness;

    /** Creates a horizontal separator. */
    public FSeparator() {
        this(true);
    }

    /**
     * Creates a look-and-feel separator.
     *
     * @param horizontal true for a horizontal line, false for a vertical one
     */
    public FSeparator(boolean horizontal) {
        super(horizontal ? HORIZONTAL : VERTICAL);
        this.lineColor = null;
        this.thickness = 0;
    }

    /**
     * Creates a plain line.
     *
     * @param horizontal true for a horizontal line, false for a vertical one
     * @param color the line color
     * @param thickness the line thickness in pixels
     */
    public FSeparator(boolean horizontal, Color color, int thickness) {
        super(horizontal ? HORIZONTAL : VERTICAL);
        this.lineColor = color;
        this.thickness = thickness;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (lineColor == null) {
            super.paintComponent(g);
            return;
        }
        g.setColor(lineColor);
        if (getOrientation() == HORIZONTAL) {
            g.fillRect(0, 0, getWidth(), Math.min(thickness, getHeight()));
        } else {
            g.fillRect(0, 0, Math.min(thickness, getWidth()), getHeight());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        if (lineColor == null || isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return getOrientation() == HORIZONTAL ? new Dimension(0, thickness) : new Dimension(thickness, 0);
    }
}
