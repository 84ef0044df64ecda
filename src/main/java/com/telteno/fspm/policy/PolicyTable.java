package com.telteno.fspm.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a policy table as they are in force at a domain, inherited rows and the domain's
 * own ones together. Immutable.
 */
public final class PolicyTable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<PolicyTableRow> rows;

    public PolicyTable(List<PolicyTableRow> rows) {
        this.rows = Collections.unmodifiableList(new ArrayList<PolicyTableRow>(rows));
    }

    /**
     * @return every row, read-only
     */
    public List<PolicyTableRow> getRows() {
        return rows;
    }

    /**
     * @return the rows that the domain sets itself (not inherited), in table order
     */
    public List<PolicyTableRow> getOverriddenRows() {
        List<PolicyTableRow> overridden = new ArrayList<PolicyTableRow>();
        for (PolicyTableRow row : rows) {
            if (!row.isInherited()) {
                overridden.add(row);
            }
        }
        return overridden;
    }

    /**
     * @param indexColumns the positions of the index columns
     * @return the index values of every row, in the same order as getRows()
     */
    public List<List<String>> getIndexValues(int[] indexColumns) {
        List<List<String>> indexValues = new ArrayList<List<String>>(rows.size());
        for (PolicyTableRow row : rows) {
            indexValues.add(row.getIndexValues(indexColumns));
        }
        return indexValues;
    }
}
