package com.telteno.common.awt;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label of the console. Its text can be underlined, as links are.
 */
public class FLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private boolean underlined;

    public FLabel() {
        super();
    }

    public FLabel(String text) {
        super(text);
    }

    public FLabel(Icon icon) {
        super(icon);
    }

    /** A label with a component name. */
    public FLabel(String text, String name) {
        super(text);
        setName(name);
    }

    public FLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public FLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /** Sets whether a line is drawn under the text. */
    public void setUnderlined(boolean underlined) {
        if (this.underlined != underlined) {
            this.underlined = underlined;
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        String text = getText();
        if (!underlined || text == null || text.length() == 0) {
            return;
        }
        FontMetrics metrics = g.getFontMetrics(getFont());
        Insets insets = getInsets();
        Rectangle view = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();
        Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
        SwingUtilities.layoutCompoundLabel(this, metrics, text, icon, getVerticalAlignment(),
                getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), view, iconRect,
                textRect, getIconTextGap());
        int y = textRect.y + metrics.getAscent() + 1;
        g.setColor(getForeground());
        g.drawLine(textRect.x, y, textRect.x + textRect.width - 1, y);
    }
}
