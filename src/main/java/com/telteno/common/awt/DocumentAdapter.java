package com.telteno.common.awt;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that reports every kind of change (insert, remove, attribute change)
 * through the one method {@link #documentChanged(DocumentEvent)}.
 */
public abstract class DocumentAdapter implements DocumentListener {

    /** Called for every change of the document. */
    protected abstract void documentChanged(DocumentEvent e);

    public void insertUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    public void removeUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    public void changedUpdate(DocumentEvent e) {
        documentChanged(e);
    }
}
