package com.telteno.common.awt;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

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
        if (underlined) {
            UiUtils.paintTextUnderline(g, this, getText(), isEnabled() ? getIcon() : getDisabledIcon(),
                    getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(),
                    getHorizontalTextPosition(), getIconTextGap());
        }
    }
}
