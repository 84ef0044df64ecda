package com.telteno.fspmc.ui.av;

/**
 * An element of a GUI mode page (a setting editor, a link, a summary item) that the page refreshes
 * when the selection or the data change, and releases when the page goes away.
 */
public interface GuiModeItem {

    /**
     * Refreshes the item from the current selection and data.
     */
    void update();

    /**
     * Releases what the item holds (listeners, windows).
     */
    void dispose();
}
