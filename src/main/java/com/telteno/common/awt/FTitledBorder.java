package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Titled border with extra space inside it and a choice of looks ({@link Renderers}). Without a
 * renderer it has the look and feel's titled-border line.
 */
public class FTitledBorder extends TitledBorder {

    private static final long serialVersionUID = 1L;

    /** The looks a titled border can have. */
    public enum Renderers {
        /** A line right of the title, across the top only. */
        STYLISH_RENDERER,
        /** A frame with rounded corners, the title on its top edge. */
        ROUND_CORNERED_RENDERER,
        /** The title above a line that underlines it. */
        UNDERLINE_RENDERER;

        Border createLine() {
            Color color = UIManager.getColor("controlShadow");
            if (color == null) {
                color = Color.GRAY;
            }
            switch (this) {
                case ROUND_CORNERED_RENDERER:
                    return BorderFactory.createLineBorder(color, 1, true);
                default:
                    return BorderFactory.createMatteBorder(1, 0, 0, 0, color);
            }
        }

        int titlePosition() {
            return this == UNDERLINE_RENDERER ? ABOVE_TOP : TOP;
        }
    }

    private final Insets padding;

    public FTitledBorder(String title) {
        this(title, new Insets(0, 0, 0, 0), null);
    }

    /**
     * @param title the title, or null for none
     * @param padding the space in pixels added on every side inside the border
     */
    public FTitledBorder(String title, int padding) {
        this(title, new Insets(padding, padding, padding, padding), null);
    }

    /**
     * @param title the title, or null for none
     * @param padding the space added inside the border
     */
    public FTitledBorder(String title, Insets padding) {
        this(title, padding, null);
    }

    public FTitledBorder(String title, Renderers renderer) {
        this(title, new Insets(0, 0, 0, 0), renderer);
    }

    /**
     * @param title the title, or null for none
     * @param padding the space added inside the border
     * @param renderer the look, or null for the look and feel's
     */
    public FTitledBorder(String title, Insets padding, Renderers renderer) {
        super(renderer == null ? null : renderer.createLine(), title, LEADING,
                renderer == null ? DEFAULT_POSITION : renderer.titlePosition());
        this.padding = (Insets) padding.clone();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        Insets result = super.getBorderInsets(c, insets);
        result.top += padding.top;
        result.left += padding.left;
        result.bottom += padding.bottom;
        result.right += padding.right;
        return result;
    }
}
