package com.telteno.common.awt;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Push button of the console. A button with text is at least 75 pixels wide
 * so that the buttons of a dialog line up, unless it is set to take its natural size
 * ({@link #setFixedSize(boolean)}).
 */
public class FButton extends JButton {

    private static final long serialVersionUID = 1L;

    /** The smallest preferred width of a text button of fixed size. */
    private static final int FIXED_WIDTH = 75;

    private boolean fixedSize = true;

    public FButton() {
        super();
    }

    public FButton(String text) {
        super(text);
    }

    /**
     * Creates a button with a text and its mnemonic (0 for none).
     */
    public FButton(String text, char mnemonic) {
        super(text);
        if (mnemonic != 0) {
            setMnemonic(mnemonic);
        }
    }

    public FButton(Icon icon) {
        super(icon);
    }

    public FButton(String text, Icon icon) {
        super(text, icon);
    }

    public FButton(Action action) {
        super(action);
    }

    /**
     * Sets whether a text button keeps at least the standard width (true, the default) or takes
     * the width of its text (false).
     */
    public void setFixedSize(boolean fixedSize) {
        if (this.fixedSize != fixedSize) {
            this.fixedSize = fixedSize;
            revalidate();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (fixedSize && !isPreferredSizeSet() && getText() != null && getText().length() > 0
                && size.width < FIXED_WIDTH) {
            size = new Dimension(FIXED_WIDTH, size.height);
        }
        return size;
    }
}
