package com.telteno.common.awt;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item of the console. Its action command names the command it stands for, and
 * {@link #fireActionPerformed(ActionEvent)} is public so that another item (a context menu
 * entry, a link) can forward a click to it.
 */
public class FMenuItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    public FMenuItem(String text) {
        super(text);
    }

    public FMenuItem(Action action) {
        super(action);
    }

    /**
     * Creates an item with a text and an action command.
     */
    public FMenuItem(String text, String actionCommand) {
        super(text);
        setActionCommand(actionCommand);
    }

    /**
     * Creates an item with a text, an icon (may be null) and an action command.
     */
    public FMenuItem(String text, Icon icon, String actionCommand) {
        super(text, icon);
        setActionCommand(actionCommand);
    }

    /**
     * Creates an item with a text, a mnemonic (0 for none), an icon (may be null) and an
     * action command.
     */
    public FMenuItem(String text, int mnemonic, Icon icon, String actionCommand) {
        super(text, icon);
        if (mnemonic != 0) {
            setMnemonic(mnemonic);
        }
        setActionCommand(actionCommand);
    }

    /**
     * Notifies this item's action listeners of the event.
     */
    @Override
    public void fireActionPerformed(ActionEvent event) {
        super.fireActionPerformed(event);
    }
}
