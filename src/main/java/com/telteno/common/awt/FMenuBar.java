package com.telteno.common.awt;

import javax.swing.JMenuBar;

/**
 * Menu bar of the console's main window.
 */
public class FMenuBar extends JMenuBar {

    private static final long serialVersionUID = 1L;

    public FMenuBar() {
        super();
    }
}
