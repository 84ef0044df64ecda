/*
 * Describes the widget panel that a policy editor drives. Each button, the table and the
 * edit-table link have a fixed integer ID. Callers show, hide, enable, relabel or attach listeners
 * to these components by that ID. Other methods swap the restriction and value editors, set range
 * text and refresh the layout.
 */
package com.telteno.fspmc.ui.editor.policy;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface PolicyEditorComponent {
    int CLEAR_BUTTON_ID = 0;
    int FINAL_BUTTON_ID = 2;
    int ADD_BUTTON_ID = 3;
    int EDIT_BUTTON_ID = 4;
    int CLEAR_ROW_BUTTON_ID = 5;
    int CLEAR_TABLE_BUTTON_ID = 6;
    int TABLE_COMPONENT_ID = 7;
    int FORCE_BUTTON_ID = 10;
    int FORCE_ROW_BUTTON_ID = 11;
    int FORCE_TABLE_BUTTON_ID = 12;
    int SHOW_DOMAIN_VALUES_BUTTON_ID = 14;
    int IMPORT_BUTTON_ID = 16;
    int EXPORT_BUTTON_ID = 17;
    int EDIT_TABLE_LINK_ID = 18;

    <T extends JComponent> T getComponentById(int componentId, Class<T> tClass);
    void setComponentVisible(int componentId, boolean visible);
    /**
     * Takes one of the ID constants above, so each button can be toggled on its own;
     * setAllComponentsEnabled covers all of them at once.
     */
    void setComponentEnabled(int componentId, boolean enabled);
    void setComponentText(int componentId, String text);
    void setAllComponentsEnabled(boolean enabled);
    void addActionListener(int componentId, ActionListener actionListener);
    void removeActionListener(int componentId, ActionListener actionListener);

    /**
     *
     * @param initializeNumericRow indicates that the numeric row should be initialized. If it is false the numeric row is not shown.
     */
    void init(boolean initializeNumericRow);
    void setRestrictionEditor(JComponent restrictionEditor);
    void removeRestrictionEditor();
    void setValueEditor(JComponent valueEditor, boolean addWrapper);
    void setRange(String rangeText, String caption, boolean enabled);
    void setEditable(boolean editable);
    void setMinimumVisibleRowCount(int rows);
    void revalidateAndRepaint();
}
