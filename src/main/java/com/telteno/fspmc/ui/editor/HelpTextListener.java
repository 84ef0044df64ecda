package com.telteno.fspmc.ui.editor;

import java.util.EventListener;

/**
 * Listener for help text changes.
 */
public interface HelpTextListener extends EventListener {
    /**
     * Help text has changed in the editor.
     */
    void helpTextChanged();
}
