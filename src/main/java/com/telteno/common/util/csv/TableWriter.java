package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.List;

/**
 * Writes a table row by row.
 */
public interface TableWriter {

    /**
     * Writes one row; null fields are written empty.
     */
    void writeRow(List<String> fields) throws IOException;
}
