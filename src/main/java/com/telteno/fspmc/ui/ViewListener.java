package com.telteno.fspmc.ui;

import java.util.EventListener;

/**
 * Listens to changes of the current view of the main window, as fired by the GUI manager.
 */
public interface ViewListener extends EventListener {

    /**
     * Called before the current view is replaced by another one.
     */
    void currentViewChanging();

    /**
     * Called after another view has become the current view.
     */
    void currentViewChanged();

    /**
     * Called after the item shown in the current view has changed.
     */
    void currentViewItemChanged();
}
