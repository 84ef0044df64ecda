/*
 * Adapts the rules policy table for display at the current security level. Rows of other levels
 * are hidden, and so is a user-defined rule row (rule type "4") that is disabled or unsupported.
 * One synthetic subdomain-rules (SDR) row with no backing data is inserted after the rules whose
 * priority is negative. validate lazily rebuilds the view-to-table mapping and the SDR, UDR and
 * first/last positions from currentTable; accessors that read these call it first, and invalidate
 * must follow any change to the rows. UDR and priority edits are handed to the editor's addRow,
 * replaceRow and clearRows; value 1 holds the priority, where "!" and "?" mark a forced-first or
 * forced-last user-defined rule.
 */
package com.telteno.fsavns.rule.editor;

import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fspm.policy.FloatAsString;
import com.telteno.fspm.policy.FwRulesTableInheritanceAlgorithm;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.domain.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class RulesPolicyTableModel extends PolicyTableModel {

    /**
     * View column treated as the toggle column; because 2 leads FIRST_COLUMN_INDEXES, it holds MIB
     * child 2 whenever that child is visible.
     */
    private static final int ENABLED_COLUMN = 0;

    /**
     * MIB child indexes placed first, in this order, when visible; the other visible children
     * follow in ascending order.
     */
    private static final int [] FIRST_COLUMN_INDEXES = { 2, 6, 3, 5, 4 };
    private final FirewallProductContext productContext;
    private final RulesEditor editor;

    /**
     * View-to-table row mapping for the visible rule rows, not counting the SDR row; null means
     * stale and makes validate rebuild it.
     */
    private int [] rowsIndexes = null;
    private int sdrIndex = 0; // ruleIndex of the subdomain rules node
    private int udrIndex = -1; // ruleIndex of the user defined rules node
    /**
     * State of this domain's own UDR row; stays UDR_INHERITED when the UDR row is absent or
     * inherited.
     */
    private UdrState udrState = UdrState.UDR_INHERITED;
    private int realUdrIndex = -1; // index of user defined rule
    /**
     * Number of MIB columns; a row value at this index holds a predefined rule's default priority.
     */
    private int rowColumns;

    /**
     * Range of own rules with ordinary priority, as positions in rowsIndexes with last exclusive;
     * both equal sdrIndex when there are none.
     */
    private int first = 0, last = 0;

    RulesPolicyTableModel(FsaPrivateApi fsa, RulesEditor editor,
                          FirewallProductContext productContext) {
        super(fsa, editor);
        this.editor = editor;
        this.productContext = productContext;
    }

    @Override
    public void setup() {
        // Drops the cached mapping before the superclass reloads, so the next access rebuilds it
        // against the new table.
        rowsIndexes = null;
        super.setup();
        rowColumns = editor.getTableMibNode().getColumnCount(editor.getMibVersion());
    }

    /**
     * Orders the visible MIB children for display. Example: children 0..7 all visible give
     * allIndexesArray 7,6,5,4,3,2,1,0; taking out 2,6,3,5,4 leaves 0,1,7 when scanned backwards,
     * so the result is 2,6,3,5,4,0,1,7.
     */
    protected int [] createColumnIndexes() {
        int currentMIBVersion = editor.getMibVersion();

        MIBTableEntry tableEntry = editor.getTableMibNode().getEntry(currentMIBVersion);
        int [] allIndexesArray = new int[(tableEntry.getChildrenNumber(currentMIBVersion))];

        // Get visible indexes from MIB
        int visibleLeavesCount = 0;
        // Scans from the last child down, so allIndexesArray holds the visible indexes in
        // descending order; slots past visibleLeavesCount stay unused.
        int childIndex = allIndexesArray.length;
        while (--childIndex >= 0) {
            if (tableEntry.getChildAt(childIndex, currentMIBVersion).isVisible()) {
                allIndexesArray[visibleLeavesCount++] = childIndex;
            }
        }
        int[] leafIndexes = new int[visibleLeavesCount];

        // Set first column indexes as specified
        int leafPos = 0;
        for (int firstColumnIndex : FIRST_COLUMN_INDEXES) {
            childIndex = visibleLeavesCount;
            while (--childIndex >= 0) {
                if (allIndexesArray[childIndex] == firstColumnIndex) {
                    leafIndexes[leafPos++] = firstColumnIndex;
                    // -1 marks the slot as taken so the final pass skips it; a first-column index
                    // that is not visible is simply left out.
                    allIndexesArray[childIndex] = -1;
                    break;
                }
            }
        }

        // Set the rest of table columns in native order
        childIndex = visibleLeavesCount;
        // Walking the descending array backwards yields the remaining indexes in ascending order.
        while (--childIndex >= 0) {
            if (allIndexesArray[childIndex] != -1) {
                leafIndexes[leafPos++] = allIndexesArray[childIndex];
            }
        }
        return leafIndexes;
    }

    /**
     * Check if the rule is predefined, not user defined
     * @param rowIndex A row index
     * @return true if this is a predefined rule
     */
    boolean isPredefinedRule(int rowIndex) {
        final PolicyTableRow row = this.getRow(rowIndex);
        // A null row counts as not predefined.
        return row != null && this.isPredefinedRule(row);
    }

    /**
     * Check if the rule is predefined, not user defined
     * @param row A row
     * @return true if this is a predefined rule
     */
    boolean isPredefinedRule(PolicyTableRow row) {
        // Predefined rows carry a non-empty default priority after the MIB columns; user rows lack
        // it.
        return !StringUtils.isNullOrEmpty(this.getDefPriority(row));
    }

    /**
     * Return default priority value if the row is a predefined rule.
     * @param row A row
     * @return default priority value if the row is a predefined rule
     */
    String getDefPriority(PolicyTableRow row) {
        final List<String> values = row.getValues();
        // The default priority is the first value past the MIB columns, present only on predefined
        // rows.
        if (values.size() > this.rowColumns) {
            return values.get(this.rowColumns);
        }
        return null;
    }

    /**
     * Return sdr node index
     * @return index of the sdr node
     */
    int getSdrIndex() {
        // The SDR row's view index equals the number of visible rules with a negative priority.
        validate();
        return sdrIndex;
    }

    /**
     * Indicate that row is on the sdr node row
     * @param rowIndex row index
     * @return is this row sdr node row
     */
    boolean isSdr(int rowIndex) {
        validate();
        return sdrIndex == rowIndex;
    }

    /**
     * Return udr node index
     * @return udr index
     */
    int getUdrIndex() {
        validate();
        return udrIndex;
    }

    /**
     * udrIndex is -1 when no enabled UDR row exists at this level, which includes when user
     * definable rules are unsupported.
     */
    boolean isUdrVisible() {
        return getUdrIndex() != -1;
    }

    boolean isUdr(int rowIndex) {
        validate();
        return udrIndex == rowIndex;
    }

    /**
     * Unlike isUdrVisible, also true when the UDR row exists but is disabled.
     */
    boolean isUdrPresent() {
        validate();
        return realUdrIndex != -1;
    }

    /**
     * True only for the SDR row, and only when a UDR row exists at this level but is hidden
     * because it is disabled or unsupported.
     */
    boolean isThereHiddenUdrRuleAfter(int ruleIndex) {
        return (isSdr(ruleIndex) && this.isUdrPresent() && !this.isUdrVisible());
    }

    /**
     * @return the priority of udr rule or null if udr is absent
     */
    String getUdrPriority() {
        validate();
        if (!isUdrPresent()) {
            return null;
        }
        // realUdrIndex indexes the underlying table, not the view, so the row is read from
        // currentTable directly.
        return this.getRulePriority((PolicyTableRow)currentTable.getRows().get(realUdrIndex));
    }

    void clearUdr() {
        validate();
        // Only this domain's own UDR row is cleared; an inherited one has nothing local to remove.
        // A non-inherited state means validate found a UDR row, which the assertion checks.
        if (udrState != UdrState.UDR_INHERITED) {
            AssertUtils.assertTrue(isUdrPresent(), "UDR must be present (realUdrIndex != -1)");
            final PolicyTableRow udrRow = (PolicyTableRow) currentTable.getRows().get(realUdrIndex);
            editor.clearRows(Arrays.asList(udrRow));
        }
    }

    void setUdrEnabled(boolean isEnabled) {
        validate();
        // Toggles an existing UDR row, or adds a new one with the default priority when none
        // exists at this level.
        if (isUdrPresent()) {
            changeUdrEnabledState(isEnabled);
        } else {
            createUdr(isEnabled);
        }
    }

    UdrState getUdrState() {
        validate();
        return udrState;
    }

    void setUdrState(UdrState udrState) {
        validate();
        // Every state except UDR_INHERITED requires an existing UDR row; "!" and "?" are the
        // markers validate reads back as forced first and forced last.
        switch (udrState) {
        case UDR_INHERITED: clearUdr(); break;
        case UDR_NORMAL: setUdrPriority(getDefaultUdrPriority()); break;
        case UDR_FORCED_FIRST: setUdrPriority("!"); break;
        case UDR_FORCED_LAST: setUdrPriority("?"); break;
        }
    }

    private void setUdrPriority(String priority) {
        // Fails when no UDR row exists at this level, so callers must create one first through
        // setUdrEnabled.
        AssertUtils.checkParam(isUdrPresent(), "No UDR row");
        final PolicyTableRow oldUdr = (PolicyTableRow) currentTable.getRows().get(realUdrIndex);
        final PolicyTableRow newUdr = this.setRulePriority(oldUdr, priority);
        editor.replaceRow(oldUdr, newUdr);
    }

    private void changeUdrEnabledState(boolean enabled) {
        // The enabled flag is stored in value 2 as "1" or "0", the form isUdrEnabled tests.
        final String newEnabledValue = enabled ? "1" : "0";
        final PolicyTableRow oldUdr = (PolicyTableRow) currentTable.getRows().get(realUdrIndex);
        // Dropping the trailing '0' of the SDR priority leaves one dot per level: at depth two,
        // "..0" gives the prefix "..", so "..5" counts as this domain's and ".3" does not; at the
        // root the prefix is empty and every priority matches.
        final String sdrPriority = this.getSdrPriority();
        // Toggling a row whose priority is of this domain's level also resets the priority to the
        // default, so a forced-first or forced-last state is lost. A row at a parent domain's level
        // (an inherited row, or this domain's copy of one) keeps its priority, so that the copy
        // overrides the parent's row.
        final boolean ownPriority =
            getRulePriority(oldUdr).startsWith(sdrPriority.substring(0, sdrPriority.length() - 1));
        final PolicyTableRow newUdr = ownPriority
            ? this.setRulePriority(oldUdr.changeValue(2, newEnabledValue), this.getDefaultUdrPriority())
            : oldUdr.changeValue(2, newEnabledValue);
        editor.replaceRow(oldUdr, newUdr);
    }

    private void createUdr(boolean enabled) {
        // Starts from the editor's defaults and sets type "4", which validate treats as the UDR
        // row, at the current level, with the enabled flag and the default UDR priority.
        final String[] fields = editor.getRowDefaults();
        fields[3] = "4";
        fields[0] = editor.getCurrentSecurityLevel();
        fields[2] = enabled ? "1" : "0";
        fields[1] = this.getDefaultUdrPriority();
        editor.addRow(new PolicyTableRow(fields));
    }

    /**
     * Return default priority for UDR-rule
     * @return Default priority for new UDR-rule
     */
    private String getDefaultUdrPriority() {
        // The priority is taken between the SDR priority and the forced-last marker "?", unless a
        // view row follows the SDR row and is not inherited; in that case it is taken between the
        // SDR priority and that row's priority.
        final String sdrPriority = this.getSdrPriority();
        String priority = FloatAsString.between(sdrPriority, "?");
        // not top priority
        if (getRowCount() - 1 > sdrIndex
            && !isRowInherited(sdrIndex + 1)) {
            priority = FloatAsString.between(sdrPriority, getRulePriority(sdrIndex + 1));
        }
        return priority;
    }

    int getFirst() {
        validate();
        return first;
    }

    int getLast() {
        validate();
        return last;
    }

    String getRulePriority(int rowIndex) {
        validate();
        // The SDR row has no backing row, so its priority is derived from the selected domain's
        // depth.
        if (rowIndex == sdrIndex) {
            return this.getSdrPriority();
        }
        return this.getRulePriority(this.getRow(rowIndex));
    }

    private String getRulePriority(PolicyTableRow row) {
        return (String)row.getValues().get(1);
    }

    /**
     * Return currently selected domain's SDR priority by looking up a domain-path.
     * @return SDR priority a domain
     */
    String getSdrPriority() {
        // One dot per step up to the root, then '0': the root gives "0", and a domain two levels
        // below it gives "..0".
        Domain domain = fsa.getGuiManager().getSelectedDomain();
        final StringBuilder levels = new StringBuilder(10);
        for (; !domain.isRoot(); domain = domain.getParent()) {
            levels.append('.');
        }
        levels.append('0');
        return levels.toString();
    }

    void setRulePriority(int ruleIndex, String priority) {
        validate();
        final PolicyTableRow oldRow = getRow(ruleIndex);
        // setRulePriority yields the replacement row, which the editor swaps in for the old one.
        final PolicyTableRow newRow = setRulePriority(oldRow, priority);
        this.editor.replaceRow(oldRow, newRow);
    }

    PolicyTableRow setRulePriority(PolicyTableRow rule, String priority) {
        // Priority lives in value 1; callers pass the returned row to the editor's replaceRow.
        return rule.changeValue(1, priority);
    }

    void invalidate() {
        // The next accessor then runs validate; listeners are told that all data changed, since
        // the row count and positions may shift.
        rowsIndexes = null;
        fireTableDataChanged();
    }

    /**
     * Rebuilds only when the mapping is stale. The first pass counts visible rules, finds the UDR
     * row and places the SDR row after the negative-priority rules; the second fills rowsIndexes
     * and the first/last range. With a null currentTable, rowsIndexes stays null and the reset
     * values are recomputed on every call.
     */
    private void validate() {
        if (rowsIndexes == null) {
            int visibleRulesCount = 0;
            sdrIndex = 0;
            udrIndex = -1;
            udrState = UdrState.UDR_INHERITED;
            realUdrIndex = -1;
            int userDefinedRulesIndexCounter = 0;
            first = 0;
            last = 0;
            if (currentTable != null) {
                final String currentSecLevel = this.editor.getCurrentSecurityLevel();
                List<PolicyTableRow> rows = currentTable.getRows();
                for (int i = 0; i < rows.size(); i++) {
                    PolicyTableRow row = rows.get(i);
                    if (!isRuleDefinedFor(row, currentSecLevel)) {
                        continue;
                    }
                    visibleRulesCount++;
                    String position = getRulePriority(row);
                    final boolean isNegative = FloatAsString.isNegative(position);
                    // Each visible negative-priority rule pushes the SDR row down one place.
                    if (isNegative) {
                        sdrIndex++;
                    }
                    String ruleType = (String)row.getValues().get(3/*rule type*/);
                    // Type "4" marks the user-defined rules row.
                    if (ObjectUtils.equal(ruleType, "4")) {
                        if (isUdrEnabled(row)) {
                            // Its view index is the number of non-UDR rows at this level before
                            // it, plus one for the SDR row when its priority is not negative.
                            udrIndex = userDefinedRulesIndexCounter;
                            if (!isNegative) {
                                udrIndex++;
                            }
                        } else {
                            // A hidden UDR row undoes its counts, so it takes no view slot.
                            visibleRulesCount--;
                            if (isNegative) {
                                sdrIndex--;
                            }
                        }
                        // Recorded even when hidden, as a table index; with several type-4 rows
                        // the last one wins.
                        realUdrIndex = i;
                        // Only this domain's own UDR row sets the state; an inherited one leaves
                        // UDR_INHERITED.
                        if (!row.isInherited()) {
                            if ("!".equals(position)) {
                                udrState = UdrState.UDR_FORCED_FIRST;
                            }	else if ("?".equals(position)) {
                                udrState = UdrState.UDR_FORCED_LAST;
                            } else {
                                udrState = UdrState.UDR_NORMAL;
                            }
                        }
                    } else {
                        userDefinedRulesIndexCounter++;
                    }
                }
                // -1 means no own rule with ordinary priority has been found yet.
                first = -1; last = -1;
                rowsIndexes = new int[visibleRulesCount];
                visibleRulesCount = 0;
                for (int i = 0; i < rows.size(); i++) {
                    PolicyTableRow curRow = rows.get(i);
                    if (!isRuleDefinedFor(curRow, currentSecLevel)) {
                        continue;
                    }
                    String ruleType = (String)curRow.getValues().get(3/*rule type*/);
                    // Same filter as the first pass, so the array is filled exactly to its length.
                    if (ObjectUtils.notEqual(ruleType, "4")
                        || isUdrEnabled(curRow)) {
                        rowsIndexes[visibleRulesCount++] = i;
                        // Own rules with an ordinary priority extend the range; inherited rows and
                        // forced "!" or "?" rows do not.
                        if (!curRow.isInherited()
                            && !"!".equals(getRulePriority(curRow))
                            && !"?".equals(getRulePriority(curRow))) {
                            if (first == -1) {
                                first = visibleRulesCount - 1;
                            }
                            last = visibleRulesCount - 1;
                        }
                    }
                }
                // With no such rule the range is empty at the SDR row; otherwise last becomes
                // exclusive.
                if (first == -1) {
                    first = sdrIndex;
                    last = sdrIndex;
                } else {
                    ++last;
                }
            }
        }
    }

    private boolean isRuleDefinedFor(PolicyTableRow rule, String securityLevel) {
        String rulesSecLevel = (String)rule.getValues().get(0 /* index of rule's sec.level */);
        // Calls equals on the current level, so a null level stored in the row gives false.
        return securityLevel.equals(rulesSecLevel);
    }

    private boolean isUdrEnabled(PolicyTableRow row) {
        final String udrEnabledStr = (String) row.getValues().get(2);
        // Enabled only when value 2 is "1" and the product supports user definable rules;
        // otherwise the UDR row is hidden.
        return "1".equals(udrEnabledStr) && this.productContext.isUserDefinableRulesSupported();
    }

    public int getRealRowIndex(int rowIndex) {
        validate();
        // The SDR row has no table row, and rows after it shift back by one: with sdrIndex 2, view
        // 1 maps to rowsIndexes[1], view 2 gives -1 and view 3 maps to rowsIndexes[2].
        if (rowIndex == sdrIndex) { return -1; }
        return rowIndex > sdrIndex ? rowsIndexes[rowIndex - 1] : rowsIndexes[rowIndex];
    }

    int getColumnIndexByLeafIndex(int leafIndex) {
        // Reverse linear search of realLeafIndexes; -1 when the leaf is not shown.
        int i = realLeafIndexes.length;
        while (--i >= 0) {
            if (realLeafIndexes[i] == leafIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
	public PolicyTableRow getRow(int viewRowIndex) {
        // Validates first, so an invalidated mapping is rebuilt before delegating.
        validate();
        return super.getRow(viewRowIndex);
    }

    @Override
	public int getRowCount() {
        if (currentTable != null) {
            validate();
            // One extra row for the synthetic SDR row.
            return rowsIndexes.length + 1;
        } else {
            return 0;
        }
    }

    @Override
	public Object getValueAt(int rowIndex, int colIndex) {
        validate();
        // SDR and UDR rows have no cell data; RulesTableCellRenderer draws their labels instead.
        if (rowIndex == sdrIndex || rowIndex == udrIndex) {
            return null;
        }
        return super.getValueAt(rowIndex, colIndex);
    }

    @Override
	protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ENABLED_COLUMN;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        validate();
        // Consider UDR and SDR to be always enabled - they cannot be disabled.
        if (isSdr(rowIndex) || isUdr(rowIndex)) {
            return;
        }
        // Inherited rows are not editable here.
        if (!isRowInherited(rowIndex)) {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }

    /**
     * View indexes are processed from last to first. The SDR row must not be among them, as its
     * real index is -1 and the list lookup would fail. With the flag set, predefined rows get
     * their defaults back instead of being cleared; the mapping is invalidated once at the end.
     */
    public void removeRows(int[] rowIndexes, boolean handlePredefinedRulesSpecially) {
        final int rowCount = rowIndexes.length;
        final List<PolicyTableRow> rowsToClear = new ArrayList<PolicyTableRow>(rowCount);
        final List<PolicyTableRow> predefinedRowsToRestore = new ArrayList<PolicyTableRow>(rowCount);

        int i = rowCount;
        while (--i >= 0) {
            final int visibleRowIndex = rowIndexes[i];
            final int riTableRowIndex = this.getRealRowIndex(visibleRowIndex);
            final PolicyTableRow row = (PolicyTableRow) this.currentTable.getRows().get(riTableRowIndex);
            if (handlePredefinedRulesSpecially
                && this.isPredefinedRule(row)) {
                // Restore original settings if row was overriden by inheritance
                predefinedRowsToRestore.add(row);
            } else {
                rowsToClear.add(row);
            }
        }

        editor.clearRows(rowsToClear);
        this.restorePredefinedRows(predefinedRowsToRestore);
        invalidate();
    }

    /*
     * Find the original predefined row for each overridden row and replace
     * its priority with the priority of the overridden row.
     */
    private void restorePredefinedRows(List<PolicyTableRow> predefinedRowsToRestore) {
        // Rows without a matching default are left unchanged; the default table is read only when
        // something needs restoring.
        if (predefinedRowsToRestore.size() > 0) {
            final String[][] predefinedRows = FwRulesTableInheritanceAlgorithm
                .getDefaultRowValues(
                    this.editor.getTableMibNode(), this.editor.getMibVersion());
            for (PolicyTableRow overriddenPredefinedRow : predefinedRowsToRestore) {
                final String securityLevel =
                    (String) overriddenPredefinedRow.getValues().get(0);
                final String priority =
                    (String) overriddenPredefinedRow.getValues().get(1);
                final String origPriority = this.getDefPriority(overriddenPredefinedRow);

                final String[] predefinedRow =
                    this.findPredefinedRow(predefinedRows, securityLevel, origPriority);

                if (predefinedRow != null) {
                    // Keeps the priority the row had in the table while its other values return to
                    // the defaults.
                    predefinedRow[1] = priority;
                    final PolicyTableRow newRow = new PolicyTableRow(predefinedRow);
                    this.editor.replaceRow(overriddenPredefinedRow, newRow);
                }
            }
        }
    }

    private String[] findPredefinedRow(String[][] predefinedRows, String securityLevel,
                                       String origPriority) {
        // The first match on both security level and default priority wins; null when none
        // matches.
        final int predefinedRowsSize = predefinedRows.length;
        for (int i = 0; i < predefinedRowsSize; i++) {
            final String[] predefinedRow = predefinedRows[i];
            final boolean securityLevelMatch =
                predefinedRow[0].equals(securityLevel);
            final boolean priorityMatch =
                predefinedRow[1].equals(origPriority);
            if (securityLevelMatch && priorityMatch) {
                return predefinedRow;
            }
        }
        return null;
    }

    /*
     * excludes SDR rule row
     */
    @Override
    public boolean isRowInherited(int row) {
        // Do not separate subdomain rules row => do not treat it as inherited.
        return !isSdr(row) && super.isRowInherited(row);
    }

}
