/*
 * Gives editors a shared lifecycle and help-text handling. An editor counts as started exactly
 * while it holds a non-null editing session: start stores the session, stop clears it, and restart
 * runs stop and then start with the same session. Help text comes from the session's MIB node.
 * Subclasses call fireHelpTextChanged to notify the registered listeners.
 */
package com.telteno.fspmc.ui.editor;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.fspmc.AbstractFspmcModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractEditor extends AbstractFspmcModule implements Editor {
    /**
     * Null until start is called and again after stop; isStarted and getHelpText both read this
     * field.
     */
    private EditingSession editingSession;

    public EditingSession getEditingSession() {
        return editingSession;
    }

    public void setEditingSession(EditingSession editingSession) {
        this.editingSession = editingSession;
    }

    /**
     * A copy-on-write list iterates over a snapshot, so a listener can add or remove itself inside
     * fireHelpTextChanged without disturbing the loop.
     */
    private final List<HelpTextListener> helpTextListeners = new CopyOnWriteArrayList<HelpTextListener>();

    public AbstractEditor() {
        this.editingSession = null;
    }

    public boolean isStarted() {
        return getEditingSession() != null;
    }

    public void start(EditingSession editingSession) {
        setEditingSession(editingSession);
    }

    public void stop(EditingSession newEditingSession) {
        setEditingSession(null);
    }

    public void restart(EditingSession editingSession) {
        stop(editingSession);
        start(editingSession);
    }

    public void savePolicyBeingEdited() {}

    public boolean requestFocus() {
        return getComponent().requestDefaultFocus();
    }

    /**
     * Yields null both when the editor is not started and when the session has no MIB node, so
     * callers must handle null.
     */
    public String getHelpText() {
        String helpText = null;
        EditingSession editingSession = getEditingSession();
        if (editingSession != null) {
            MIBNode mibNode = editingSession.getMibNode();
            if (mibNode != null) {
                helpText = mibNode.getHelpText();
            }
        }
        return helpText;
    }

    public void addHelpTextListener(HelpTextListener listener) {
        helpTextListeners.add(listener);
    }

    public void removeHelpTextListener(HelpTextListener listener) {
        helpTextListeners.remove(listener);
    }

    protected final void fireHelpTextChanged() {
        for (HelpTextListener listener : helpTextListeners)
            listener.helpTextChanged();
    }

    public void clearAll() {}

    public boolean hasFinalizableSettings() {
        return false;
    }
}
