/*
 * Passes both constructors straight to JPasswordField, adding no behavior.
 */
package com.telteno.common.awt;

import javax.swing.JPasswordField;

/**
 * Password field of the console.
 */
public class FPasswordField extends JPasswordField {

    private static final long serialVersionUID = 1L;

    public FPasswordField() {
        super();
    }

    /**
     * columns sets the preferred width, not a limit on input.
     */
    public FPasswordField(int columns) {
        super(columns);
    }
}
