/*
 * Editor whose only UI is one PolicyMigratorEditorComponent, created with the editor and returned
 * by every getComponent call.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.fspmc.ui.editor.AbstractEditor;

import javax.swing.JComponent;

public final class PolicyMigrator extends AbstractEditor {
    private final PolicyMigratorEditorComponent component = new PolicyMigratorEditorComponent();

    public JComponent getComponent() {
        return component;
    }
}
