package com.telteno.common.awt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.View;

/**
 * A label whose text wraps at word boundaries onto several lines. It asks for the width of its
 * longest line, but no more than its preferred width, and for the height the text needs when
 * wrapped at that width (or at its current width, once it has been laid out).
 * <p>
 * The widths are given either in pixels or as fractions of the screen width.
 */
public class MultiLineLabel extends JTextArea {

    private static final long serialVersionUID = 1L;

    /** Widths, as fractions of the screen width, of a label created without widths. */
    private static final double DEFAULT_PREFERRED_WIDTH = 0.35;
    private static final double DEFAULT_MAXIMUM_WIDTH = 0.5;

    /** Screen width assumed where there is no screen. */
    private static final int HEADLESS_SCREEN_WIDTH = 1024;

    private final int preferredWidth;
    private final int maximumWidth;

    /** Whether the label has been given a text; no initializer, as the super constructor sets it. */
    private boolean textSet;

    public MultiLineLabel(String text) {
        this(text, DEFAULT_PREFERRED_WIDTH, DEFAULT_MAXIMUM_WIDTH);
    }

    /**
     * An empty label with widths as fractions of the screen width.
     */
    public MultiLineLabel(double preferredWidthFraction, double maximumWidthFraction) {
        this(null, preferredWidthFraction, maximumWidthFraction);
    }

    /**
     * @param preferredWidthFraction the width to wrap at, as a fraction of the screen width
     * @param maximumWidthFraction the largest width, as a fraction of the screen width
     */
    public MultiLineLabel(String text, double preferredWidthFraction, double maximumWidthFraction) {
        this(text, toPixels(preferredWidthFraction), toPixels(maximumWidthFraction));
    }

    public MultiLineLabel(String text, double preferredWidthFraction, double maximumWidthFraction,
            String name) {
        this(text, preferredWidthFraction, maximumWidthFraction);
        setName(name);
    }

    /**
     * @param preferredWidth the width in pixels to wrap at
     * @param maximumWidth the largest width in pixels; 0 or less, or Integer.MAX_VALUE, for no limit
     */
    public MultiLineLabel(String text, int preferredWidth, int maximumWidth) {
        super(text);
        this.preferredWidth = preferredWidth;
        this.maximumWidth = maximumWidth > 0 ? maximumWidth : Integer.MAX_VALUE;
    }

    public MultiLineLabel(String text, int preferredWidth, int maximumWidth, String name) {
        this(text, preferredWidth, maximumWidth);
        setName(name);
    }

    private static int toPixels(double screenWidthFraction) {
        int screenWidth = GraphicsEnvironment.isHeadless() ? HEADLESS_SCREEN_WIDTH
                : Toolkit.getDefaultToolkit().getScreenSize().width;
        return (int) Math.round(screenWidth * screenWidthFraction);
    }

    /**
     * Gives the text area the look of a label again after every look and feel change.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }

    @Override
    public void setText(String text) {
        textSet = true;
        super.setText(text);
    }

    /**
     * Returns the text, or null while the label has been given none.
     */
    @Override
    public String getText() {
        return textSet ? super.getText() : null;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        int width = Math.min(getLongestLineWidth() + insets.left + insets.right, preferredWidth);
        width = Math.min(width, maximumWidth);
        int wrapWidth = getWidth() > 0 ? getWidth() : width;
        return new Dimension(width, getHeightForWidth(wrapWidth));
    }

    @Override
    public Dimension getMaximumSize() {
        if (isMaximumSizeSet()) {
            return super.getMaximumSize();
        }
        return new Dimension(maximumWidth, Integer.MAX_VALUE);
    }

    /**
     * The width of the widest line of the text as it would be shown without wrapping, plus one
     * pixel for the caret.
     */
    private int getLongestLineWidth() {
        String text = getText();
        if (text == null || text.isEmpty() || getFont() == null) {
            return 0;
        }
        FontMetrics metrics = getFontMetrics(getFont());
        int longest = 0;
        for (String line : text.split("\n", -1)) {
            longest = Math.max(longest, metrics.stringWidth(line));
        }
        return longest + 1;
    }

    private int getHeightForWidth(int width) {
        Insets insets = getInsets();
        View root = getUI().getRootView(this);
        root.setSize(Math.max(1, width - insets.left - insets.right), Integer.MAX_VALUE);
        float height = root.getPreferredSpan(View.Y_AXIS);
        return (int) Math.ceil(height) + insets.top + insets.bottom;
    }
}
