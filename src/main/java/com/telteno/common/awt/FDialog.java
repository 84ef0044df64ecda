package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Named dialog with an FRootPane. The owner may be any component; the dialog belongs to its
 * window. A closable dialog closes when the user clicks its close button or presses Esc, unless it
 * is a {@link Closable} that refuses; a dialog that is not closable leaves closing to its window
 * listeners.
 */
public class FDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final String CLOSE_ACTION_KEY = "FDialog.close";

    private final boolean closable;

    /**
     * A closable application-modal dialog without a title.
     */
    public FDialog(String name, Component owner) {
        this(name, owner, null, true, DEFAULT_MODALITY_TYPE);
    }

    /**
     * @param name the component name
     * @param owner a component in the window that owns the dialog, or null
     * @param closable whether the dialog closes itself when the user closes it
     */
    public FDialog(String name, Component owner, String title, boolean closable, ModalityType modalityType) {
        super(getWindowOf(owner), modalityType);
        this.closable = closable;
        setName(name);
        setTitle(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (FDialog.this.closable
                        && (!(FDialog.this instanceof Closable) || ((Closable) FDialog.this).canClose())) {
                    closeRequested();
                }
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION_KEY);
        getRootPane().getActionMap().put(CLOSE_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                requestClosing();
            }
        });
    }

    /**
     * @return the component if it is a window, otherwise the window that holds it, or null
     */
    static Window getWindowOf(Component component) {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    @Override
    protected JRootPane createRootPane() {
        FRootPane rootPane = new FRootPane();
        rootPane.setOpaque(true);
        return rootPane;
    }

    @Override
    public FRootPane getRootPane() {
        return (FRootPane) super.getRootPane();
    }

    /**
     * Closes the dialog as if the user had clicked its close button: the window listeners are told
     * and the dialog closes as described above.
     */
    public void requestClosing() {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Closes the dialog after the user asked to close it and it is not refused. Disposes the
     * dialog; subclasses close it their own way (as a cancel, for example).
     */
    protected void closeRequested() {
        dispose();
    }

    /**
     * Sets the button that Enter presses.
     */
    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }
}
