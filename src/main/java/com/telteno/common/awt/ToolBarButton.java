package com.telteno.common.awt;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Tool bar button made from an action. It shows the action's icon (its text only when it has no
 * icon), its short description as tool tip, and never takes the keyboard focus.
 */
public class ToolBarButton extends JButton {

    private static final long serialVersionUID = 1L;

    public ToolBarButton(Action action) {
        super(action);
        setHideActionText(getIcon() != null);
        setFocusable(false);
        setRolloverEnabled(true);
    }
}
