package DataFellows.TelteNo.policy.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A table of rows, e.g. a status table read from a host.
 */
public class Table extends ExtendedVar {

    private static final long serialVersionUID = 1L;

    private final List<Row> rows = new ArrayList<Row>();

    /** Creates an empty table. */
    public Table() {
    }

    /** Appends a row. */
    public void addRow(Row row) {
        rows.add(row);
    }

    /** @return the rows in order */
    public Enumeration<Row> rows() {
        return Collections.enumeration(rows);
    }

    /** @return the row at the index */
    public Row rowAt(int index) {
        return rows.get(index);
    }

    /** @return the number of rows */
    @Override
    public int size() {
        return rows.size();
    }
}
