package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import java.util.Comparator;

/**
 * Orders the rows of a policy table by their index values, column by column in the table's index
 * order: numerically for columns of a whole-number type, as text otherwise. Rows with equal index
 * values compare as 0. A null row or value comes first.
 */
public final class IndexValuesComparator implements Comparator<PolicyTableRow> {

    private final int[] indexColumns;
    private final boolean[] numeric;

    /**
     * @param table the table whose rows are compared
     * @param version the MIB version whose columns apply
     */
    public IndexValuesComparator(MIBTable table, int version) {
        indexColumns = table.getIndexColumns(version);
        numeric = new boolean[indexColumns.length];
        for (int i = 0; i < indexColumns.length; i++) {
            MIBLeaf column = table.getColumnNode(indexColumns[i], version);
            numeric[i] = column != null && SnmpVarTypes.isIntegerType(column.getType());
        }
    }

    public int compare(PolicyTableRow row1, PolicyTableRow row2) {
        if (row1 == null || row2 == null) {
            return row1 == null ? (row2 == null ? 0 : -1) : 1;
        }
        for (int i = 0; i < indexColumns.length; i++) {
            int result = compareValues(valueAt(row1, indexColumns[i]), valueAt(row2, indexColumns[i]), numeric[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String valueAt(PolicyTableRow row, int column) {
        return column < row.getValues().size() ? row.getValues().get(column) : null;
    }

    /**
     * Numbers that do not parse are compared as text, after every number.
     */
    private static int compareValues(String value1, String value2, boolean numeric) {
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        if (numeric) {
            Long number1 = parse(value1);
            Long number2 = parse(value2);
            if (number1 != null && number2 != null) {
                return number1.compareTo(number2);
            }
            if (number1 != null || number2 != null) {
                return number1 != null ? -1 : 1;
            }
        }
        return value1.compareTo(value2);
    }

    private static Long parse(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
