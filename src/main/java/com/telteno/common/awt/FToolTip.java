package com.telteno.common.awt;

import javax.swing.JToolTip;

/**
 * Tool tip of the console.
 */
public class FToolTip extends JToolTip {

    private static final long serialVersionUID = 1L;

    public FToolTip() {
        super();
    }
}
