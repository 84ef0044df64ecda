/*
 * Orders unknown applications by the table's current multi-column sort settings. Sort columns are
 * tried in order, a descending column swaps the arguments, and the first non-zero result decides.
 * Field numbers match the unknown-apps table's columns: 0 publisher, 1 executable name, 2 version,
 * 3 description, 4 host string.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.util.IntList;
import com.telteno.fspms.api.app.Application;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

public final class UnknownApplicationComparator implements Comparator<ShownApplication> {
    private final SortingSettingsSource sortingSettingsSource;

    public UnknownApplicationComparator(SortingSettingsSource sortingSettingsSource) {
        this.sortingSettingsSource = sortingSettingsSource;
    }

    public int compare(ShownApplication sa1, ShownApplication sa2) {
        IntList sortingOrder = sortingSettingsSource.getSortingOrder();
        List sortingDirections = sortingSettingsSource.getSortingDirections();

        int sortingOrderSize = sortingOrder.size();
        for (int i = 0; i < sortingOrderSize; i++) {
            int sortingColumn = sortingOrder.getInt(i);
            int comparisonResult;
            // The direction is tested by identity with `ASCENDING`, so any other value is treated
            // as descending.
            if (sortingDirections.get(i) == SortOrder.ASCENDING) {
                comparisonResult = compare(sa1, sa2, sortingColumn);
            } else {
                comparisonResult = compare(sa2, sa1, sortingColumn);
            }
            // The column result is reduced to -1 or 1 before it is returned.
            if (comparisonResult > 0) {
                return 1;
            } else if (comparisonResult < 0) {
                return -1;
            }
        }

        // Returned when every sort column ties, or when no sort columns are set.
        return 0;
    }

    private int compare(ShownApplication sa1, ShownApplication sa2, int field) {
        Application a1 = sa1.getApplication();
        Application a2 = sa2.getApplication();

        if (field >= 0 && field < 4) {
            // Publisher is the default value for field 0 and is overwritten for fields 1 to 3.
            String value1 = a1.getPublisher();
            String value2 = a2.getPublisher();
            if (field == 1) {
                value1 = a1.getExeName();
                value2 = a2.getExeName();
            } else if (field == 2) {
                value1 = a1.getVersion();
                value2 = a2.getVersion();
            } else if (field == 3) {
                value1 = a1.getDescription();
                value2 = a2.getDescription();
            }
            // Identical references, including two nulls, are equal, and a null sorts before any
            // string. For example, null against "x" gives -1, which a descending column turns into
            // "x" first.
            if (value1 == value2) {
                return 0;
            } else if (value1 == null) {
                return -1;
            } else if (value2 == null) {
                return 1;
            }
            return value1.compareToIgnoreCase(value2);
        } else if (field == 4) {
            // Hosts are compared as the joined string, so "A" sorts before "A, B".
            return sa1.getHostsString().compareToIgnoreCase(sa2.getHostsString());
        }

        // Any field number outside 0 to 4 is treated as a tie.
        return 0;
    }
}
