package com.telteno.common.awt;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Text field of the console. It has a cut/copy/paste context menu ({@link TextContextMenu}),
 * which can be switched off, and can be made with a maximum text length.
 */
public class FTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public FTextField() {
        this(null, null, 0);
    }

    public FTextField(int columns) {
        this(null, null, columns);
    }

    public FTextField(Document document) {
        this(document, null, 0);
    }

    /**
     * @param document the document, or null for a plain one
     * @param text the initial text, or null
     * @param columns the number of columns for the preferred width, 0 for the text's width
     */
    public FTextField(Document document, String text, int columns) {
        super(document, text, columns);
        setContextMenuEnabled(true);
    }

    /**
     * @param document the document, or null for a plain one
     * @param text the initial text, or null
     * @param columns the number of columns for the preferred width, 0 for the text's width
     * @param name the component name
     */
    public FTextField(Document document, String text, int columns, String name) {
        this(document, text, columns);
        setName(name);
    }

    /**
     * Creates a single-line field that takes at most maxLength characters.
     */
    public FTextField(int columns, int maxLength) {
        this(new FPlainDocument(maxLength, false), null, columns);
    }

    /**
     * Creates a single-line field that takes at most maxLength characters.
     */
    public FTextField(int columns, int maxLength, String name) {
        this(columns, maxLength);
        setName(name);
    }

    /** Tells whether the field shows its own cut/copy/paste context menu. */
    public boolean isContextMenuEnabled() {
        return TextContextMenu.isPopupShown(this);
    }

    /** Switches the field's own cut/copy/paste context menu on or off. */
    public void setContextMenuEnabled(boolean enabled) {
        TextContextMenu.setPopupShown(this, enabled);
    }
}
