package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * The context menu of an FTable (see FTable.setTableOperations): copy and select all, plus what
 * subclasses add in initContextMenu. The menu is built once when the operations are set on the
 * table, updated by updateContextMenu each time before it shows, and shown on the popup trigger
 * or the context menu key.
 */
public class CommonTableOperations {

    private static final String SHOW_CONTEXT_MENU = "showContextMenu";

    /** The context menu; subclasses add their items to it in initContextMenu. */
    protected final FPopupMenu contextMenu = new FPopupMenu();

    private FTable table;

    private FMenuItem copyMenuItem;

    private FMenuItem selectAllMenuItem;

    private final MouseAdapter popupListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            showContextMenuOnTrigger(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showContextMenuOnTrigger(e);
        }
    };

    private final Action showContextMenuAction = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            final int row = Math.max(table.getSelectedRow(), 0);
            final Rectangle cell = table.getCellRect(row, 0, true);
            showContextMenu(cell.x, cell.y + cell.height);
        }
    };

    /**
     * Returns the table the operations are set on.
     */
    protected FTable getTableComponent() {
        return table;
    }

    /**
     * Adds the copy and select all items; subclasses call this first and then add theirs.
     */
    protected void initContextMenu() {
        copyMenuItem = new FMenuItem(ResourceUtils.getResourceString("copy"));
        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        copyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TransferHandler.getCopyAction().actionPerformed(
                    new ActionEvent(table, ActionEvent.ACTION_PERFORMED, (String) TransferHandler.getCopyAction()
                        .getValue(Action.NAME)));
            }
        });
        selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        selectAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        });
        contextMenu.add(copyMenuItem);
        contextMenu.add(selectAllMenuItem);
    }

    /**
     * Enables the items for the current rows and selection; subclasses call this first.
     */
    protected void updateContextMenu() {
        copyMenuItem.setEnabled(table.getSelectedRowCount() > 0);
        selectAllMenuItem.setEnabled(table.getRowCount() > 0);
    }

    /**
     * Sets the operations on the table: builds the menu and listens for its triggers.
     */
    void install(FTable table) {
        this.table = table;
        initContextMenu();
        table.addMouseListener(popupListener);
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0),
            SHOW_CONTEXT_MENU);
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10,
            InputEvent.SHIFT_DOWN_MASK), SHOW_CONTEXT_MENU);
        table.getActionMap().put(SHOW_CONTEXT_MENU, showContextMenuAction);
    }

    /**
     * Takes the operations off their table.
     */
    void uninstall() {
        if (table != null) {
            table.removeMouseListener(popupListener);
            table.getActionMap().remove(SHOW_CONTEXT_MENU);
        }
    }

    private void showContextMenuOnTrigger(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        final int row = table.rowAtPoint(e.getPoint());
        if (row >= 0 && !table.isRowSelected(row)) {
            final int column = table.columnAtPoint(e.getPoint());
            table.changeSelection(row, Math.max(column, 0), false, false);
        }
        showContextMenu(e.getX(), e.getY());
    }

    private void showContextMenu(int x, int y) {
        if (!table.isShowing()) {
            return;
        }
        updateContextMenu();
        contextMenu.show(table, x, y);
    }
}
