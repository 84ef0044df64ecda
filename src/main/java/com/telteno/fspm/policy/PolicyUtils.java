package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpTimeticks;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for setting values: their visible form, their check against the leaf type and the
 * restriction in force, the value given to value editors, and building and naming table rows.
 */
public final class PolicyUtils {

    /** The internal type of a leaf whose value is a time in seconds since 1970. */
    private static final String DATE_AND_TIME = "DateAndTime";

    private PolicyUtils() {
    }

    /**
     * Gives the form in which a value is shown: the name of the choice when the restriction is a
     * PolicyChoice with a named item of that value, a readable duration for a TimeTicks leaf
     * (e.g. "00:00:03.60" for 360), the date and time for a leaf of the internal type
     * DateAndTime (seconds since 1970), and the value itself otherwise.
     *
     * @return the visible form, or null for a null value
     */
    public static String getValueVisualRepresentation(MIBLeaf leaf, String value, PolicyRestriction restriction) {
        if (value == null) {
            return null;
        }
        if (restriction instanceof PolicyChoice) {
            SnmpVar item = ((PolicyChoice) restriction).getValueToChoiceItemMap().get(value);
            if (item != null && item.getVisibleValue() != null) {
                return item.getVisibleValue();
            }
        }
        if (leaf != null && DATE_AND_TIME.equals(leaf.getInternalTypeName())) {
            try {
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(new Date(Long.parseLong(value.trim()) * 1000L));
            } catch (NumberFormatException e) {
                return value;
            }
        }
        if (leaf != null && leaf.getType() == SnmpVarTypes.TIMETICKS) {
            try {
                return SnmpTimeticks.toString(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                return value;
            }
        }
        return value;
    }

    /**
     * Like getValueVisualRepresentation(leaf, value, restriction), with the restriction in force
     * in the given policies (the leaf's own restriction when policies is null).
     *
     * @param version the MIB version, or -1 for the latest one
     */
    public static String getValueVisualRepresentation(MIBLeaf leaf, String value, EffectivePolicies policies, int version) {
        PolicyRestriction restriction;
        if (leaf == null) {
            restriction = null;
        } else if (policies != null) {
            restriction = policies.getRestriction(leaf, version);
        } else {
            restriction = leaf.getRestriction();
        }
        return getValueVisualRepresentation(leaf, value, restriction);
    }

    /**
     * Checks a value: it must be a well-formed value of the leaf's type and be accepted by the
     * restriction (if any). A final value that fails is reported as FINAL_VALUE_NOT_ALLOWED,
     * because the host user cannot correct it. A null value (none set) is valid.
     */
    public static ValueCheckResult checkValueAndRestrictions(MIBLeaf leaf, String value,
            PolicyRestriction restriction, boolean isFinal) {
        if (value == null) {
            return ValueCheckResult.VALID_VALUE;
        }
        SnmpVar var = SnmpVar.createSnmpVar(leaf.getType(), value, restriction);
        if (!var.isValid()) {
            return isFinal ? ValueCheckResult.FINAL_VALUE_NOT_ALLOWED : ValueCheckResult.INVALID_VALUE;
        }
        if (restriction != null && !restriction.isAcceptable(var)) {
            return isFinal ? ValueCheckResult.FINAL_VALUE_NOT_ALLOWED : ValueCheckResult.RESTRICTION_VIOLATED;
        }
        return ValueCheckResult.VALID_VALUE;
    }

    /**
     * Makes the variable that a value editor shows: of the leaf's type, carrying the restriction
     * (a PolicyChoice turns the editor into a choice list) and, for a choice item, its name.
     *
     * @return the variable, or null when there is no value and no choice to offer
     */
    public static SnmpVar createSnmpVarForValueEditor(MIBLeaf leaf, String value, PolicyRestriction restriction) {
        if (value == null && !(restriction instanceof PolicyChoice)) {
            return null;
        }
        return SnmpVar.createSnmpVar(leaf.getType(), value, restriction);
    }

    /**
     * Builds a row from its index values and its other values: the index values go to the
     * table's index column positions (in the table's index order), the other values fill the
     * remaining positions in column order, including any positions after the last MIB column.
     */
    public static PolicyTableRow createPolicyTableRow(boolean inherited, List<String> indexValues,
            List<String> nonIndexValues, MIBTable table, int version) {
        int[] indexColumns = table.getIndexColumns(version);
        int size = indexValues.size() + nonIndexValues.size();
        String[] values = new String[size];
        boolean[] isIndex = new boolean[size];
        for (int i = 0; i < indexColumns.length && i < indexValues.size(); i++) {
            int column = indexColumns[i];
            if (column >= 0 && column < size) {
                values[column] = indexValues.get(i);
                isIndex[column] = true;
            }
        }
        Iterator<String> others = nonIndexValues.iterator();
        for (int column = 0; column < size && others.hasNext(); column++) {
            if (!isIndex[column]) {
                values[column] = others.next();
            }
        }
        return new PolicyTableRow(inherited, values);
    }

    /**
     * Names a row by the visible forms of its index values joined with ", " (e.g. "1, www"), or
     * of all its values when the table has no index columns.
     */
    public static String createPolicyTableRowName(PolicyTableRow row, EffectivePolicies policies,
            MIBTable table, int version) {
        int[] columns = table.getIndexColumns(version);
        if (columns.length == 0) {
            columns = new int[row.getValues().size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = i;
            }
        }
        StringBuilder name = new StringBuilder();
        List<String> values = row.getIndexValues(columns);
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                name.append(", ");
            }
            String visible = getValueVisualRepresentation(table.getColumnNode(columns[i], version),
                    values.get(i), policies, version);
            name.append(visible != null ? visible : "");
        }
        return name.toString();
    }
}
