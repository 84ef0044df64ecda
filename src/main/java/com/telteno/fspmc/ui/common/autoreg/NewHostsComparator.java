/*
 * Orders hosts for the new hosts table by several columns in turn. The public compare walks the
 * columns in sortingOrder, and the private compare picks a rule from the column kind that
 * NewHostsTableModel reports. The first non-zero result decides, so later columns only break ties.
 * Both sorting fields must be assigned before any comparison.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.HostNameComparator;
import com.telteno.common.util.IntList;
import com.telteno.fspms.api.domain.Host;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

final class NewHostsComparator implements Comparator<Host> {
	private final NewHostsTableModel model;
	/**
	 * Column indexes in priority order; entry i pairs with entry i of sortingDirections.
	 */
	IntList sortingOrder = null;
	List sortingDirections = null;
	NewHostsComparator(NewHostsTableModel model) {
	    this.model = model;
	}

    public int compare(Host h1, Host h2) {
        AssertUtils.checkParamIsNotNull(h1);
        AssertUtils.checkParamIsNotNull(h2);
        
        // Copies the fields to locals so one loop uses a single snapshot of both.
        final IntList sortingOrder = this.sortingOrder;
        final List sortingDirections = this.sortingDirections;
        final int sortingOrderSize = sortingOrder.size();
        for (int i = 0; i < sortingOrderSize; i++) {
            final int sortingColumn = sortingOrder.getInt(i);
            
            int comparisonResult;
            // Any direction other than ASCENDING swaps the operands, so a descending name column
            // puts B before A.
            if (sortingDirections.get(i) == SortOrder.ASCENDING) {
                comparisonResult = compare(h1, h2, sortingColumn);
            } else {
                comparisonResult = compare(h2, h1, sortingColumn);
            }
            
            if (comparisonResult > 0) {
                return 1;
            }
            if (comparisonResult < 0) {
                return -1;
            }
        }

        return 0;
    }
	
	private int compare(Host host1, Host host2, int sortingColumn) {
	    if (sortingColumn == model.getDisplayNameColumnIndex()) {
	        return host1.compareTo(host2);
		} else if (sortingColumn == model.getTimestampColumnIndex()) {
			// Compares the raw connection times, not the formatted text the model shows for this
			// column.
			return ObjectUtils.compareTo(host1.getLastConnectionTime(), host2.getLastConnectionTime());
		} else {
		    String prop1 = model.getNewHostProperty(host1, sortingColumn);
			String prop2 = model.getNewHostProperty(host2, sortingColumn);
			
			if (sortingColumn == model.getWinsColumnIndex()) {
			    return HostNameComparator.getInstance().compare(prop1, prop2);
			}
			
			// Nulls sort first and two nulls are equal; other values compare ignoring case.
			if (prop1 == prop2) {
				return 0;
			}
			
			if (prop1 == null) {
				return -1;
			}
			
			if (prop2 == null) {
				return 1;
			}
			return prop1.compareToIgnoreCase(prop2);
		}
	}
}
