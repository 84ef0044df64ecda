package com.telteno.common.awt;

import javax.swing.JPopupMenu;

/**
 * Context menu of the console.
 */
public class FPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    public FPopupMenu() {
        super();
    }
}
