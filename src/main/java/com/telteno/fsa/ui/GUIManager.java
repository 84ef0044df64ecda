package com.telteno.fsa.ui;

import javax.swing.JFrame;

/**
 * The GUI manager as the older extension interface sees it: only the main window, to be used as
 * the parent of the extension's dialogs.
 */
public interface GUIManager {

    JFrame getMainFrame();
}
