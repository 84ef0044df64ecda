package com.telteno.common.awt;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Text area of the console, with a cut/copy/paste context menu ({@link TextContextMenu}) that
 * can be switched off.
 */
public class FTextArea2 extends JTextArea {

    private static final long serialVersionUID = 1L;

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
        return TextContextMenu.isPopupShown(this);
    }

    /** Switches the area's own cut/copy/paste context menu on or off. */
    public void setContextMenuEnabled(boolean enabled) {
        TextContextMenu.setPopupShown(this, enabled);
    }
}
