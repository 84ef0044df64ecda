package com.telteno.common.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * The console's list: besides a JList it fires an action when an item is double-clicked.
 */
public class FList<E> extends JList<E> {

    private static final long serialVersionUID = 1L;

    public FList() {
        super();
        init();
    }

    public FList(ListModel<E> model) {
        super(model);
        init();
    }

    public FList(E[] items) {
        super(items);
        init();
    }

    private void init() {
        // Ctrl+X and Ctrl+C go on to the window's menu (Cut, Copy), not to the list's own transfer.
        getInputMap().put(KeyStroke.getKeyStroke("ctrl X"), "none");
        getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "none");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) {
                    return;
                }
                final int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    fireActionPerformed(new ActionEvent(FList.this, ActionEvent.ACTION_PERFORMED, "activate",
                        e.getWhen(), e.getModifiersEx()));
                }
            }
        });
    }

    /**
     * Adds a listener told when an item is double-clicked.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    protected void fireActionPerformed(ActionEvent event) {
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }
}
