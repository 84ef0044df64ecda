/*
 * Adapts GUIManagerPrv to the GUIManager handed to installation wizards, reporting its main window
 * as the main frame.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.fsa.ui.GUIManagerPrv;

import javax.swing.JFrame;

public final class LegacyGUIManager implements GUIManager {
    private final GUIManagerPrv guiManagerPrv;

    public LegacyGUIManager(GUIManagerPrv guiManagerPrv) {
        this.guiManagerPrv = guiManagerPrv;
    }

    public JFrame getMainFrame() {
        return guiManagerPrv.getMainWindow();
    }
}
