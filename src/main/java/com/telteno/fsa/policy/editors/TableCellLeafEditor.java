/*
 * Edits one leaf value of a policy table row inside a table cell. init builds the component and
 * the link listener, and it must run before start, which uses that component. start binds the
 * editor to the session's MIB leaf, rebuilds the value editor only when the leaf object changes,
 * and loads the current row's value with its range and error state. Edits come back through
 * valueChanged, which stores a changed row in the policies through replaceTableRows and refreshes
 * the policy view's current row. stop saves the pending value only when the domain, leaf OID or
 * row index differs.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpTimeticks;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.advanced.policy.MibTreeNode;
import com.telteno.fspmc.ui.advanced.policy.MibTreeRow;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.RowAlreadyExistsException;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;

/**
 * Editor for SnmpVars in table cell.
 */
public class TableCellLeafEditor extends AbstractEditor implements ValueChangeListener
{
	private PolicyEditorComponent component;
	private ValueEditor valueEditor;
	private MIBLeaf mibLeaf;
	private EditTableLinkHelper editTableLinkHelper;

	private Policies policies;
	
    @Inject
    public void setPolicies( Policies policies )
    {
        this.policies = policies;
    }
    
    @PostConstruct
	public void init() 
	{
		component = new LeafEditorComponent();
		// The component is built read-only or editable according to the session manager's mode at
		// construction time.
		component.init(fspmc.getSessionManager().isReadOnlyMode());
		// Listeners are attached to component, so this call needs the component created just
		// above.
		initActionListeners();
	}
	
	public void start(EditingSession editingSession)
	{
		super.start(editingSession);
		// Only leaf nodes are accepted, because the cast to MIBLeaf below and every later field
		// lookup rely on a leaf whose grandparent is a table.
		if (!(editingSession.getMibNode() instanceof MIBLeaf)) 
		{
			throw new IllegalArgumentException("LeafEditor can be used for MIB leaf nodes only");
		}
		boolean nodeChanged = false;
		// The check compares by identity. A new value editor and help text appear only for a
		// different leaf object, while the value itself is reloaded on every start.
		if (mibLeaf != editingSession.getMibNode())
		{
			mibLeaf = (MIBLeaf)editingSession.getMibNode();
			nodeChanged = true;
			valueEditor = LeafEditor.createValueEditor(mibLeaf);
			fireHelpTextChanged();
		}
		// The value is reloaded on each start, so moving to another row in the same column shows
		// that row's value.
		setValueToEditor(getValueFromPolicy());
		PolicyTableRow currentRow = TableRowEditor.getCurrentRow(getEditingSession(), getCurrentMibTable());
		// Inherited rows put the value editor into its default state.
		valueEditor.setDefault(currentRow.isInherited());
		valueEditor.setEditable(!fspmc.getSessionManager().isReadOnlyMode());
		if (nodeChanged)
		{
			component.setValueEditor(valueEditor.getComponent(), LeafEditor.getFillVertically(mibLeaf));
		}
		component.setComponentVisible(0, false);
		component.setComponentVisible(10, false);
		component.setComponentVisible(14, false);
        component.setComponentVisible( 2, false );
		// The helper is recreated on each start so that the link's visibility, text and target
		// follow the current leaf.
		editTableLinkHelper = new EditTableLinkHelper(fspmc, mibLeaf, "leafEditor");
		boolean editTableLinkVisible = editTableLinkHelper.isEditTableLinkVisible();
		// 18 is the "edit table" link component
		component.setComponentVisible(18, editTableLinkVisible);
		if (editTableLinkVisible)
		{
			component.setComponentText(18, editTableLinkHelper.getEditTableLinkText());
		}
		component.revalidateAndRepaint();
	}
	
	public void stop(EditingSession newEditingSession) 
	{
		EditingSession oldEditingSession = getEditingSession();
		// Either session being null counts as a change. For example, moving from row 3 to row 4 of
		// the same column changes the row index, so the pending value is saved before the session
		// switches.
		if (contextChanges(oldEditingSession, newEditingSession))
		{
			valueEditor.saveValueBeingEdited();
		}
		super.stop(newEditingSession);
	}
	
	private boolean contextChanges(EditingSession oldEditingSession, EditingSession newEditingSession)
	{
		return oldEditingSession == null ||
			newEditingSession == null ||
			!oldEditingSession.getDomain().equals(newEditingSession.getDomain()) || 
			!oldEditingSession.getMibNode().getOid().equals(newEditingSession.getMibNode().getOid()) ||
			oldEditingSession.getTableRowIndex() != newEditingSession.getTableRowIndex();
	}
	
	public void savePolicyBeingEdited()
	{
		valueEditor.saveValueBeingEdited();
	}
	
	public JComponent getComponent()
	{
		return (JComponent)component;
	}
	
	public boolean requestFocus()
	{
		valueEditor.requestFocus();
		return true;
	}
	
