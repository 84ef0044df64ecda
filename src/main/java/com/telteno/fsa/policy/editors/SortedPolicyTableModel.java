package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IntList;
import com.telteno.fsa.FsaPrivateApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Table model supporting custom sorting with multi-column support, and case-sensitivity settings.
 */
public class SortedPolicyTableModel extends PolicyTableModel
{

	/**
	 * New sorted table model.
	 * @param fsa used for loading table data
	 * @param editor table editor
	 * @param sortingSettingsSource source of sorting settings 
	 */
	public SortedPolicyTableModel(FsaPrivateApi fsa, TableEditor editor, SortingSettingsSource sortingSettingsSource)
	{
		super(fsa, editor);
		this.sortingSettingsSource = sortingSettingsSource;
	}

	/**
	 * Permutation from VISIBLE to VIRTUAL indexes.
	 */
	protected final List<Integer> permutation = new ArrayList<Integer>(); 
	
	/**
	 * Comparator used for sorting.
	 */
	protected SortedPolicyTableModelComparator comparator;
	
	/** Sorting settings manager */
	private final SortingSettingsSource sortingSettingsSource;

	@Override
	public void setup()
	{
		super.setup();
		
		// sort() uses this comparator, so no table change may be fired before setup has run.
		this.comparator = createComparator();
	}

	/**
	 * Creates a new SortedPolicyTableModelComparator
	 * @return A newly created SortedPolicyTableModelComparator used for sorting
	 */
	protected SortedPolicyTableModelComparator createComparator()
	{
		return new SortedPolicyTableModelComparator(currentTable, editor.getTableMibNode(), editor.getMibVersion(), false);
	}
	
	@Override
	public int getRealRowIndex(int rowIndex)
	{
		// rowIndex is a visible position, and the permutation maps it to the index in the unsorted
		// row list. The mapping is valid only for the rows that existed at the last sort.
		return permutation.get(rowIndex);
	}
	
	@Override
	public void fireTableChanged(TableModelEvent e)
	{
		// Every change event re-sorts all rows before listeners are notified, so anything that
		// reads rows while handling the event sees the new order.
		sort();
		super.fireTableChanged(e);
	}
	
	/**
	 * Sorts the permutation table.
	 */
	private void sort()
	{
		IntList visibleOrder = sortingSettingsSource.getSortingOrder();
		IntList mibOrder = new IntList();
		for (int i = 0; i < visibleOrder.size(); i++) {
			// The sorting settings hold visible column indexes, but the comparator expects MIB
			// leaf indexes, so each one is translated here.
			mibOrder.add(getLeafIndexForColumn(visibleOrder.getInt(i)));
		}
		comparator.setSortingOrder(mibOrder);
		comparator.setSortingDirections(sortingSettingsSource.getSortingDirections());
		
		permutation.clear();
		
		// The permutation is rebuilt as the identity before sorting: 3 rows give [0, 1, 2].
		// Collections.sort is stable, so rows that compare equal keep their original order.
		for (int i = 0; i < getRowCount(); i++)
		{
			permutation.add(IntegerUtils.asInteger(i));
		}
		
		Collections.sort(permutation, comparator);
	}
	
}
