package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 *
 * ValueEditor class provides a component editor for editing of data type
 * specific values.
 *
 * Use method setValue in order to set value, setEnabled is for enabling or
 * disabling component on the fly.
 *
 * Value change event is fired after data has been changed in the editor.
 * Register listener implementing valueChanged -method for receiving the event.
 *
 * Use static method ValueEditor.getEditor (int type) to get a certain
 * type of value editor.
 *
 */
public abstract class ValueEditor {


//--------------------------------------------------------------------------

	/** Maximum number of characters in string policy values. */
	public static final int MAX_POLICY_STRING_LENGTH = 57344;

	public static final Color TEXT_COLOR = Style.TEXT_COLOR;
	public static final Color TEXT_INHERITED_COLOR = Color.GRAY;
	public static final Color TEXT_REDDEN_COLOR = Style.OVERRIDDEN_INVALID_COLOR;
	public static final Color TEXT_REDDEN_INHERITED_COLOR = Style.INHERITED_INVALID_COLOR;
	/** The color of the text when a text field, text area or table cell
	 * is selected, redden and uses the default selection color. */
	public static final Color TEXT_REDDEN_SELECTED_COLOR;
	/** The color of the text used in a combo box list at non-inherited options;
	 * depends on whether running on Windows Vista or Server 2008 with a Windows theme active. */
	public static Color TEXT_REDDEN_SELECTED_COMBOBOX_COLOR;
	/** The color of the text used in a combo box list at the inherited option. */
	public static final Color TEXT_REDDEN_SELECTED_INHERITED_COMBOBOX_COLOR;

	/**
	 * Single-line, not in-place, no Unicode, no checkbox values.
	 */
	public static ValueEditor getEditor(int type) {
		return createValueEditor(type, false, false, false);
	}

	public static ValueEditor createValueEditor(int type,
		boolean multiline, boolean isInPlaceEditing, boolean useUnicode)
	{
		return getEditor(type, multiline, isInPlaceEditing, useUnicode, null);
	}

	public static ValueEditor getEditor(int type,
		boolean multiline, boolean isInPlaceEditing, boolean useUnicode, Object[] checkboxOnOffValues)
	{
		// String types 1, 6 and 8 share StringEditor, and 3 and 4 share UnsignedIntEditor.
		// checkboxOnOffValues is used only for 0, and isInPlaceEditing only for 2 and 5.
		switch( type)
		{
			case 0:
			{
				return new IntEditor(checkboxOnOffValues);
			}
			case 1:
			{
				return new StringEditor(type, multiline, useUnicode);
			}
			case 2:
			{
				return new IpAddressEditor(isInPlaceEditing);
			}
			case 3:
			case 4:
			{
				return new UnsignedIntEditor(type);
			}
			case 5:
			{
				return new TimeTicksEditor(isInPlaceEditing);
			}
			case 6:
			{
				return new StringEditor(type, multiline, useUnicode);
			}
			case 7:
			{
				return new OIDEditor();
			}
			case 8:
			{
				return new StringEditor(type, multiline, useUnicode);
			}
			case 9:
			{
				return new NULLEditor();
			}
		}

		// Any other type code throws.
		throw new IllegalArgumentException( "Unknown MIB leaf type: " + type);
	}

//--------------------------------------------------------------------------

	static {
		// Runs once at class load; the non-final combo box color is fixed then from the platform
		// and theme checks.
		TEXT_REDDEN_SELECTED_COLOR = TEXT_REDDEN_INHERITED_COLOR;
		// on Windows Vista or Server 2008 with an active Windows theme
		// the combo box list uses the plain redden color
		if (UiUtils.isOnVistaOrServer2008() && UiUtils.isWindowsThemeActive()) {
			TEXT_REDDEN_SELECTED_COMBOBOX_COLOR = TEXT_REDDEN_COLOR;
		} else {
			TEXT_REDDEN_SELECTED_COMBOBOX_COLOR = TEXT_REDDEN_INHERITED_COLOR;
		}
		TEXT_REDDEN_SELECTED_INHERITED_COMBOBOX_COLOR = TEXT_REDDEN_INHERITED_COLOR;
	}
//--------------------------------------------------------------------------

