package com.telteno.common.awt;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Text area of the console, with a cut/copy/paste context menu ({@link TextContextMenu}) that
 * can be switched off.
 */
public class FTextArea2 extends JTextArea {

    private static final long serialVersionUID = 1L;

    private boolean contextMenuEnabled;

    public FTextArea2() {
        this(null);
    }

    /**
     * @param document the document, or null for a plain one
     */
    public FTextArea2(Document document) {
        super(document);
        setContextMenuEnabled(true);
    }

    /**
     * @param document the document, or null for a plain one
     * @param name the component name
     */
    public FTextArea2(Document document, String name) {
        this(document);
        setName(name);
    }

    /** Tells whether the area shows its own cut/copy/paste context menu. */
    public boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }

    /** Switches the area's own cut/copy/paste context menu on or off. */
    public void setContextMenuEnabled(boolean enabled) {
        if (enabled == contextMenuEnabled) {
            return;
        }
        contextMenuEnabled = enabled;
        if (enabled) {
            addMouseListener(TextContextMenu.POPUP_LISTENER);
        } else {
            removeMouseListener(TextContextMenu.POPUP_LISTENER);
        }
    }
}
