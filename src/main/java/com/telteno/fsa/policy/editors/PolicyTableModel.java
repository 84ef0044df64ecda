/*
 * Adapts a PolicyTable to Swing's table model API. realLeafIndexes maps each view column to a MIB
 * leaf index, and getRealRowIndex maps view rows to rows in the table. setup must run before use;
 * until then there are zero columns and zero rows. Validation goes through PolicyUtils, using the
 * column restriction and final flag from the editor's editing session. Writes are turned into leaf
 * indexes and handed to TableEditor.setValueAt. Subclasses may change the column set, the row
 * order and the toggle columns.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspm.policy.IndexValuesComparator;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class PolicyTableModel extends AbstractTableModel {

    /**
     * Stored text for an unchecked toggle cell; ENABLED is the checked form.
     */
    public static final String DISABLED = "0";

    public static final String ENABLED = "1";

    /**
     * View column i shows leaf realLeafIndexes[i]; for example, {0, 3} shows leaves 0 and 3 as
     * columns 0 and 1.
     */
    protected int[] realLeafIndexes = null;

    protected final FsaPrivateApi fsa;

    protected final TableEditor editor;

    protected PolicyTable currentTable = null;

    protected final boolean isReadOnlyMode;

    public PolicyTableModel(FsaPrivateApi fsa, TableEditor editor) {
        this.fsa = fsa;
        this.editor = editor;
        this.isReadOnlyMode = fsa.getSessionManager().isReadOnlyMode();
    }

    /**
     * Must run before any cell access: the column mapping and the table come from the editor at
     * this point.
     */
    public void setup() {
        this.realLeafIndexes = this.createColumnIndexes();
        this.currentTable = this.editor.getPolicyTable();
    }

    /**
     * Creates the leaf indexes indicating the column ordering within the table.
     * By default returns the visible columns. Override this method if you want
     * to add/remove some columns.
     *
     * @return int[]
     */
    protected int[] createColumnIndexes() {
        return this.editor.getTableMibNode().getVisibleColumnIndices(
                this.editor.getMibVersion());
    }

    public int getLeafIndexForColumn(int columnIndex) {
        return this.realLeafIndexes[columnIndex];
    }

    /**
     * Reverse of getLeafIndexForColumn, found by linear search; returns -1 for a leaf with no
     * visible column.
     */
    public int getColumnIndexForLeaf(int leafIndex) {
        for (int i = 0; i < this.realLeafIndexes.length; i++) {
            if (this.realLeafIndexes[i] == leafIndex) {
                return i;
            }
        }

        // The searched column is not visible
        return -1;
    }

    public int getRealRowIndex(int rowIndex) {
        // Rows are not sorted -> real index = row's index
        // Sorted tables must override this !
        return rowIndex;
    }

    public boolean isRowInherited(int row) {
        return ((PolicyTableRow) this.currentTable.getRows().get(
                this.getRealRowIndex(row))).isInherited();
    }

    public PolicyTableRow getRow(int viewRowIndex) {
        int realIndex = this.getRealRowIndex(viewRowIndex);
        // Handles a -1 real index from a subclass by returning null, which isValueValidAt(int,
        // int) treats as valid.
        return (realIndex == -1) ? null : (PolicyTableRow) this.currentTable
                .getRows().get(realIndex);
    }

    /**
     * Scans from the last row down, so with duplicate index values the highest matching view row
     * is returned; returns -1 if no row matches.
     */
    public int searchRowByIndexValues(PolicyTableRow row) {
        Comparator comparator = new IndexValuesComparator(this.editor
                .getTableMibNode(), this.editor.getMibVersion());
        for (int i = this.getRowCount(); --i >= 0;) {
            if (comparator.compare(this.getRow(i), row) == 0) {
                return i;
            }
        }

        return -1;
    }

    public String getColumnName(int column) {
        return this.editor.getMibColumnName(this.realLeafIndexes[column]);
    }

    public int getColumnCount() {
        return (this.realLeafIndexes != null) ? this.realLeafIndexes.length
                : 0;
    }

    public int getRowCount() {
        return (this.currentTable != null) ? this.currentTable.getRows()
                .size() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final PolicyTableRow row = this.getRow(rowIndex);

        final String value = this.getColumnValue(row, columnIndex);

        // Toggle columns are shown as Boolean: only the text "1" is true, and null or any other
        // text is false.
        if (this.isToggleColumn(columnIndex)) {
            // Column enabled/disabled
            return !(value == null) && PolicyTableModel.ENABLED.equals(value);

        } else
            return value;
    }

    /**
     * Checks whether the value in the given cell is valid.
     */
    public boolean isValueValidAt(int rowIndex, int columnIndex) {
        final PolicyTableRow row = this.getRow(rowIndex);
        return (row == null)
                || this.isValueValidAt(columnIndex, this.getColumnValue(row,
                        columnIndex));
    }

    public boolean isValueValidAt(int columnIndex, String value) {
        // The column parameter is turned into the leaf index here, so callers pass a view column
        // and the same leaf index is used to look up the MIB node.
        columnIndex = this.realLeafIndexes[columnIndex];

        // Check the value against the column's restriction in current policy
        MIBLeaf tableNodeColumn = this.getColumnMibNode(columnIndex);
        return PolicyUtils.checkValueAndRestrictions(tableNodeColumn, value,
                this.getRestriction(tableNodeColumn), this.isFinal()) == ValueCheckResult.VALID_VALUE;
    }

    private PolicyRestriction getRestriction(MIBLeaf tableNodeColumn) {
        final EditingSession session = this.editor.getEditingSession();
        return session.getPolicies().getRestriction(tableNodeColumn,
                session.getMibVersion());
    }

    private boolean isFinal() {
        final EditingSession session = this.editor.getEditingSession();
        return session.getPolicies().isFinal(this.editor.getTableMibNode());
    }

    private MIBLeaf getColumnMibNode(int columnNodeIndex) {
        // Get the mib column node
        MIBTable mibTableNode = this.editor.getTableMibNode();
        int currentMIBVersion = this.editor.getMibVersion();

        MIBTableEntry tableEntryNode = mibTableNode
                .getEntry(currentMIBVersion);
        return (MIBLeaf) tableEntryNode.getChildAt(columnNodeIndex,
                currentMIBVersion);
    }

    public String getColumnValue(PolicyTableRow row, int columnIndex) {
        return (String) row.getValues()
                .get(this.realLeafIndexes[columnIndex]);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // A cell is editable only outside read-only mode, when the table has at least one row, and
        // when the column has a cell editor or is a toggle column.
        return !this.isReadOnlyMode && this.currentTable.getRows().size() > 0
                && ((this.editor.getCellEditor(columnIndex) != null) || this
                        .isToggleColumn(columnIndex));
    }

    public Class<?> getColumnClass(int columnIndex) {
        // By default, all values are Strings. Override isToggleColumn
        // to use columns enable/disable
        if (this.isToggleColumn(columnIndex)) {
            return Boolean.class;
        }

        return super.getColumnClass(columnIndex);
    }

    protected boolean isToggleColumn(int columnIndex) {
        // you had better override this if you want enable/disable buttons for
        // some columns.
        return false;
    }

    /**
     * View indexes are turned into real row and leaf indexes. A Boolean in a toggle column is
     * stored as "1" or "0", and only String values are forwarded to the editor, so values of other
     * types are not written.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        int ritableRowIndex = this.getRealRowIndex(rowIndex);
        int ritableFieldIndex = this.getLeafIndexForColumn(columnIndex);

        // Check for ENABLE/DISABLE button
        if ((value instanceof Boolean) && this.isToggleColumn(columnIndex)) {
            value = ((Boolean) value).booleanValue() ? ENABLED : DISABLED;
        }

        if (value instanceof String) {
            this.editor.setValueAt((String) value, ritableRowIndex,
                    ritableFieldIndex);
        }
    }
}
