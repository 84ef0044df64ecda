package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane of the console.
 */
public class FSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    public FSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
    }

    public FSplitPane(int orientation, boolean continuousLayout, Component leftComponent,
            Component rightComponent) {
        super(orientation, continuousLayout, leftComponent, rightComponent);
    }
}
