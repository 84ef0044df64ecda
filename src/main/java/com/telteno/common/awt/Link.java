package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A button that looks like a hyperlink: link-coloured text without a button frame, a hand cursor,
 * and the text underlined while the mouse is over it. Clicking it fires its action listeners.
 */
public class Link extends JButton {

    private static final long serialVersionUID = 1L;

    public Link() {
        this(null, null);
    }

    public Link(String text) {
        this(null, text);
    }

    public Link(Icon icon, String text) {
        super(text, icon);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalAlignment(SwingConstants.LEADING);
        setRolloverEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setForeground(new Color(Style.LINK_COLOR.getRGB()));
    }

    /**
     * Paints the link and, while the mouse is over an enabled link, a line under its text.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (isEnabled() && getModel().isRollover()) {
            UiUtils.paintTextUnderline(g, this, getText(), getIcon(), getVerticalAlignment(),
                    getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(),
                    getIconTextGap());
        }
    }
}
