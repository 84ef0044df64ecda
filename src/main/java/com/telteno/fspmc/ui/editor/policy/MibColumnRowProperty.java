/*
 * Shows one MIB column of a policy table as a row property. Values are read from the row's value
 * list at the column index. Display and validation both use the restriction from the editing
 * session's effective policies for the session's MIB version. Without a table editor, it uses the
 * column node's own restriction and treats the table as not final.
 */
package com.telteno.fspmc.ui.editor.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.ui.editor.EditingSession;

public class MibColumnRowProperty extends AbstractPolicyTableRowProperty {
    private final MIBLeaf mibColumnNode;
    private final int mibColumnIndex;
    private final TableEditor tableEditor;

    public MibColumnRowProperty(TableEditor tableEditor, MIBLeaf mibColumnNode, int mibColumnIndex, boolean editable) {
        // Uses the column node's name as the display name; the node's OID is always the property
        // ID.
        this(tableEditor, mibColumnNode, mibColumnNode.getName(), mibColumnIndex, editable);
    }

    public MibColumnRowProperty(TableEditor tableEditor, MIBLeaf mibColumnNode, String name, int mibColumnIndex, boolean editable) {
        super(name, mibColumnNode.getOid(), editable);
        this.tableEditor = tableEditor;
        this.mibColumnNode = mibColumnNode;
        this.mibColumnIndex = mibColumnIndex;
    }

    public int getMibColumnIndex() {
        return mibColumnIndex;
    }

    public String getValue(PolicyTableRow row) {
        // This index points into the row's MIB value list, not at a view column, so moving table
        // columns does not change which value is read.
        return row.getValues().get(mibColumnIndex);
    }

    @Override
    public String getVisualValueRepresentation(PolicyTableRow row) {
        return PolicyUtils.getValueVisualRepresentation(mibColumnNode, getValue(row), getRestriction());
    }

    private boolean isFinal() {
        if (tableEditor != null) {
            EditingSession session = tableEditor.getEditingSession();
            // Finality is looked up for the whole table node, not for this column, so all columns
            // of a table share one final state.
            return session.getPolicies().isFinal(tableEditor.getTableMibNode());
        }
        return false;
    }

    private PolicyRestriction getRestriction() {
        if (tableEditor != null) {
            EditingSession session = tableEditor.getEditingSession();
            return session.getPolicies().getRestriction(mibColumnNode, session.getMibVersion());
        } else {
            return mibColumnNode.getRestriction();
        }
    }

    public boolean isValueValid(Object value) {
        // Any non-string value, null included, is invalid. A string is valid only when the
        // combined value and restriction check returns VALID_VALUE.
        return value instanceof String && PolicyUtils.checkValueAndRestrictions(mibColumnNode, (String)value, getRestriction(), isFinal()) == ValueCheckResult.VALID_VALUE;
    }

    @Override
    public String getHelpText() {
        return mibColumnNode.getHelpText();
    }
}
