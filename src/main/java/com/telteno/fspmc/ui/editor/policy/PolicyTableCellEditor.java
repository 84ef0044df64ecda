/*
 * Edits one policy table cell with a value editor chosen by the column's MIB leaf type. When
 * editing starts, it resolves the leaf for the session's MIB version, builds a fresh value editor,
 * flags invalid values and disables the panel's edit button. Each value change re-checks the value
 * and updates the error mark. stopCellEditing writes the value through the table editor. On
 * success it ends editing, which re-enables the edit button and resets the row height. On failure
 * it keeps the editor open and asks for focus again on a later event.
 */
package com.telteno.fspmc.ui.editor.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

public class PolicyTableCellEditor extends FTableCellEditor implements ValueChangeListener {
    /**
     * Replaced each time getTableCellEditorComponent runs, and read by setValue,
     * getCellEditorValue and valueChanged, so those work only after editing has started.
     */
    protected ValueEditor valueEditor = null;

    /**
     * Set when editing starts and set back to null by cancelCellEditing, so null here means no
     * cell is being edited.
     */
    private MIBLeaf columnMibNode = null;
    private final TableEditor tableEditor;

    public PolicyTableCellEditor(TableEditor tableEditor) {
        this.tableEditor = tableEditor;
        minMouseClickCount = 2;
    }

    public void cancelCellEditing() {
        super.cancelCellEditing();
        tableEditor.getPolicyTableEditorComponent().setComponentEnabled(PolicyEditorComponent.EDIT_BUTTON_ID, true);
        FTable table = tableEditor.getTableComponent();
        // Setting the shared row height again drops any per-row height, which undoes the triple
        // height given to a multiline row.
        table.setRowHeight(table.getRowHeight());
        columnMibNode = null;
    }

    @Override public boolean stopCellEditing() {
        ItemsTable<PolicyTableRow> tableComponent = tableEditor.getTableComponent();
        String value = getCellEditorValue();
        // The view row is converted to a model row, and the view column to its MIB column index,
        // because sorting and moved columns make view positions differ from the model. A false
        // result leaves editing active.
        if (tableEditor.setValueAt(value, tableComponent.convertRowIndexToModel(row), getMibColumnIndex(column))) {
            // cancelCellEditing is also used on the success path, so the edit button, the row
            // height and the column node are reset in both cases.
            cancelCellEditing();
            return true;
        } else {
            // The timed task is needed to make sure that changing the edited value
            // of the table will not break the table editing. Calling requestFocus
            // here, while the editing state is being modified, will be neglected
            // (i.e. do nothing) by the table and the editor can not be restarted
            // after finishing this method. If you need to touch the table editing
            // state in any way, use the invokeLater to make sure that the state
            // is actually updated.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    requestFocus();
                }
            });
            return false;
        }
    }

    protected void setValue(JTable jTable, Object value, int row, int column) {
        String stringValue = (String)value;
        PolicyRestriction restriction = getRestriction();
        valueEditor.setValue(PolicyUtils.createSnmpVarForValueEditor(columnMibNode, stringValue, restriction), restriction);
    }

    public String getCellEditorValue() {
        SnmpVar value = valueEditor.getValue();
        // Null when the value editor holds no value.
        return value != null ? value.getValue() : null;
    }

    public Component getTableCellEditorComponent(JTable currentTable, Object value, boolean isSelected, int row, int column) {
        int mibVersion = tableEditor.getMibVersion();
        // Takes the table entry for the editing version and reads its child at the property's MIB
        // column index. For example, view column 1 mapped to MIB column 3 reads child 3, not child
        // 1.
        columnMibNode = (MIBLeaf) tableEditor.getTableMibNode().getEntry(mibVersion).getChildAt(getMibColumnIndex(column), mibVersion);
        // Only a null or String cell value in a column with a leaf gets a typed, validated editor.
        // Anything else gets an editor built from fixed arguments.
        if (columnMibNode != null && (value == null || value instanceof String)) {
            String stringValue = (String)value;
            valueEditor = ValueEditor.createValueEditor(columnMibNode.getType(), columnMibNode.hasMultilineRepresentation(), true, columnMibNode.getUseUnicode());
            valueEditor.setDefault(false);
            valueEditor.setEditable(true);
            // The error mark is set before the listener is attached, so an invalid starting value
            // is flagged at once.
            valueEditor.setError(!getColumnProperty(column).isValueValid(stringValue));
            valueEditor.addValueChangeListener(this);
            // A multiline column gets triple row height, for example 16 to 48 pixels. The
            // exception is a cell that already has a value and whose restriction is a
            // PolicyChoice.
            if (columnMibNode.hasMultilineRepresentation() && (stringValue == null || !(getRestriction() instanceof PolicyChoice))) {
                currentTable.setRowHeight(row, currentTable.getRowHeight() * 3);
            }
        } else {
            valueEditor = ValueEditor.createValueEditor(9, false, false, false);
        }
        setDelegate(valueEditor.getComponent());
        // Disabled for the length of the edit; cancelCellEditing enables it again.
        tableEditor.getPolicyTableEditorComponent().setComponentEnabled(PolicyEditorComponent.EDIT_BUTTON_ID, false);
        return super.getTableCellEditorComponent(currentTable, value, isSelected, row, column);
    }

    private int getMibColumnIndex(int column) {
        PolicyTableRowProperty property = (PolicyTableRowProperty)getColumnProperty(column);
        return property.getMibColumnIndex();
    }

    /** The property of the view column, which may stand elsewhere in the model after a move. */
    private ItemProperty<PolicyTableRow> getColumnProperty(int column) {
        ItemsTable<PolicyTableRow> tableComponent = tableEditor.getTableComponent();
        ItemPropertiesTableModel<PolicyTableRow> model = tableEditor.getModel();
        // Converts the view column to its model index before indexing into the property list.
        return model.getProperties().get(tableComponent.convertColumnIndexToModel(column));
    }

    protected void processKeyEvent(KeyEvent e) {
        // Enter is not handed to the inherited key handling while a multiline column is being
        // edited; every other key, and Enter in other columns, is.
        if (e.getKeyCode() != KeyEvent.VK_ENTER || columnMibNode == null || !columnMibNode.hasMultilineRepresentation())
            super.processKeyEvent(e);
    }

    public void valueChanged(ValueChangeEvent event) {
        // The event carries no column, so the column currently being edited is read from the
        // table.
        int column = tableEditor.getTableComponent().getEditingColumn();
        SnmpVar valueVar = valueEditor.getValue();
        Object value = valueVar != null ? valueVar.getValue() : null;
        valueEditor.setError(!getColumnProperty(column).isValueValid(value));
    }

    /**
     * Depends on columnMibNode, so it gives a meaningful restriction only while a cell is being
     * edited.
     */
    private PolicyRestriction getRestriction() {
        EditingSession session = tableEditor.getEditingSession();
        return session.getPolicies().getRestriction(columnMibNode, session.getMibVersion());
    }
}
