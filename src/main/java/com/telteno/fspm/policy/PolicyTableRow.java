package com.telteno.fspm.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One row of a policy table: its values in column order (a row may carry more values than the
 * MIB has columns) and whether the row is inherited from a parent domain rather than set on the
 * domain itself. Rows are immutable; changeValue gives a new row.
 */
public final class PolicyTableRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean inherited;
    private final String[] values;

    /**
     * Creates a row of the domain itself (not inherited).
     */
    public PolicyTableRow(String[] values) {
        this(false, values);
    }

    public PolicyTableRow(boolean inherited, String[] values) {
        this.inherited = inherited;
        this.values = values.clone();
    }

    /**
     * @return true if the row comes from a parent domain
     */
    public boolean isInherited() {
        return inherited;
    }

    /**
     * @return the values in column order, read-only; an entry may be null
     */
    public List<String> getValues() {
        return Collections.unmodifiableList(Arrays.asList(values));
    }

    /**
     * @return a new array with the values in column order
     */
    public String[] valuesToArray() {
        return values.clone();
    }

    /**
     * @param indexColumns the positions of the index columns, in the table's index order
     * @return the values at those positions, in that order (null for a position past the end)
     */
    public List<String> getIndexValues(int[] indexColumns) {
        List<String> indexValues = new ArrayList<String>(indexColumns.length);
        for (int column : indexColumns) {
            indexValues.add(column >= 0 && column < values.length ? values[column] : null);
        }
        return indexValues;
    }

    /**
     * @param indexColumns the positions of the index columns
     * @return the values at every other position, in column order
     */
    public List<String> getNonIndexValues(int[] indexColumns) {
        List<String> nonIndexValues = new ArrayList<String>(values.length);
        for (int i = 0; i < values.length; i++) {
            if (!contains(indexColumns, i)) {
                nonIndexValues.add(values[i]);
            }
        }
        return nonIndexValues;
    }

    /**
     * @return a new row, inherited like this one, with the value at the column replaced
     * @throws IndexOutOfBoundsException if the row has no such column
     */
    public PolicyTableRow changeValue(int column, String value) {
        if (column < 0 || column >= values.length) {
            throw new IndexOutOfBoundsException("Column " + column + " of a row of " + values.length);
        }
        String[] newValues = values.clone();
        newValues[column] = value;
        return new PolicyTableRow(inherited, newValues);
    }

    private static boolean contains(int[] array, int value) {
        for (int element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PolicyTableRow)) {
            return false;
        }
        PolicyTableRow other = (PolicyTableRow) o;
        return inherited == other.inherited && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(values) + (inherited ? 1 : 0);
    }

    /**
     * @return the values in column order, e.g. "[1, www, 80]"
     */
    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
