/*
 * Writes a policy table through a TableWriter as a header plus one row per table row.
 * AbstractTableExporter drives the export over the row indexes from 0 to rows - 1. It calls
 * getTableHeader and getRowContent. The header and each row are limited to the MIB table's visible
 * columns for the given MIB version.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.util.IndexRangeIterator;
import com.telteno.common.util.csv.AbstractTableExporter;
import com.telteno.common.util.csv.TableWriter;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;

import java.util.ArrayList;
import java.util.List;

public final class PolicyTableExporter extends AbstractTableExporter {

    private final PolicyTable table;

    private final MIBTable tableNode;

    private final int mibVersion;

    public PolicyTableExporter(final TableWriter tableWriter,
                               final PolicyTable table, final MIBTable tableNode, final int mibVersion) {

        // The row range is fixed from the row count at construction time.
        super(tableWriter, new IndexRangeIterator(0, table.getRows().size() - 1));
        this.table = table;
        this.tableNode = tableNode;
        this.mibVersion = mibVersion;
    }

    @Override
    protected List<String> getTableHeader() {
        // Header names are the names of the entry's child nodes at the visible leaf indexes, in
        // the same order that getRowContent uses.
        final int[] visibleColumnLeafIndices = this.tableNode.getVisibleColumnIndices(this.mibVersion);
        final List<String> visibleColumnNames = new ArrayList<String>(visibleColumnLeafIndices.length);
        final MIBTableEntry entry = this.tableNode.getEntry(this.mibVersion);
        for (int visibleColumnLeafIndex : visibleColumnLeafIndices) {
            final MIBNode columnNode = entry.getChildAt(visibleColumnLeafIndex, mibVersion);
            visibleColumnNames.add(columnNode.getName());
        }

        return visibleColumnNames;
    }

    @Override
    protected List<String> getRowContent(int rowIndex) {
        final int[] visibleColumnLeafIndices = this.tableNode.getVisibleColumnIndices(this.mibVersion);
        final int columnCount = visibleColumnLeafIndices.length;
        final List<String> row = new ArrayList<String>(columnCount);

        final PolicyTableRow tableRow
                = (PolicyTableRow) this.table.getRows().get(rowIndex);
        final List<String> values = tableRow.getValues();
        for (int c = 0; c < columnCount; ++c) {
            // Values are taken by leaf index rather than position, and null becomes an empty
            // string, so every row has exactly one entry per visible column.
            final String value = values.get(visibleColumnLeafIndices[c]);
            row.add(value != null ? value : "");

        }

        return row;
    }
}
