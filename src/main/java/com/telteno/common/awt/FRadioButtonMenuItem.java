package com.telteno.common.awt;

import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * Radio button menu item of the console.
 */
public class FRadioButtonMenuItem extends JRadioButtonMenuItem {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an item with a text, an optional icon, its state and an action command.
     */
    public FRadioButtonMenuItem(String text, Icon icon, boolean selected, String actionCommand) {
        super(text, icon, selected);
        setActionCommand(actionCommand);
    }
}
