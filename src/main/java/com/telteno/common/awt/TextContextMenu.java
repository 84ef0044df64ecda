package com.telteno.common.awt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import com.telteno.common.util.ResourceUtils;

/**
 * The cut, copy, paste and select-all entries of a text component's context menu. They can be
 * put at the top of any popup menu and taken out again, and text fields of this package show
 * them as their own context menu.
 */
public final class TextContextMenu {

    /** Client property that marks the menu components added here. */
    private static final String ITEM_MARK = TextContextMenu.class.getName() + ".item";

    /**
     * Shows a menu with the text entries on the popup trigger over a text component. Text fields
     * of this package add it while their context menu is enabled.
     */
    static final MouseListener POPUP_LISTENER = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShow(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShow(e);
        }

        private void maybeShow(MouseEvent e) {
            if (e.isPopupTrigger() && e.getComponent() instanceof JTextComponent) {
                JTextComponent text = (JTextComponent) e.getComponent();
                if (!text.isEnabled()) {
                    return;
                }
                text.requestFocusInWindow();
                FPopupMenu menu = new FPopupMenu();
                addContextMenuItems(text, menu);
                menu.show(text, e.getX(), e.getY());
            }
        }
    };

    private TextContextMenu() {
    }

    /** Tells whether the text component shows the menu of {@link #POPUP_LISTENER}. */
    static boolean isPopupShown(JTextComponent text) {
        return Arrays.asList(text.getMouseListeners()).contains(POPUP_LISTENER);
    }

    /** Adds or removes {@link #POPUP_LISTENER} on the text component (never twice). */
    static void setPopupShown(JTextComponent text, boolean shown) {
        if (shown && !isPopupShown(text)) {
            text.addMouseListener(POPUP_LISTENER);
        } else if (!shown) {
            text.removeMouseListener(POPUP_LISTENER);
        }
    }

    /**
     * Puts the text entries for the component at the top of the menu, followed by a separator
     * when the menu has other entries. Each entry is enabled as the component's state allows.
     */
    public static void addContextMenuItems(final JTextComponent text, JPopupMenu menu) {
        boolean hasSelection = text.getSelectionStart() != text.getSelectionEnd();
        boolean editable = text.isEditable() && text.isEnabled();
        boolean copyable = !(text instanceof JPasswordField);

        FMenuItem cut = createItem(ResourceUtils.getResourceString("cut"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                text.cut();
            }
        });
        cut.setEnabled(editable && hasSelection && copyable);

        FMenuItem copy = createItem(ResourceUtils.getResourceString("copy"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                text.copy();
            }
        });
        copy.setEnabled(hasSelection && copyable);

        FMenuItem paste = createItem(ResourceUtils.getResourceString("paste"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                text.paste();
            }
        });
        paste.setEnabled(editable);

        FMenuItem selectAll = createItem(ResourceUtils.getResourceString("selectAll"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                text.requestFocusInWindow();
                text.selectAll();
            }
        });
        selectAll.setEnabled(text.getDocument().getLength() > 0);

        int index = 0;
        boolean hadOtherItems = menu.getComponentCount() > 0;
        menu.insert(cut, index++);
        menu.insert(copy, index++);
        menu.insert(paste, index++);
        menu.insert(selectAll, index++);
        if (hadOtherItems) {
            JPopupMenu.Separator separator = new JPopupMenu.Separator();
            separator.putClientProperty(ITEM_MARK, Boolean.TRUE);
            menu.insert(separator, index);
        }
    }

    /** Takes out of the menu every entry that {@link #addContextMenuItems} put there. */
    public static void removeContextMenuItems(JPopupMenu menu) {
        for (int i = menu.getComponentCount() - 1; i >= 0; i--) {
            Component component = menu.getComponent(i);
            if (component instanceof JComponent
                    && ((JComponent) component).getClientProperty(ITEM_MARK) != null) {
                menu.remove(i);
            }
        }
    }

    private static FMenuItem createItem(String text, ActionListener listener) {
        FMenuItem item = new FMenuItem(text);
        item.putClientProperty(ITEM_MARK, Boolean.TRUE);
        item.addActionListener(listener);
        return item;
    }
}
