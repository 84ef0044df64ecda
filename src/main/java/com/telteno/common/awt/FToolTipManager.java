package com.telteno.common.awt;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Entry point for registering components whose tool tips the console shows. Registration is
 * handed to Swing's shared {@link ToolTipManager}.
 */
public final class FToolTipManager {

    private static final FToolTipManager INSTANCE = new FToolTipManager();

    private FToolTipManager() {
    }

    /** Returns the one manager of the application. */
    public static FToolTipManager sharedInstance() {
        return INSTANCE;
    }

    /** Makes the component show its tool tips. */
    public void registerComponent(JComponent component) {
        ToolTipManager.sharedInstance().registerComponent(component);
    }
}
