package com.telteno.fspmc.ui;

import javax.swing.Action;

/**
 * Interface for Policy Manager actions.
 */
public interface CustomAction extends Action {

    /**
     * Interface fields are implicitly public static final. MENU, TOOLBAR and INSTALLATION are
     * distinct bits, so they can be combined, e.g. MENU | TOOLBAR = 3.
     */
    final String TARGETS_PROPERTY = "TARGETS";

    /**
     * Flag for custom action, which has to be put in menu.
     */
    public static final int MENU = 1;

    /**
     * Flag for custom action, which has to be put in toolbar.
     */
    public static final int TOOLBAR = 2;

    /**
     * Flag for custom action, which has to be put
     * in installation views.
     */
    public static final int INSTALLATION = 4;

    /**
     * Key for action text property, which will be the view name
     * of each Installation View item in the Installation View panel.
     */
    public static final String INSTALLATION_VIEW_NAME_PROPERTY = "InstallView.Name";
    public static final String TOOLTIP_PROPERTY = "Tooltip";

    /**
     * Method for updating custom action state.
     */
    void updateState();
}
