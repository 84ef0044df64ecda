package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Exports the header and the given rows of a table into a TableWriter; subclasses give the
 * header and the content of a row.
 */
public abstract class AbstractTableExporter implements TableExporter {

    private final TableWriter tableWriter;

    private final Iterator<Integer> rowIndexes;

    /**
     * @param tableWriter where the rows are written
     * @param rowIndexes the indexes of the rows to export, in export order (read once)
     */
    protected AbstractTableExporter(TableWriter tableWriter, Iterator<Integer> rowIndexes) {
        if (tableWriter == null || rowIndexes == null) {
            throw new NullPointerException();
        }
        this.tableWriter = tableWriter;
        this.rowIndexes = rowIndexes;
    }

    /**
     * Returns the header row, or null for none.
     */
    protected abstract List<String> getTableHeader();

    /**
     * Returns the fields of the row at the index.
     */
    protected abstract List<String> getRowContent(int rowIndex);

    public void export() throws IOException {
        final List<String> header = getTableHeader();
        if (header != null) {
            tableWriter.writeRow(header);
        }
        while (rowIndexes.hasNext()) {
            tableWriter.writeRow(getRowContent(rowIndexes.next().intValue()));
        }
    }
}
