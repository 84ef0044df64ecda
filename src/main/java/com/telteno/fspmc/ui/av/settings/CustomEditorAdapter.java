/*
 * Loads an Editor bean by class name through the extension manager and lets it act as a setting
 * editor, forwarding each abstract operation to it. The editor starts lazily on the first update,
 * which also places its component inside a transparent grid panel. Later updates restart it with a
 * fresh EditingSession built from the same oid. dispose stops it only if it was started.
 */
package com.telteno.fspmc.ui.av.settings;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspmc.ui.editor.HelpTextListener;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JComponent;

final class CustomEditorAdapter extends AbstractSettingEditor {

    private final Editor editor;
    private final FPanel panel = new FPanel(new GridLayout());

    CustomEditorAdapter(FspmcApi fspmc, int nestingLevel, MIBNode mibNode, String customEditorClassName, int minRows) {
        super(fspmc, nestingLevel, mibNode.getOid());
        panel.setOpaque(false);
        // The loaded bean is cast to Editor, so the class name must name an Editor implementation
        // or construction fails with a ClassCastException.
        editor = (Editor) fspmc.getExtensionManager().loadPrototypeBean(customEditorClassName);
        final Component component = editor.getComponent();
        if (component instanceof JComponent) {
            ((JComponent) component).setOpaque(false);
        }
        // A minRows of -1 sets no minimum row count, and the count is applied only when the
        // component is a PolicyEditorComponent.
        if (minRows != -1 && component instanceof PolicyEditorComponent) {
            ((PolicyEditorComponent) component).setMinimumVisibleRowCount(minRows);
        }
    }

    JComponent getComponent() {
        return panel;
    }

    Editor getEditor() {
        return editor;
    }

    public void update(EffectivePolicies effectivePolicies) {
        if (editor.isStarted()) {
            editor.restart(createEditingSession(effectivePolicies));
        } else {
            final EditingSession session = createEditingSession(effectivePolicies);
            editor.start(session);
            // The component is added only on the first start, so restarts reuse the same child and
            // the panel never holds duplicates.
            panel.add(editor.getComponent());
            UiUtils.revalidateAndRepaint(panel);
        }
    }

    void savePolicyBeingEdited() {
        editor.savePolicyBeingEdited();
    }

    private EditingSession createEditingSession(EffectivePolicies effectivePolicies) {
        return new EditingSession(fspmc, oid, effectivePolicies);
    }

    void requestFocus() {
        editor.requestFocus();
    }

    void clearAll() {
        editor.clearAll();
    }

    boolean hasFinalizableSettings() {
        return editor.hasFinalizableSettings();
    }

    String getHelpText() {
        return editor.getHelpText();
    }

    void addHelpTextListener(HelpTextListener htl) {
        editor.addHelpTextListener(htl);
    }

    public void dispose() {
        if (editor.isStarted()) {
            editor.stop(null);
        }
    }

}
