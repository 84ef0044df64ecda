package com.telteno.common.awt.text;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * Document that hands every call to another document. Subclasses override the calls they want
 * to change, typically {@link #insertString} and {@link #remove}.
 */
public abstract class AbstractDocumentDecorator implements Document {

    private final Document delegate;

    protected AbstractDocumentDecorator(Document delegate) {
        this.delegate = delegate;
    }

    /** Returns the decorated document. */
    protected Document getDelegate() {
        return delegate;
    }

    public int getLength() {
        return delegate.getLength();
    }

    public void addDocumentListener(DocumentListener listener) {
        delegate.addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        delegate.removeDocumentListener(listener);
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        delegate.addUndoableEditListener(listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        delegate.removeUndoableEditListener(listener);
    }

    public Object getProperty(Object key) {
        return delegate.getProperty(key);
    }

    public void putProperty(Object key, Object value) {
        delegate.putProperty(key, value);
    }

    public void remove(int offs, int len) throws BadLocationException {
        delegate.remove(offs, len);
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        delegate.insertString(offset, str, a);
    }

    public String getText(int offset, int length) throws BadLocationException {
        return delegate.getText(offset, length);
    }

    public void getText(int offset, int length, Segment txt) throws BadLocationException {
        delegate.getText(offset, length, txt);
    }

    public Position getStartPosition() {
        return delegate.getStartPosition();
    }

    public Position getEndPosition() {
        return delegate.getEndPosition();
    }

    public Position createPosition(int offs) throws BadLocationException {
        return delegate.createPosition(offs);
    }

    public Element[] getRootElements() {
        return delegate.getRootElements();
    }

    public Element getDefaultRootElement() {
        return delegate.getDefaultRootElement();
    }

    public void render(Runnable r) {
        delegate.render(r);
    }
}
