package com.telteno.common.awt.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Table cell editor that edits with a delegate component (a text field, check box, combo box or
 * any other component a subclass handles). Editing starts after minMouseClickCount clicks, or on a
 * key that isCellEditable(KeyEvent) accepts; Enter in the delegate stops editing and Escape
 * cancels it (see processKeyEvent).
 */
public class FTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    /** The component that edits the value. */
    protected JComponent delegate;

    /** How many clicks start editing. */
    protected int minMouseClickCount = 1;

    /** The view row of the cell being edited. */
    protected int row = -1;

    /** The view column of the cell being edited. */
    protected int column = -1;

    private final KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            processKeyEvent(e);
        }
    };

    /**
     * An editor whose delegate is set later with setDelegate.
     */
    public FTableCellEditor() {
    }

    public FTableCellEditor(JComponent delegate) {
        setDelegate(delegate);
    }

    /**
     * Sets the component that edits the value; Enter and Escape pressed in it or in any of its
     * children end the editing.
     */
    public void setDelegate(JComponent delegate) {
        if (this.delegate != null) {
            removeKeyListener(this.delegate);
        }
        this.delegate = delegate;
        if (delegate != null) {
            addKeyListener(delegate);
        }
    }

    public JComponent getDelegate() {
        return delegate;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                 int column) {
        this.row = row;
        this.column = column;
        setValue(table, value, row, column);
        return delegate;
    }

    /**
     * Puts the value into the delegate: the text of a text component, the state of a button, the
     * selected item of a combo box.
     */
    protected void setValue(JTable table, Object value, int row, int column) {
        if (delegate instanceof JTextComponent) {
            ((JTextComponent) delegate).setText(value == null ? "" : value.toString());
        } else if (delegate instanceof AbstractButton) {
            ((AbstractButton) delegate).setSelected(Boolean.TRUE.equals(value));
        } else if (delegate instanceof JComboBox) {
            ((JComboBox<?>) delegate).setSelectedItem(value);
        }
    }

    /**
     * Returns the value in the delegate: the text of a text component, the state of a button as a
     * Boolean, the selected item of a combo box, otherwise null.
     */
    public Object getCellEditorValue() {
        if (delegate instanceof JTextComponent) {
            return ((JTextComponent) delegate).getText();
        } else if (delegate instanceof AbstractButton) {
            return Boolean.valueOf(((AbstractButton) delegate).isSelected());
        } else if (delegate instanceof JComboBox) {
            return ((JComboBox<?>) delegate).getSelectedItem();
        }
        return null;
    }

    /**
     * A mouse event starts editing after minMouseClickCount clicks, a key event when
     * isCellEditable(KeyEvent) accepts it.
     */
    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            return ((MouseEvent) event).getClickCount() >= minMouseClickCount;
        }
        if (event instanceof KeyEvent) {
            return isCellEditable((KeyEvent) event);
        }
        return true;
    }

    /**
     * Tells whether the key typed in the table starts editing; every key does here.
     */
    protected boolean isCellEditable(KeyEvent event) {
        return true;
    }

    /**
     * Handles a key pressed in the delegate: Enter stops editing, Escape cancels it.
     */
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() != KeyEvent.KEY_PRESSED || e.isConsumed() || isInOpenComboBox(e.getSource())) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            e.consume();
            stopCellEditing();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            e.consume();
            cancelCellEditing();
        }
    }

    /**
     * An open combo box uses Enter and Escape to close its popup.
     */
    private static boolean isInOpenComboBox(Object source) {
        if (!(source instanceof Component)) {
            return false;
        }
        final Object comboBox = source instanceof JComboBox ? source
            : SwingUtilities.getAncestorOfClass(JComboBox.class, (Component) source);
        return comboBox != null && ((JComboBox<?>) comboBox).isPopupVisible();
    }

    /**
     * Gives the focus to the delegate, or to its first child that can take it.
     */
    public void requestFocus() {
        final Component target = findFocusable(delegate);
        if (target != null) {
            target.requestFocus();
        }
    }

    private static Component findFocusable(Component component) {
        if (component == null) {
            return null;
        }
        if (component.isFocusable() && component.isEnabled() && component.isVisible()
                && !(component instanceof Container && isPlainContainer((Container) component))) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final Component target = findFocusable(child);
                if (target != null && target.isEnabled() && target.isVisible()) {
                    return target;
                }
            }
        }
        return component.isFocusable() ? component : null;
    }

    /**
     * A container that only holds other components (a panel), as opposed to an input component.
     */
    private static boolean isPlainContainer(Container container) {
        return container.getComponentCount() > 0 && !(container instanceof JTextComponent)
            && !(container instanceof AbstractButton) && !(container instanceof JComboBox);
    }

    private void addKeyListener(Component component) {
        component.addKeyListener(keyListener);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                addKeyListener(child);
            }
        }
    }

    private void removeKeyListener(Component component) {
        component.removeKeyListener(keyListener);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                removeKeyListener(child);
            }
        }
    }
}
