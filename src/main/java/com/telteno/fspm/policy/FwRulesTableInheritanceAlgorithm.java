package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBTable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Rules of the firewall rules table. Column 0 holds a rule's security level and column 1 its
 * priority (see FloatAsString). The MIB predefines default rules for the table in the table
 * node's property "User.defaultRows": a JSON array of rows, each an array of the column values
 * in column order. A predefined rule carries, after the MIB columns, one more value: its default
 * priority, by which it is found again after the user has moved it.
 */
public final class FwRulesTableInheritanceAlgorithm {

    /** The MIB property of a table holding its predefined rows. */
    private static final String DEFAULT_ROWS_PROPERTY = "User.defaultRows";

    private static final int PRIORITY_COLUMN = 1;

    private FwRulesTableInheritanceAlgorithm() {
    }

    /**
     * @param version the MIB version whose columns apply
     * @return new arrays with the predefined rules of the table: the MIB column values (missing
     *         ones null, extra ones dropped) followed by the default priority; none when the MIB
     *         defines none
     * @throws IllegalArgumentException if the property is not a JSON array of rows
     */
    public static String[][] getDefaultRowValues(MIBTable table, int version) {
        Object property = table.getProperty(DEFAULT_ROWS_PROPERTY);
        if (!(property instanceof String)) {
            return new String[0][];
        }
        String[][] defaultRows;
        try {
            defaultRows = new Gson().fromJson((String) property, String[][].class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Bad " + DEFAULT_ROWS_PROPERTY + " of table " + table.getOid(), e);
        }
        if (defaultRows == null) {
            return new String[0][];
        }
        int columnCount = table.getColumnCount(version);
        String[][] rows = new String[defaultRows.length][];
        for (int i = 0; i < defaultRows.length; i++) {
            String[] row = new String[columnCount + 1];
            String[] values = defaultRows[i] != null ? defaultRows[i] : new String[0];
            System.arraycopy(values, 0, row, 0, Math.min(values.length, columnCount));
            row[columnCount] = PRIORITY_COLUMN < values.length ? values[PRIORITY_COLUMN] : null;
            rows[i] = row;
        }
        return rows;
    }
}
