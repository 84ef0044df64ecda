package com.telteno.common.awt;

import java.awt.BorderLayout;

/**
 * The strip along the bottom of the main window: a separator line above a content panel, which
 * holds the status bar.
 */
public class Footer extends FPanel {

    private static final long serialVersionUID = 1L;

    private final FPanel contentPanel = new FPanel(new BorderLayout());

    public Footer() {
        super(new BorderLayout());
        add(new FSeparator(), BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * @return the panel below the separator, where the footer's content goes
     */
    public FPanel getContentPanel() {
        return contentPanel;
    }
}
