package com.telteno.common.awt;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel of the console.
 */
public class FPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public FPanel() {
        super();
    }

    public FPanel(LayoutManager layout) {
        super(layout);
    }
}
