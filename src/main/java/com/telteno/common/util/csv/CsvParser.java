package com.telteno.common.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of comma-separated values (RFC 4180) with a given delimiter: fields may be quoted,
 * with doubled quotes inside, and then hold delimiters and line breaks; rows end with CR LF, LF or
 * CR. A byte order mark at the start is skipped.
 */
public class CsvParser {

    private static final int BYTE_ORDER_MARK = '\uFEFF';

    private final PushbackReader reader;

    private final char delimiter;

    private boolean started;

    public CsvParser(Reader reader, char delimiter) {
        if (reader == null) {
            throw new NullPointerException("reader");
        }
        this.reader = new PushbackReader(reader, 1);
        this.delimiter = delimiter;
    }

    /**
     * Returns the fields of the next row (an empty line gives one empty field), or null at the end
     * of the input.
     */
    public String[] getNextFields() throws IOException {
        int c = reader.read();
        if (!started) {
            started = true;
            if (c == BYTE_ORDER_MARK) {
                c = reader.read();
            }
        }
        if (c == -1) {
            return null;
        }
        final List<String> fields = new ArrayList<String>();
        final StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        while (true) {
            if (inQuotes) {
                if (c == -1) {
                    break;
                } else if (c == '"') {
                    final int next = reader.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        inQuotes = false;
                        if (next != -1) {
                            reader.unread(next);
                        }
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == -1 || c == '\n') {
                break;
            } else if (c == '\r') {
                final int next = reader.read();
                if (next != '\n' && next != -1) {
                    reader.unread(next);
                }
                break;
            } else if (c == delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '"' && field.length() == 0) {
                inQuotes = true;
            } else {
                field.append((char) c);
            }
            c = reader.read();
        }
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
