package com.telteno.common.awt;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel of the console. In a scroll pane it scrolls by 16 pixels a unit and by the visible size a
 * block; subclasses may choose to track the viewport's width or height.
 */
public class FPanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;

    public FPanel() {
        super();
    }

    public FPanel(LayoutManager layout) {
        super(layout);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /** Fills a wider viewport, as a panel that is not Scrollable does. */
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    /** Fills a higher viewport, as a panel that is not Scrollable does. */
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
}
