/*
 * Edits TimeTicks values (code 5) through a TimeTicksField that the editor component's
 * createFieldComponent builds and stores in this editor's field. Field changes reach listeners in
 * two ways: action events fire at once and change events fire later, and both are skipped while
 * isInternalSelect() is true. Values pass as plain strings, with an empty string standing for no
 * time.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.SnmpTimeticks;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.TimeTicksField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for TimeTicks type.
 */
// package access
final class TimeTicksEditor extends ComponentValueEditor implements ChangeListener, ActionListener
{

	/** The TimeTicks field. This is a custom component with respect to the superclass. */
	private TimeTicksField timeTicksField;

	/**
	 * Declared without an initializer, because any initializer would run after the superclass
	 * constructor and would overwrite a value that createFieldComponent assigned during that
	 * constructor.
	 */
	TimeTicksEditor(boolean isInPlaceEditing)
	{
		super( 5, isInPlaceEditing);
		timeTicksField.addChangeListener( this);
	}


	@Override
	protected EditorComponent createEditorComponent(boolean isInPlaceEditing)
	{
		return new TimeTicksEditorComponent( isInPlaceEditing);
	}


	@Override
	public void actionPerformed( ActionEvent e)
	{
		// Action events notify listeners immediately, unlike stateChanged, which defers the
		// notification.
		if(!isInternalSelect()) {
			fireValueChanged();
		}
	}

	@Override
	public void stateChanged( ChangeEvent e)
	{
		if(!isInternalSelect()) {
			fireValueChangedLater();
		}
	}

	@Override
	protected void setFieldValue(SnmpVar value)
	{
		// A null value clears the field by going through the same path as an empty string.
		String timeString = (value == null) ? "" : value.getValue();

		// update the field only when needed, keeping the current value intact otherwise
		if(textValueNeedsToBeUpdated( timeString, timeTicksField.getTimeAsString())) {
			try {
				timeTicksField.setTime( timeString);
			}
			catch(NumberFormatException e) {
				timeTicksField.setTime("");
			}
		}
	}

	@Override
	protected String getFieldValue()
	{
		long time = timeTicksField.getTime();
		// A negative time from the field, for example -1, is reported as an empty string, while 0
		// gives "0".
		return time >= 0 ? Long.toString( time) : "";
	}


	/* (non-Javadoc)
	 * @see com.telteno.policy.editors.ValueEditor#isValidValue()
	 */
	@Override
	public boolean isValidValue()
	{
		// While the choices view is in use, the value counts as valid no matter what the time
		// field holds.
		return editorComponent.isUseChoices() || new SnmpTimeticks(timeTicksField.getTimeAsString(), null, null).isValid();
	}


	private class TimeTicksEditorComponent extends EditorComponent
	{

		TimeTicksEditorComponent(boolean isInPlaceEditing)
		{
			super( isInPlaceEditing);
		}


		@Override
		boolean isTextComponentContextMenuEnabled()
		{
			return timeTicksField.isContextMenuEnabled();
		}


		@Override
		void setTextComponentContextMenuEnabled(boolean enabled)
		{
			timeTicksField.setContextMenuEnabled( enabled);
		}

		@Override
		protected JComponent createFieldComponent(boolean isInPlaceEditing)
		{
			return timeTicksField = new TimeTicksField( isInPlaceEditing);
		}


		@Override
		void setComponentEditable(boolean editable)
		{
			super.setComponentEditable(editable);
			timeTicksField.setEditable(editable);
		}

		@Override
		protected void layoutComponent() 
		{
			if (!isUseField()) {
				super.layoutComponent();
				return;
			}
			// For CENTER, a zero x-weight keeps the field at its preferred width in the middle;
			// any other alignment gives weight 1 with a west anchor, so the field sits at the
			// left.
			boolean isAlignedCenter = getAlignment() == SwingConstants.CENTER;
			int weightX = (isAlignedCenter ? 0 : 1);
			FGridBagConstraints.Anchor constraintAnchor = (isAlignedCenter ? 
						FGridBagConstraints.Anchor.GB_CENTER : FGridBagConstraints.Anchor.GB_WEST);
			add(editorComponent, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, weightX, 0.0,
					constraintAnchor, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		}
	}

}
