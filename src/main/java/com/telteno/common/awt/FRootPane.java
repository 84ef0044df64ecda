package com.telteno.common.awt;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

/**
 * The root pane of FFrame and FDialog. It can show a window title bar component above the menu bar
 * and the content pane.
 */
public class FRootPane extends JRootPane {

    private static final long serialVersionUID = 1L;

    private JComponent windowTitleBar;

    /**
     * Sets the component shown as the window's title bar, across the top of the window. With null
     * the window has no title bar of its own: the component is removed and the look and feel draws
     * no window decoration either.
     */
    public void setWindowTitleBar(JComponent titleBar) {
        if (windowTitleBar != null) {
            getLayeredPane().remove(windowTitleBar);
        }
        windowTitleBar = titleBar;
        if (titleBar == null) {
            setWindowDecorationStyle(NONE);
        } else {
            getLayeredPane().add(titleBar, JLayeredPane.FRAME_CONTENT_LAYER);
        }
        revalidate();
        repaint();
    }

    @Override
    protected LayoutManager createRootLayout() {
        return new TitleBarRootLayout();
    }

    private int getTitleBarHeight() {
        return (windowTitleBar != null && windowTitleBar.isVisible())
                ? windowTitleBar.getPreferredSize().height : 0;
    }

    /** The standard root layout, with the title bar above the menu bar and content pane. */
    private final class TitleBarRootLayout extends RootLayout {

        private static final long serialVersionUID = 1L;

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return addTitleBar(super.preferredLayoutSize(parent));
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return addTitleBar(super.minimumLayoutSize(parent));
        }

        private Dimension addTitleBar(Dimension size) {
            if (getTitleBarHeight() > 0) {
                Insets insets = getInsets();
                size.height += getTitleBarHeight();
                size.width = Math.max(size.width,
                        windowTitleBar.getPreferredSize().width + insets.left + insets.right);
            }
            return size;
        }

        @Override
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            int titleBarHeight = getTitleBarHeight();
            if (titleBarHeight == 0) {
                return;
            }
            int width = layeredPane.getWidth();
            windowTitleBar.setBounds(0, 0, width, titleBarHeight);
            if (menuBar != null && menuBar.isVisible()) {
                menuBar.setLocation(menuBar.getX(), menuBar.getY() + titleBarHeight);
            }
            if (contentPane != null) {
                contentPane.setBounds(contentPane.getX(), contentPane.getY() + titleBarHeight,
                        contentPane.getWidth(), Math.max(0, contentPane.getHeight() - titleBarHeight));
            }
        }
    }
}
