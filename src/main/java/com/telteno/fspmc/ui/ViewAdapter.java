package com.telteno.fspmc.ui;

/**
 * ViewListener whose methods do nothing, for listeners that want only some of the events.
 */
public abstract class ViewAdapter implements ViewListener {

    public void currentViewChanging() {
    }

    public void currentViewChanged() {
    }

    public void currentViewItemChanged() {
    }
}
