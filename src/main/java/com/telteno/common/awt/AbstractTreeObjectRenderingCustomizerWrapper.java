/*
 * Forwards each rendering question about a tree object to a wrapped tree customizer and returns
 * its answer unchanged. Subclasses override only the answers they alter and inherit the rest. The
 * wrapped customizer is fixed at construction and is the only state.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Passes every call on to a wrapped tree rendering customizer; subclasses override the calls
 * whose answers they change.
 */
public abstract class AbstractTreeObjectRenderingCustomizerWrapper implements TreeObjectRenderingCustomizer {

    /**
     * Final and checked for null in the constructor, so the forwarding methods can call it without
     * any check of their own.
     */
    private final TreeObjectRenderingCustomizer wrapped;

    protected AbstractTreeObjectRenderingCustomizerWrapper(TreeObjectRenderingCustomizer wrapped) {
        // A null is rejected here, when the wrapper is built, rather than on the first render
        // call.
        if (wrapped == null) {
            throw new NullPointerException("wrapped customizer");
        }
        this.wrapped = wrapped;
    }

    public int getObjectIconCount(Object obj) {
        return wrapped.getObjectIconCount(obj);
    }

    public Icon getObjectIcon(Object obj, int index, boolean expanded) {
        return wrapped.getObjectIcon(obj, index, expanded);
    }

    public String getObjectIconToolTipText(Object obj, int index) {
        return wrapped.getObjectIconToolTipText(obj, index);
    }

    public String getObjectToolTipText(Object obj) {
        return wrapped.getObjectToolTipText(obj);
    }

    public Font getObjectFont(Object obj) {
        return wrapped.getObjectFont(obj);
    }

    /**
     * Row, column, selection and focus are passed on as they are, so the wrapped customizer can
     * still choose selection colours.
     */
    public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
        return wrapped.getObjectForeground(obj, row, column, selected, hasFocus);
    }
}
