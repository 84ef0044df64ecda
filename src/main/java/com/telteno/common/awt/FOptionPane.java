package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Shows message boxes and questions over a parent component, all with the same title. The answers
 * are the JOptionPane option constants. It may be used from any thread; a box asked for outside
 * the event dispatch thread is shown there and the caller waits for the answer.
 */
public class FOptionPane {

    private Component parentComponent;
    private String title;

    /**
     * @param parentComponent the component the boxes are shown over, or null for the screen
     * @param title the title of the boxes
     */
    public FOptionPane(Component parentComponent, String title) {
        this.parentComponent = parentComponent;
        this.title = title;
    }

    public void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoMessage(Object message) {
        showMessage(message, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showWarningMessage(Object message) {
        showMessage(message, JOptionPane.WARNING_MESSAGE);
    }

    public void showErrorMessage(Object message) {
        showMessage(message, JOptionPane.ERROR_MESSAGE);
    }

    private void showMessage(Object message, int messageType) {
        showOptionDialog(message, JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
    }

    /**
     * Asks a yes/no question.
     *
     * @return YES_OPTION, NO_OPTION or CLOSED_OPTION
     */
    public int askConfirmation(Object message) {
        return askConfirmation(message, JOptionPane.YES_NO_OPTION);
    }

    /**
     * @param optionType YES_NO_OPTION, YES_NO_CANCEL_OPTION or OK_CANCEL_OPTION
     * @return the option chosen, or CLOSED_OPTION
     */
    public int askConfirmation(Object message, int optionType) {
        return askConfirmation(message, optionType, JOptionPane.YES_OPTION);
    }

    /**
     * @param defaultOption the option of the button that has the focus at first
     * @return the option chosen, or CLOSED_OPTION
     */
    public int askConfirmation(Object message, int optionType, int defaultOption) {
        return askWithDefault(message, optionType, JOptionPane.QUESTION_MESSAGE, defaultOption);
    }

    /**
     * @return whether the user answered yes to the question
     */
    public boolean userConfirmed(Object message) {
        return userConfirmed(message, JOptionPane.YES_OPTION);
    }

    /**
     * @param defaultOption YES_OPTION or NO_OPTION, the button that has the focus at first
     */
    public boolean userConfirmed(Object message, int defaultOption) {
        return userConfirmed(message, defaultOption, JOptionPane.QUESTION_MESSAGE);
    }

    public boolean userConfirmed(Object message, int defaultOption, int messageType) {
        return askWithDefault(message, JOptionPane.YES_NO_OPTION, messageType, defaultOption)
                == JOptionPane.YES_OPTION;
    }

    /**
     * Shows a box with the option type's standard buttons, the button of the default option
     * having the focus.
     */
    private int askWithDefault(Object message, int optionType, int messageType, int defaultOption) {
        int[] answers = getAnswers(optionType);
        if (answers[0] == defaultOption) {
            return showOptionDialog(message, optionType, messageType, null, null, null);
        }
        Object[] buttons = new Object[answers.length];
        Object initialValue = null;
        for (int i = 0; i < answers.length; i++) {
            buttons[i] = getButtonText(answers[i], optionType);
            if (answers[i] == defaultOption) {
                initialValue = buttons[i];
            }
        }
        int index = showOptionDialog(message, optionType, messageType, null, buttons, initialValue);
        return index < 0 ? JOptionPane.CLOSED_OPTION : answers[index];
    }

    private static int[] getAnswers(int optionType) {
        switch (optionType) {
            case JOptionPane.YES_NO_OPTION:
                return new int[] {JOptionPane.YES_OPTION, JOptionPane.NO_OPTION};
            case JOptionPane.YES_NO_CANCEL_OPTION:
                return new int[] {JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION};
            case JOptionPane.OK_CANCEL_OPTION:
                return new int[] {JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION};
            default:
                return new int[] {JOptionPane.OK_OPTION};
        }
    }

    private String getButtonText(int answer, int optionType) {
        Locale locale = parentComponent != null ? parentComponent.getLocale() : Locale.getDefault();
        switch (answer) {
            case JOptionPane.YES_OPTION:
                // YES_OPTION and OK_OPTION are both 0.
                return UIManager.getString(optionType == JOptionPane.YES_NO_OPTION
                        || optionType == JOptionPane.YES_NO_CANCEL_OPTION
                        ? "OptionPane.yesButtonText" : "OptionPane.okButtonText", locale);
            case JOptionPane.NO_OPTION:
                return UIManager.getString("OptionPane.noButtonText", locale);
            default:
                return UIManager.getString("OptionPane.cancelButtonText", locale);
        }
    }

    /**
     * Shows a box like JOptionPane.showOptionDialog, closable with its close button.
     *
     * @param options the button values, or null for the option type's standard buttons
     * @return the index of the chosen option in options, or with standard buttons the option
     *         chosen; CLOSED_OPTION when the box was closed without a choice
     */
    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue) {
        return showOptionDialog(message, optionType, messageType, icon, options, initialValue,
                !SwingUtilities.isEventDispatchThread());
    }

    /**
     * @param inSeparateThread true when called from a thread other than the event dispatch
     *            thread: the box is then shown on the event dispatch thread and the caller waits
     */
    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, boolean inSeparateThread) {
        return showOptionDialog(message, optionType, messageType, icon, options, initialValue,
                inSeparateThread, true);
    }

    /**
     * @param closable whether the box's close button and Esc close it without a choice
     */
    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, boolean inSeparateThread, boolean closable) {
        return showOptionDialog(message, optionType, messageType, icon, options, initialValue,
                inSeparateThread, closable, null);
    }

    /**
     * @param createdDialog when not null, its first element receives the box's window before it is
     *            shown, so that another thread can close it
     */
    public int showOptionDialog(final Object message, final int optionType, final int messageType,
            final Icon icon, final Object[] options, final Object initialValue, boolean inSeparateThread,
            final boolean closable, final Dialog[] createdDialog) {
        if (inSeparateThread && !SwingUtilities.isEventDispatchThread()) {
            return EventQueueUtilities.getValueFromEdt(new Callable<Integer>() {
                public Integer call() {
                    return Integer.valueOf(show(message, optionType, messageType, icon, options,
                            initialValue, closable, createdDialog));
                }
            }).intValue();
        }
        return show(message, optionType, messageType, icon, options, initialValue, closable, createdDialog);
    }

    private int show(Object message, int optionType, int messageType, Icon icon, Object[] options,
            Object initialValue, boolean closable, Dialog[] createdDialog) {
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
        Window owner = FDialog.getWindowOf(parentComponent);
        if (owner == null) {
            owner = JOptionPane.getRootFrame();
        }
        final JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setContentPane(pane);
        dialog.setResizable(false);
        if (closable) {
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        } else {
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
        }
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    dialog.dispose();
                }
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                pane.selectInitialValue();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parentComponent);
        if (createdDialog != null && createdDialog.length > 0) {
            createdDialog[0] = dialog;
        }
        dialog.setVisible(true);
        return toAnswer(pane.getValue(), options);
    }

    private static int toAnswer(Object value, Object[] options) {
        if (value == null || value == JOptionPane.UNINITIALIZED_VALUE) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (options == null) {
            return value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }
}
