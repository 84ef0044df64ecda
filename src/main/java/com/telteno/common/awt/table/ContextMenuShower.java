package com.telteno.common.awt.table;

import com.telteno.common.awt.FPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a context menu for a table header: set it with FTableHeader.setContextMenuShower, and
 * showContextMenu is called at the mouse position of each popup trigger on the header.
 */
public abstract class ContextMenuShower extends MouseAdapter {

    /** The header this shower is set on (null before). */
    protected FTableHeader header;

    /** The menu to fill and show. */
    protected final FPopupMenu contextMenu = new FPopupMenu();

    /**
     * Fills the context menu and shows it at the point of the header.
     */
    protected abstract void showContextMenu(int x, int y);

    @Override
    public void mousePressed(MouseEvent e) {
        showContextMenuOnTrigger(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showContextMenuOnTrigger(e);
    }

    private void showContextMenuOnTrigger(MouseEvent e) {
        if (e.isPopupTrigger() && header != null) {
            showContextMenu(e.getX(), e.getY());
        }
    }
}
