package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.IntList;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;

import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Comparator of policy table rows supporting multi-column sorting, and case-sensitivity settings.
 */
public class SortedPolicyTableModelComparator implements Comparator<Integer>
{
	/**
	 * Fields used for sorting. Items are indexes of table fields.
	 * First items have higher priority
	 */
	private IntList sortingOrder = null;
	
	/**
	 * Directions for sorting order for columns 
	 */
	private List sortingDirections = null;
	/** Whether sorting is case sensitive */
	private boolean caseSensitive;
	
	private final PolicyTable currentTable;	
	private final BitSet integerColumns = new BitSet();
	
	/**
	 * Integer columns are detected once, from the MIB types for this version. Bit i matches value
	 * index i in a row.
	 */
	public SortedPolicyTableModelComparator(PolicyTable currentTable, MIBTable tableMibNode, int mibVersion, boolean caseSensitive)
	{
		this.currentTable = currentTable;
		this.caseSensitive = caseSensitive;
		int columnCount = tableMibNode.getColumnCount(mibVersion);
		for (int i = 0; i < columnCount; i++) {
			MIBLeaf columnMibNode = tableMibNode.getColumnNode(i, mibVersion);
			if (SnmpVarTypes.isIntegerType(columnMibNode.getType())) {
				integerColumns.set(i);
			}
		}
	}
	
	public IntList getSortingOrder()
	{
		return sortingOrder;
	}

	public void setSortingOrder(IntList sortingOrder)
	{
		this.sortingOrder = sortingOrder;
	}
	
	public List getSortingDirections() {
		return sortingDirections;
	}
	
	public void setSortingDirections(List sortingDirections) {
		this.sortingDirections = sortingDirections;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public final int compare(Integer firstIndex, Integer secondIndex)
	{
		PolicyTableRow r1 = (PolicyTableRow) currentTable.getRows().get(firstIndex);
		PolicyTableRow r2 = (PolicyTableRow) currentTable.getRows().get(secondIndex);
		
		// Both settings must be set before comparing. The directions list needs at least as many
		// entries as the sorting order.
		IntList sortingOrder = this.sortingOrder;
		List sortingDirections = this.sortingDirections;
		final int sortingOrderSize = sortingOrder.size();
		for (int i = 0; i < sortingOrderSize; i++)
		{
			int index = sortingOrder.getInt(i);
			
			int comparisonResult;
			// Any direction other than ASCENDING, null included, sorts that column descending by
			// swapping the arguments.
			if (sortingDirections.get(i) == SortOrder.ASCENDING) {
				comparisonResult = compareFields(r1, r2, index);
			} else {
				comparisonResult = compareFields(r2, r1, index);
			}
			
			// The first column that differs decides the result, which is reduced to -1 or 1.
			if (comparisonResult > 0) return 1;
			if (comparisonResult < 0) return -1;
		}
		return 0;
	}
	
	/**
	 * Compares table values by given index.
	 * Values of integer columns are compared numerically when they parse, other values as Strings.
	 * @return positive if first greater than second, 0 if first equals second and negative otherwise.
	 */
	protected int compareFields(PolicyTableRow r1, PolicyTableRow r2, int index)
	{
		String value1 = (String) r1.getValues().get(index);
		String value2 = (String) r2.getValues().get(index);
		
		// Nulls sort before any non-null value, and two nulls are equal.
		if (value1 == value2) return 0;
		if (value1 == null) return -1;
		if (value2 == null) return 1;
		
		// Integer columns compare numerically, so "9" sorts before "10", unlike a string
		// comparison. If either value fails to parse, the pair falls through to string comparison.
		if (integerColumns.get(index)) {
			try {
				long longValue1 = LongUtils.parseLong(value1);
				long longValue2 = LongUtils.parseLong(value2);
				if (longValue1 > longValue2) return 1;
				if (longValue1 < longValue2) return -1;
				return 0;
			} catch (FNumberFormatException fallbackToStringComparison) { }
		}
		
		return caseSensitive ? value1.compareTo(value2) : value1.compareToIgnoreCase(value2);
	}
}
