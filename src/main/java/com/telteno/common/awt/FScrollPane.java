/*
 * Scroll pane of the console whose three constructors hand straight to JScrollPane.
 */
package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the console.
 */
public class FScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public FScrollPane() {
        super();
    }

    public FScrollPane(Component view) {
        super(view);
    }

    /**
     * Policies are JScrollPane's VERTICAL_SCROLLBAR_* and HORIZONTAL_SCROLLBAR_* constants,
     * vertical first as in the superclass.
     */
    public FScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }
}
