package com.telteno.common.awt;

import javax.swing.JMenu;

/**
 * Menu of the console's menu bar.
 */
public class FMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    public FMenu(String text) {
        super(text);
    }
}
