package com.telteno.common.awt;

import javax.swing.JToolBar;

/**
 * Tool bar of the console's main window: fixed in place, with rollover buttons.
 */
public class FToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    public FToolBar() {
        super();
        setFloatable(false);
        setRollover(true);
    }
}
