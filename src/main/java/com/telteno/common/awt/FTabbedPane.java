package com.telteno.common.awt;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the console. Besides the usual tab handling it finds tabs by position, gives the
 * title of the selected tab, and lets a mouse listener be attached to a single tab: the listener
 * gets the pane's mouse events that fall on that tab, in the pane's coordinates.
 */
public class FTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    /** Mouse listeners per tab, keyed by the tab's component so they follow inserts and removals. */
    private final Map<Component, List<MouseListener>> tabMouseListeners =
            new IdentityHashMap<Component, List<MouseListener>>();

    /** Creates a pane with the tabs at the top, wrapped into rows. */
    public FTabbedPane() {
        this(TOP, false);
    }

    /**
     * Creates a pane with the tabs at the given side, wrapped into rows.
     *
     * @param tabPlacement TOP, BOTTOM, LEFT or RIGHT
     */
    public FTabbedPane(int tabPlacement) {
        this(tabPlacement, false);
    }

    /**
     * Creates a pane with the tabs at the top.
     *
     * @param scrollTabs true to keep the tabs in one scrolling row, false to wrap them into rows
     */
    public FTabbedPane(boolean scrollTabs) {
        this(TOP, scrollTabs);
    }

    /**
     * @param tabPlacement TOP, BOTTOM, LEFT or RIGHT
     * @param scrollTabs true to keep the tabs in one scrolling row, false to wrap them into rows
     */
    public FTabbedPane(int tabPlacement, boolean scrollTabs) {
        super(tabPlacement, scrollTabs ? SCROLL_TAB_LAYOUT : WRAP_TAB_LAYOUT);
        addMouseListener(new TabMouseDispatcher());
    }

    /**
     * @param tabPlacement TOP, BOTTOM, LEFT or RIGHT
     * @param scrollTabs true to keep the tabs in one scrolling row, false to wrap them into rows
     * @param opaque whether the pane paints its own background
     */
    public FTabbedPane(int tabPlacement, boolean scrollTabs, boolean opaque) {
        this(tabPlacement, scrollTabs);
        setOpaque(opaque);
    }

    /** Returns the component of the tab at the index. */
    public Component getTabAt(int index) {
        return getComponentAt(index);
    }

    /** Returns the title of the selected tab, or null when no tab is selected. */
    public String getSelectedTabName() {
        int index = getSelectedIndex();
        return index >= 0 ? getTitleAt(index) : null;
    }

    /** Inserts a tab with the title and component at the index. */
    public void insertTabAt(String title, Component component, int index) {
        insertTab(title, null, component, null, index);
    }

    /** Returns the index of the tab at the point (pane coordinates), or -1 when none is there. */
    public int getTabIndexContaining(int x, int y) {
        return indexAtLocation(x, y);
    }

    /** Tells whether the point (pane coordinates) lies on a tab. */
    public boolean tabButtonsContain(int x, int y) {
        return indexAtLocation(x, y) != -1;
    }

    /**
     * Adds a listener for the mouse events on the tab at the index. It stays with that tab when
     * other tabs are inserted or removed, and goes when the tab is removed.
     */
    public void addTabMouseListener(int index, MouseListener listener) {
        Component component = getComponentAt(index);
        List<MouseListener> listeners = tabMouseListeners.get(component);
        if (listeners == null) {
            listeners = new ArrayList<MouseListener>(1);
            tabMouseListeners.put(component, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void removeTabAt(int index) {
        Component component = getComponentAt(index);
        super.removeTabAt(index);
        if (indexOfComponent(component) == -1) {
            tabMouseListeners.remove(component);
        }
    }

    /** Hands the pane's mouse events to the listeners of the tab under the pointer. */
    private final class TabMouseDispatcher implements MouseListener {

        private List<MouseListener> listenersAt(MouseEvent e) {
            int index = indexAtLocation(e.getX(), e.getY());
            if (index == -1) {
                return new ArrayList<MouseListener>(0);
            }
            List<MouseListener> listeners = tabMouseListeners.get(getComponentAt(index));
            return listeners == null ? new ArrayList<MouseListener>(0) : new ArrayList<MouseListener>(listeners);
        }

        public void mouseClicked(MouseEvent e) {
            for (MouseListener listener : listenersAt(e)) {
                listener.mouseClicked(e);
            }
        }

        public void mousePressed(MouseEvent e) {
            for (MouseListener listener : listenersAt(e)) {
                listener.mousePressed(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            for (MouseListener listener : listenersAt(e)) {
                listener.mouseReleased(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
            // Entering and leaving concern the whole pane, not a tab.
        }

        public void mouseExited(MouseEvent e) {
            // Entering and leaving concern the whole pane, not a tab.
        }
    }
}
