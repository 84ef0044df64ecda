package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Split pane of the console. A proportional divider location set before the pane has a size is
 * applied when the pane is first laid out.
 */
public class FSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    /** The proportional location waiting for the first layout, or -1. */
    private double pendingProportionalLocation = -1;

    public FSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
    }

    public FSplitPane(int orientation, boolean continuousLayout, Component leftComponent,
            Component rightComponent) {
        super(orientation, continuousLayout, leftComponent, rightComponent);
    }

    @Override
    public void setDividerLocation(double proportionalLocation) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingProportionalLocation = proportionalLocation;
        } else {
            super.setDividerLocation(proportionalLocation);
        }
    }

    @Override
    public void doLayout() {
        if (pendingProportionalLocation >= 0 && getWidth() > 0 && getHeight() > 0) {
            super.setDividerLocation(pendingProportionalLocation);
            pendingProportionalLocation = -1;
        }
        super.doLayout();
    }
}
