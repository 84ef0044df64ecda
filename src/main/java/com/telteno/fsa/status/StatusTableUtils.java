/*
 * Parses a JSON array of string arrays into rows sized to the column count of the table entry for
 * the given MIB version; short rows are padded with empty strings and extra cells are dropped. A
 * null or empty input gives an empty immutable list.
 */
package com.telteno.fsa.status;

import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.lang.StringUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StatusTableUtils {

    private static Gson gson = new Gson();

    public static List<String[]> getTable(StatusManager statusManager, EffectivePolicies policies, MIBTable mibTable, int mibVersion, String serializedTableString) {
        if (StringUtils.isNullOrEmpty(serializedTableString)) {
            return Collections.emptyList();
        }

        MIBTableEntry tableEntry = mibTable.getEntry(mibVersion);

        List<String[]> rows = new ArrayList<>();
        for (String[] tableRow : gson.fromJson(serializedTableString, String[][].class)) {
            String[] row = new String[tableEntry.getChildrenNumber(mibVersion)];

            for (int i = 0; i < row.length; i++) {
                // Example: a three-column entry turns ["a"] into ["a", "", ""] and ["a", "b", "c",
                // "d"] into ["a", "b", "c"].
                row[i] =  i < tableRow.length ? tableRow[i] : "";
            }
            rows.add(row);
        }
        return rows;
    }

}
