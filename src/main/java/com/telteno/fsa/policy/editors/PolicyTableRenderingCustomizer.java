package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.EditingSession;

import javax.swing.JTable;

/**
 * Rendering customizer for table policy editors.
 * Replaces internal cell values by their visual representation.
 */
public class PolicyTableRenderingCustomizer extends DefaultObjectRenderingCustomizer
{
	private TableEditor tableEditor;
	
	public PolicyTableRenderingCustomizer(TableEditor tableEditor)
	{
		this.tableEditor = tableEditor;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getObjectVisualRepresentation(JTable table, Object value, int row, int column)
	{
		String stringValue = super.getObjectVisualRepresentation(table, value, row, column);
		// The view column is converted to a model column first, because the user may have
		// reordered columns. The model then maps it to the MIB leaf index that rendering is keyed
		// by.
		int columnNodeIndex = tableEditor.getModel().getLeafIndexForColumn(table.convertColumnIndexToModel(column));
		return getCellValueVisualRepresentation(stringValue, columnNodeIndex);
	}
	
	/**
	 * This implementation replaces internal values by their visual representation for the column's MIB leaf.
	 * @param columnNodeIndex index of column that will be rendered
	 */
	protected String getCellValueVisualRepresentation(String stringValue, int columnNodeIndex)
	{
		MIBLeaf columnNode = tableEditor.getTableMibNode().getColumnNode(columnNodeIndex, tableEditor.getMibVersion());
		// If the current MIB version has no column node at this index, the default string is shown
		// unchanged.
		if (columnNode != null)
		{
			EditingSession session = tableEditor.getEditingSession();
			return PolicyUtils.getValueVisualRepresentation(columnNode, stringValue, session.getPolicies(), session.getMibVersion());
		}
		else
		{
			return stringValue;
		}
	}
}
