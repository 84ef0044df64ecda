package com.telteno.common.awt;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Check box of the console. It can be dimmed: drawn faded while it stays enabled, to show that
 * its state is inherited or a default rather than set here; a click undims it.
 */
public class FCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /** Opacity of a dimmed check box. */
    private static final float DIMMED_ALPHA = 0.5f;

    private boolean dimmed;

    public FCheckBox() {
        super();
    }

    public FCheckBox(String text) {
        super(text);
    }

    public FCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    /**
     * Creates a check box with every property given.
     *
     * @param text the label, may be null
     * @param icon the icon, or null for the look-and-feel box
     * @param selected the initial state
     * @param opaque whether the box paints its own background
     * @param name the component name
     */
    public FCheckBox(String text, Icon icon, boolean selected, boolean opaque, String name) {
        super(text, icon, selected);
        setOpaque(opaque);
        setName(name);
    }

    /** Tells whether the check box is drawn faded. */
    public boolean isDimmed() {
        return dimmed;
    }

    /** Draws the check box faded or normally; it stays enabled either way. */
    public void setDimmed(boolean dimmed) {
        if (this.dimmed != dimmed) {
            this.dimmed = dimmed;
            repaint();
        }
    }

    /** A click sets the state here, so the check box is no longer dimmed when its listeners run. */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
        setDimmed(false);
        super.fireActionPerformed(event);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!dimmed) {
            super.paintComponent(g);
            return;
        }
        Graphics2D faded = (Graphics2D) g.create();
        try {
            faded.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, DIMMED_ALPHA));
            super.paintComponent(faded);
        } finally {
            faded.dispose();
        }
    }
}
