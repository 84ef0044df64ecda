/*
 * Edits one cell of a policy table through a ValueEditor chosen for the column's MIB leaf type.
 * When editing starts, getTableCellEditorComponent builds the editor, sets its error state,
 * registers this object for value changes and may make the row taller. It also disables component
 * 4 of the table editor. stopCellEditing writes the value back through TableEditor.setValueAt, and
 * only if that succeeds does it call cancelCellEditing. cancelCellEditing re-enables component 4
 * and resets row heights. columnMibNode and valueEditor are shared state set at edit start and
 * read by the other methods.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.FTableCellEditor;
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

    protected ValueEditor valueEditor = null;

    private MIBLeaf columnMibNode = null;

    private final TableEditor tableEditor;

    public PolicyTableCellEditor(final TableEditor tableEditor) {
        this.tableEditor = tableEditor;
        // Sets the click-count threshold inherited from FTableCellEditor to 2.
        this.minMouseClickCount = 2;
    }

    public void cancelCellEditing() {
        super.cancelCellEditing();

        // Editing ends -> enable component 4 again
        this.tableEditor.component.setComponentEnabled(4,
                true);

        final FTable table = this.tableEditor.getTableComponent();
        // JTable.setRowHeight(int) drops all per-row heights, which undoes the tripled height
        // given to a multi-line row when editing started.
        table.setRowHeight(table.getRowHeight());
    }

    public boolean stopCellEditing() {
        final PolicyTableModel model = this.tableEditor.getModel();
        // The model's view row and column are turned into the real row and leaf index before the
        // value is written, because TableEditor.setValueAt works on leaf indexes.
        final int ritableRowIndex = model.getRealRowIndex(this.row);
        final int ritableFieldIndex = model
                .getLeafIndexForColumn(this.column);
        final SnmpVar valueVar = this.valueEditor.getValue();

        final String valueStr = ((valueVar != null) ? valueVar.getValue()
                : null);

        if (this.tableEditor.setValueAt(valueStr, ritableRowIndex,
                ritableFieldIndex)) {
            // On success the cleanup in cancelCellEditing ends the edit, which re-enables
            // component 4 and restores row heights.
            this.cancelCellEditing();
            return true;
        } else {
            // A rejected value keeps the editor open, and focus is requested again after the
            // current event is handled so the user can correct it.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    PolicyTableCellEditor.this.requestFocus();
                }
            });

            return false;
        }
    }

    protected void setValue(JTable jTable, Object value, int row, int column) {
        // Builds the SnmpVar from the column's MIB leaf and the column's current policy
        // restriction, and passes the same restriction to the editor. The value is cast to String.
        this.valueEditor.setValue(PolicyUtils
                .createSnmpVarForValueEditor(this.columnMibNode,
                        (String) value, this.getColumnRestriction()),
                this.getColumnRestriction());
    }

    public Object getCellEditorValue() {
        return this.valueEditor.getValue();
    }

    public Component getTableCellEditorComponent(JTable currentTable,
                                                 Object value, boolean isSelected, int row, int column) {

        final int mibVersion = this.tableEditor.getMibVersion();
        // Resolves the cell's MIB leaf by going from the view column to the leaf index and then to
        // that child of the table entry, all for the table editor's MIB version.
        this.columnMibNode = (MIBLeaf) this.tableEditor.tableMibNode
                .getEntry(mibVersion).getChildAt(
                        this.tableEditor.getModel().getLeafIndexForColumn(
                                column), mibVersion);

        // A missing leaf or a value that is neither null nor a String gets a fallback editor built
        // from fixed arguments, with no listener and no validation.
        if ((this.columnMibNode == null)
                || !(value == null || value instanceof String)) {
            this.valueEditor = ValueEditor.createValueEditor(
                    9, false, false, false);
        } else {

            final String stringValue = (String) value;

            this.valueEditor = ValueEditor.createValueEditor(this.columnMibNode
                    .getType(), this.columnMibNode
                    .hasMultilineRepresentation(), true, this.columnMibNode
                    .getUseUnicode());

            // Initialize the value editor
            this.valueEditor.setDefault(false);
            this.valueEditor.setEditable(true);
            // The initial error flag comes from the model's String overload of isValueValidAt,
            // which checks the value against the column restriction.
            this.valueEditor.setError(!this.tableEditor.getModel()
                    .isValueValidAt(column, stringValue));

            // Add value changed listener for 'this' editor
            this.valueEditor.addValueChangeListener(this);

            // Check if we need to re-adjust row's height
            if (this.columnMibNode.hasMultilineRepresentation()
                    && ((stringValue == null) || !(this
                            .getColumnRestriction() instanceof PolicyChoice))) {
                currentTable
                        .setRowHeight(row, currentTable.getRowHeight() * 3);
            }
        }

        this.setDelegate(this.valueEditor.getComponent());

        // Disable component 4 since value editing starts
        this.tableEditor.component.setComponentEnabled(4,
                false);

        return super.getTableCellEditorComponent(currentTable, value,
                isSelected, row, column);
    }

    private PolicyRestriction getColumnRestriction() {
        final EditingSession session = this.tableEditor.getEditingSession();
        return session.getPolicies().getRestriction(this.columnMibNode,
                session.getMibVersion());
    }

    protected void processKeyEvent(KeyEvent e) {
        // Enter is swallowed for multi-line columns so it does not reach the superclass; every
        // other key, and Enter in other columns, is passed on.
        if ((e.getKeyCode() != KeyEvent.VK_ENTER)
                || (this.columnMibNode == null)
                || !this.columnMibNode.hasMultilineRepresentation()) {
            // Pass event to superclass if it wasn't used as a "line break" for
            // multi-line fields
            super.processKeyEvent(e);
        }

    }

    public void valueChanged(ValueChangeEvent event) {
        // Re-checks the edited value on each change, using the table's current editing column, so
        // the error marker follows what is typed.
        final int column = this.tableEditor.getTableComponent()
                .getEditingColumn();
        final SnmpVar valueVar = this.valueEditor.getValue();
        this.valueEditor.setError(!this.tableEditor.getModel()
                .isValueValidAt(column, valueVar != null ? valueVar.getValue() : null));
    }
}
