package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane of the console.
 */
public class FSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    /** Name of the bound property for the divider size (the same as {@link #DIVIDER_SIZE_PROPERTY}). */
    public static final String DIVIDER_SIZE_PROPERTY_NAME = DIVIDER_SIZE_PROPERTY;

    public FSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
    }

    public FSplitPane(int orientation, boolean continuousLayout, Component leftComponent,
            Component rightComponent) {
        super(orientation, continuousLayout, leftComponent, rightComponent);
    }
}
