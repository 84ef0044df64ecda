/*
 * Builds an operation editor whose component shows a custom title, icon, help text and action
 * button label.
 */
package com.telteno.fspmc.ui.av.operations;

import com.telteno.fsa.operation.OperationEditor;

import javax.swing.Icon;

final class CustomOperationEditor extends OperationEditor
{
    CustomOperationEditor(String title, String buttonName, String help, Icon icon)
    {
        // The cast assumes component was already set by createComponent before this body runs.
        CustomOperationEditorComponent comp = (CustomOperationEditorComponent) component;
        comp.setHelp(help);
        comp.setActionName(buttonName);
        comp.setTitle(title);
        comp.setIcon(icon);
    }

    @Override
    protected void createComponent()
    {
        component = new CustomOperationEditorComponent();
    }
}
