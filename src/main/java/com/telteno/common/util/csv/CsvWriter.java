package com.telteno.common.util.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes rows of comma-separated values (RFC 4180) with a given delimiter: a field that holds the
 * delimiter, a quote or a line break is quoted, with its quotes doubled; rows end with CR LF.
 * The writer is flushed after each row and not closed.
 */
public class CsvWriter implements TableWriter {

    private final Writer writer;

    private final char delimiter;

    public CsvWriter(Writer writer, char delimiter) {
        if (writer == null) {
            throw new NullPointerException("writer");
        }
        if (delimiter == '"' || delimiter == '\r' || delimiter == '\n') {
            throw new IllegalArgumentException("invalid delimiter: " + delimiter);
        }
        this.writer = writer;
        this.delimiter = delimiter;
    }

    /**
     * Writes one row; null fields are written empty.
     */
    public void writeFields(String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                writer.write(delimiter);
            }
            writeField(fields[i]);
        }
        writer.write("\r\n");
        writer.flush();
    }

    public void writeRow(List<String> fields) throws IOException {
        writeFields(fields.toArray(new String[fields.size()]));
    }

    private void writeField(String field) throws IOException {
        if (field == null) {
            return;
        }
        final boolean quoted = field.indexOf(delimiter) >= 0 || field.indexOf('"') >= 0
            || field.indexOf('\r') >= 0 || field.indexOf('\n') >= 0;
        if (!quoted) {
            writer.write(field);
            return;
        }
        writer.write('"');
        writer.write(field.replace("\"", "\"\""));
        writer.write('"');
    }
}
