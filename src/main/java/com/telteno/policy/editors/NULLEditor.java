/*
 * Shows the NULL type (code 9) as a disabled label in a border-layout panel. getValue always
 * returns a new SnmpNull, and setValue, setEditable and requestFocus do nothing, so the only thing
 * that can change is where the label sits.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpNull;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Editor for the NULL type; shows a disabled label only.
 */
// package access
final class NULLEditor extends ValueEditor
{
	private final FPanel comp = new FPanel( new BorderLayout());
	private final FLabel label = new FLabel( ResourceUtils.getResourceString( "nullLabel"));
	/**
	 * Tracks the region the label currently occupies; it starts as CENTER to match the region the
	 * constructor uses.
	 */
	private int alignment = SwingConstants.CENTER;

	NULLEditor()
	{
		super( 9);
		label.setEnabled( false);
		label.setHorizontalAlignment( SwingConstants.CENTER);
		comp.add( label, BorderLayout.CENTER);
	}


	@Override
	public JComponent getComponent()
	{
		return comp;
	}


	@Override
	public void requestFocus()
	{
	}


	@Override
	public SnmpVar getValue()
	{
		return new SnmpNull();
	}


	@Override
	public void setValue( SnmpVar value, PolicyRestriction defaultRestriction)
	{
	}


	@Override
	public void setEditable( boolean editable)
	{
	}


	@Override
	public void setAlignment( int alignment)
	{
		// Only CENTER and LEFT are accepted; any other value throws before the field is updated,
		// so the previous alignment stays recorded. Adding the same label again moves it to the
		// new region rather than duplicating it.
		if(alignment != this.alignment) {
			switch (alignment) {
				case SwingConstants.CENTER:
					comp.add( label, BorderLayout.CENTER);
					break;

				case SwingConstants.LEFT:
					comp.add( label, BorderLayout.WEST);
					break;

				default:
					throw new IllegalArgumentException("invalid alignment: " + alignment);
			}
			this.alignment = alignment;
		}
	}

}
