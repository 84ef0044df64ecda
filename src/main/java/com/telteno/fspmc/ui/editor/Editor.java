package com.telteno.fspmc.ui.editor;

import javax.swing.JComponent;

/**
 * An editable view of one policy node, driven by an EditingSession through start, stop and
 * restart.
 */
public interface Editor {
    boolean isStarted();
    void start(EditingSession editingSession);
    void stop(EditingSession newEditingSession);
    void restart(EditingSession editingSession);
    void savePolicyBeingEdited();
    JComponent getComponent();
    boolean requestFocus();

    /**
     * Get the help text for the selected policy or null if help is not available for the selected MIB node.
     *
     * @return help text for the selected policy, or null if none.
     */
    String getHelpText();
    /**
     * Listeners are notified when the text returned by getHelpText changes.
     */
    void addHelpTextListener(HelpTextListener listener);
    void removeHelpTextListener(HelpTextListener listener);

    //#####################
    // Methods only editors with finalizable settings should implement.
    void clearAll();
    boolean hasFinalizableSettings();
}