	/**
	 * Sets up listeners for GUI elements
	 */
	private void initActionListeners()
	{
		component.addActionListener(18, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The link goes to the table's OID from the helper made in the most recent start.
				fspmc.getGuiManager().locateOid(null, editTableLinkHelper.getTableOid(), -1, false);
			}
		});
	}

	public void valueChanged(ValueChangeEvent event)
	{
		// Only the string form of the edited SnmpVar is stored in the row.
		setValueToPolicy(event.getValue().getValue());
	}

	private void setValueToEditor(SnmpVar value)
	{
		PolicyRestriction policyRestriction = getRestriction(value);
		// Only a PolicyRange restriction shows bounds. Any other restriction, or none, clears the
		// displayed range.
		if (policyRestriction instanceof PolicyRange)
		{
			// 5 is the TimeTicks type
			if (mibLeaf.getType() == 5)
			{
				PolicyRange range = (PolicyRange) policyRestriction;
				// TimeTicks bounds are turned into text from their long values, and a missing
				// bound shows as an empty string.
				component.setRange(range.getLower() != null ? SnmpTimeticks.toString(range.getLongLower()) : "",
				                   range.getHigher() != null ? SnmpTimeticks.toString(range.getLongHigher()) : "",
				                   true);
			}
			else
			{
				component.setRange(((PolicyRange)policyRestriction).getLower(),
					((PolicyRange)policyRestriction).getHigher(), false);
			}
		} 
		else
		{
			component.setRange(null, null, false);
		}
		// The listener is detached while the value is set, so loading a value does not fire
		// valueChanged and write it back into the policies.
		valueEditor.removeValueChangeListener(this);
		valueEditor.setValue(value, getTypeRestriction());
		valueEditor.addValueChangeListener(this);
		setErrorStateToEditor(value);
		component.revalidateAndRepaint();
	}
	
	private SnmpVar getValueFromPolicy() 
	{
		PolicyTableRow currentRow = TableRowEditor.getCurrentRow(getEditingSession(), getCurrentMibTable());
		// The row's value list is indexed by the leaf's position within its parent entry.
		String value = (String) currentRow.getValues().get(getCurrentFieldIndexInRow());
		return PolicyUtils.createSnmpVarForValueEditor(mibLeaf, value, getRestriction(mibLeaf));
	}

	private PolicyRestriction getRestriction(MIBLeaf mibLeaf)
	{
		EditingSession session = getEditingSession();
		return session.getPolicies().getRestriction(mibLeaf, session.getMibVersion());
	}
	
	/**
	 * Returns index of the current field in the table row.
	 */
	private int getCurrentFieldIndexInRow()
	{
		// The position depends on the session's MIB version, which matches how the row's values
		// are ordered.
		return mibLeaf.getParent().indexOf(mibLeaf, getEditingSession().getMibVersion());
	}

	private void setValueToPolicy(String value)
	{
		// The index columns form the row key used to identify the old and new rows.
		int[] indexColumns = getCurrentMibTable().getIndexColumns(getEditingSession().getMibVersion());
        PolicyTableRow currentRow = TableRowEditor.getCurrentRow(getEditingSession(), getCurrentMibTable());
		// changeValue yields a separate row, so currentRow still holds the old key that is needed
		// below.
		PolicyTableRow newRow = currentRow.changeValue(getCurrentFieldIndexInRow(), value);
        updateCurrentRow( newRow );
        try
        {
	        // The old key is passed as the set of rows to replace, together with a map from the
	        // new key to the new non-index values. Editing an index column changes the key and can
	        // collide with an existing row.
	        policies.replaceTableRows(
	                        getEditingSession().getDomain().getId(),
	                        getCurrentMibTable().getOid(),
	                        FCollections.asSet( new List[] { currentRow.getIndexValues( indexColumns ) } ),
	                        FCollections.asMap( new Map.Entry[] { FCollections.entry( newRow.getIndexValues( indexColumns ), newRow.getNonIndexValues( indexColumns ) ) } ) );
        }
        catch (RowAlreadyExistsException e)
        {
			fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString(TableEditor.class, "cannotReplaceExistingRow"));
		}
	}

    private void updateCurrentRow( PolicyTableRow newRow )
    {
        // The view is refreshed only when the policy view exists and its selected node sits under
        // a MibTreeRow; otherwise the method returns without changes.
        PolicyView policyView = (PolicyView)fspmc.getGuiManager().getViewById( "Adv.PolicyView" );
        if (policyView == null)
            return;
        MibTreeNode treeNode = policyView.getSelectedTreeNode();
        if (treeNode == null || !(treeNode.getParent() instanceof MibTreeRow))
            return;
        policyView.updateCurrentPolicyTableRow( newRow );
    }

	private PolicyRestriction getTypeRestriction()
	{
		return getRestriction(mibLeaf);
	}
	
	private void setErrorStateToEditor(SnmpVar value)
	{
		try
		{
			// A null value counts as correct and clears the error.
			boolean isCorrectValue = true;
			if (value != null) 
			{
				isCorrectValue = value.isValid();
				if (isCorrectValue && getRestriction(value) != null)
				{
					// The value's own restriction is checked first, then the restriction that the
					// policies define for the leaf.
					isCorrectValue = getRestriction(value).isAcceptable(value);
				}
				if (isCorrectValue && getTypeRestriction() != null)
				{
					isCorrectValue = (getRestriction(value) == null || getRestriction(value).isAcceptable(value)) &&
						getTypeRestriction().isAcceptable(value);
				}
			}
			valueEditor.setError(!isCorrectValue);
		} 
		catch (NumberFormatException e)
		{
			// A number that fails to parse during validation marks the editor as being in error.
			valueEditor.setError(true);
		}
	}
	
	private MIBTable getCurrentMibTable()
	{
		// The leaf's parent is the table entry, and that entry's parent must be the table.
		AssertUtils.assertTrue(mibLeaf.getParent().getParent() instanceof MIBTable);
		return (MIBTable) mibLeaf.getParent().getParent();
	}

	private PolicyRestriction getRestriction(SnmpVar value)
	{
		// A null value has no restriction, so callers skip the check for it.
		return value != null ? value.getPolicyRestriction() : null;
	}
}
