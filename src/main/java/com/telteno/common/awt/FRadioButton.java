/*
 * Radio button of the console, passing each constructor straight to JRadioButton.
 */
package com.telteno.common.awt;

import javax.swing.JRadioButton;

/**
 * Radio button of the console.
 */
public class FRadioButton extends JRadioButton {

    private static final long serialVersionUID = 1L;

    public FRadioButton() {
        super();
    }

    public FRadioButton(String text) {
        super(text);
    }

    /**
     * selected sets the initial state; grouping with other buttons needs a ButtonGroup.
     */
    public FRadioButton(String text, boolean selected) {
        super(text, selected);
    }
}
