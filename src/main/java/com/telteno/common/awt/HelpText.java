package com.telteno.common.awt;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Read-only help text: wraps at word boundaries, uses the label font and the panel background,
 * and takes no keyboard focus.
 */
public class HelpText extends JTextArea {

    private static final long serialVersionUID = 1L;

    public HelpText() {
        this(null);
    }

    public HelpText(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    /** Takes the label font and panel background of the current look and feel. */
    @Override
    public void updateUI() {
        super.updateUI();
        setFont(UIManager.getFont("Label.font"));
        setBackground(UIManager.getColor("Panel.background"));
    }
}
