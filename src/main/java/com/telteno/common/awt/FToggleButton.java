package com.telteno.common.awt;

import javax.swing.JToggleButton;

/**
 * Two-state button of the console.
 */
public class FToggleButton extends JToggleButton {

    private static final long serialVersionUID = 1L;

    public FToggleButton() {
        super();
    }
}
