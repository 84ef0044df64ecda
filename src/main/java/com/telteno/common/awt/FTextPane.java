package com.telteno.common.awt;

import javax.swing.JTextPane;

/**
 * Styled text pane of the console.
 */
public class FTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    public FTextPane() {
        super();
    }
}