	protected int snmpType;

	private boolean
			isDefault = true,
			isError = false,
			enabled = true,
			coalesceTyping = false;

	/**
	 * Copy-on-write lets listeners add or remove listeners while an event is being fired. Each
	 * firing walks the list as it was when the loop started.
	 */
	private final List<ValueChangeListener> valueChangeListeners =
			new CopyOnWriteArrayList<ValueChangeListener>();


//--------------------------------------------------------------------------


	protected ValueEditor( int snmpType)
	{
		this.snmpType = snmpType;
	}


	public abstract SnmpVar getValue();


	/**
	 * Check if the represented value content is valid attribute value.
	 * Subclass that does validation must override this.
	 * @return true if the value is valid
	 */
	public boolean isValidValue()
	{
		return true;
	}


	public abstract void setValue( SnmpVar value, PolicyRestriction defaultRestriction);

	/** Set the subcomponents editable on/off. */
	public abstract void setEditable( boolean editable);

	/**
	 * Switches between multiline or single-line editing mode for string type.
	 * This method has no effect if value editor type is not a string type.
	 *
	 * @param multiline <code>true</code> if multiline editor should be used
	 */
	public void setMultiline(boolean multiline) {
	}

	/**
	 * Set some options for multiline mode editor. This method has no effect if value editor
	 * type is not a string type.
	 *
	 * @param wrapLines whether text wrapping at word boundaries should be used
	 * @param rowsNumber number of rows setting
	 * @param columnNumber number of columns setting
	 * @param acceptNewLines <code>true</code> if newline characters are allowed
	 *            in editor and accepted on typing
	 */
	public void setMultilineOptions(boolean wrapLines,
			int rowsNumber, int columnNumber, boolean acceptNewLines)
	{
	}

	public void setColumns(int columns)
	{
	}

	public final boolean isDefault()
	{
		return isDefault;
	}


	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	/**
	 * Use this to enable error state mode in ValueEditor. Markings for error state must
	 * be done in subclasses.
	 *
	 * @param isError
	 */
	public void setError( boolean isError)
	{
		this.isError = isError;
	}


	public final boolean isError()
	{
		return isError;
	}


	/** Return the component drawn for this editor. */
	public abstract javax.swing.JComponent getComponent();


	public final void addValueChangeListener(ValueChangeListener l)
	{
		valueChangeListeners.add( l);
	}


	public final void removeValueChangeListener(ValueChangeListener l)
	{
		// Removing a listener that was never added does nothing. A listener added twice is called
		// twice, and one remove drops only one copy.
		valueChangeListeners.remove( l);
	}


	protected void fireValueChanged()
	{
		// getValue runs once per firing, and every listener gets the same event.
		fireValueChanged(new ValueChangeEvent(this, this.getValue()));
	}

	protected void fireValueChanged( ValueChangeEvent e)
	{
		// An exception from one listener stops the ones after it.
		for(ValueChangeListener l : valueChangeListeners) {
			l.valueChanged( e);
		}
	}


	/** request focus on the edit field */
	public abstract void requestFocus();


	/** Change the text alignment of the value label. */
	public void setAlignment( int alignment)
	{
	}


	/** Return whether this value editor is enabled. */
	public boolean isEnabled()
	{
		return enabled;
	}


	/** Enable/disable this value editor. */
	public void setEnabled( boolean enabled)
	{
		this.enabled = enabled;
		// getComponent must not return null here.
		getComponent().setEnabled( enabled);
	}


	/** Return is context menu enabled for this text component if given at the moment. */
	public boolean isTextComponentContextMenuEnabled()
	{
		return false;
	}


	/** Set the context menu enabled on/off for this text component if possible. */
	public void setTextComponentContextMenuEnabled( boolean enabled)
	{
	}


	public boolean isCoalesceTyping()
	{
		return coalesceTyping;
	}


	public void setCoalesceTyping( boolean co)
	{
		coalesceTyping = co;
	}

/**
 * Saves any value being edited by this object.
 * <p>
 * Does nothing by default; subclasses may override it.
 * </p>
 */
	public void saveValueBeingEdited() {
		// do nothing
	}
}
