package com.telteno.common.util.csv;

import java.io.IOException;

/**
 * Exports a table into a TableWriter.
 */
public interface TableExporter {

    /**
     * Writes the header row, if any, and then every row of the table.
     */
    void export() throws IOException;
}
