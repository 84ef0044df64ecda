package com.telteno.common.awt;

import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item of the console.
 */
public class FCheckBoxMenuItem extends JCheckBoxMenuItem {

    private static final long serialVersionUID = 1L;

    public FCheckBoxMenuItem(String text, boolean selected) {
        super(text, selected);
    }

    /**
     * Creates an unselected item with a mnemonic (0 for none) and an action command.
     */
    public FCheckBoxMenuItem(String text, int mnemonic, String actionCommand) {
        super(text);
        if (mnemonic != 0) {
            setMnemonic(mnemonic);
        }
        setActionCommand(actionCommand);
    }
}
