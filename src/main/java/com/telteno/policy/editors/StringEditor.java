package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.UiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

/**
 * Editor for string-type fields.
 * <p>
 * String type allows editing multiline value by the call to the <code>setMultiline(boolean)</code> method.
 * </p>
 */
// package access
class StringEditor extends FieldEditor implements UndoableEditListener {
	/**
	 * The text area used in multiline mode (string type only).
	 */
	protected final FTextArea2 valueTextArea =
			new FTextArea2(new FPlainDocument(MAX_POLICY_STRING_LENGTH, true), "valueTextArea");

	protected final FScrollPane scrollPane = new FScrollPane(valueTextArea);

	/** Whether multiline mode is on or off. */
	private boolean multiline;

	StringEditor(int snmpType) {
		this(snmpType, false);
	}

	StringEditor(int snmpType, boolean multiline) {
		this(snmpType, multiline, false);
	}

	StringEditor(int snmpType, boolean multiline, boolean useUnicode) {
		// After this, initI18n runs with ascii8 true unless the type is 1 or Unicode is used. So
		// without Unicode, type 1 accepts only 7-bit characters and the other string types accept
		// 8-bit ones.
		super(snmpType, false);

		// init i18n editors
		// may disable input method and set valueTextField document
		// and may disable Unicode for valueTextField and valueTextArea
		// please note that it also adds undoable edit listener to valueTextField and valueTextArea
		initI18n(snmpType != 1 && !useUnicode, useUnicode);

		// Must be set before setField below, which picks the scroll pane or the text field from
		// this flag.
		this.multiline = multiline;

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// initial number of visible rows
		setRows(7);

		// refresh the component
		editorComponent.setField();
	}

	@Override
	protected EditorComponent createEditorComponent(boolean inPlace) {
		return new StringEditorComponent();
	}

	@Override
	protected void setFieldValue(SnmpVar var) {
		if (multiline) {
			setTextValue(var, valueTextArea);
		} else {
			super.setFieldValue(var);
		}
	}

	@Override
	protected String getFieldValue() {
		return multiline ? valueTextArea.getText() : super.getFieldValue();
	}

	@Override
	public final void setMultiline(boolean multiline) {
		// Already in the requested mode and showing the field, so there is nothing to switch. Every
		// other call rebuilds the component and copies the text across.
		if (multiline == this.multiline && editorComponent.isUseField()) {
			return;
		}
		this.multiline = multiline;
		editorComponent.setField();
		if (multiline) {
			// set new document, i.e. replace text field document by text area document
			valueTextField.getDocument().removeUndoableEditListener(this);
			valueTextArea.setText(valueTextField.getText());
			valueTextArea.getDocument().addUndoableEditListener(this);
			setColumns(valueTextField.getColumns());
		} else {
			//set new document, i.e. replace text area document by text field document
			valueTextArea.getDocument().removeUndoableEditListener(this);
			String text = valueTextArea.getText();
			// The single-line field keeps only the text before the first newline, e.g. "ab\ncd"
			// becomes "ab".
			int lf = text.indexOf('\n');
			valueTextField.setText(lf == -1 ? text : text.substring(0, lf));
			valueTextField.getDocument().addUndoableEditListener(this);
			valueTextField.setColumns(valueTextArea.getColumns());
		}
	}

	@Override
	public void setMultilineOptions(boolean wrap,
		int rowsNumber, int columnNumber, boolean acceptNewLines)
	{
		valueTextArea.setLineWrap(wrap);
		valueTextArea.setWrapStyleWord(wrap);
		setRows(rowsNumber);
		setColumns(columnNumber);
		Document document = valueTextArea.getDocument();
		// Newline acceptance is applied only to FPlainDocument instances; AsciiDocument is one.
		if(document instanceof FPlainDocument) {
			((FPlainDocument) document).setAllowMultiline(acceptNewLines);
		}
	}

	/**
	 * Sets the minimum number of displayed characters.
	 * <p>
	 * A <code>columns</code> value of <code>-1</code>
	 * causes no change to the minimum number of columns.
	 *
	 * @param columns The minimum number of displayed columns
	 * 		of the text field/area component
	 */
	@Override
	public void setColumns(int columns) {
		// In single-line mode, or when the field is not shown, the superclass handles the call,
		// including -1.
		if (!editorComponent.isUseField() || !multiline) {
			super.setColumns(columns);
		} else
		if(columns != -1) {
			valueTextArea.setColumns(columns);
		}
	}

	/**
	 * Sets the minimum number of displayed rows.
	 * <p>
	 * A <code>rows</code> value of <code>-1</code>
	 * causes no change to the minimum number of rows.
	 *
	 * @param rows The minimum number of displayed rows of the text area within the scroll pane
	 */
	private void setRows(int rows) {
		// The minimum height is the top and bottom insets of both borders plus the area's
		// preferred viewport height. Example: rows of 16 px, 7 rows, and insets of 2+2 and 1+1
		// give 6 + 112 = 118. The width is 1 so only the height is constrained.
		if (rows != valueTextArea.getRows() && rows != -1) {
			valueTextArea.setRows(rows);
			// resize scroll pane minimum size to allow displaying
			// of the given number of rows in scrolling text area
			Border scrollPaneBorder = scrollPane.getBorder();
			Border viewportBorder = scrollPane.getViewportBorder();
			int bordersHeight = 0;
			if (scrollPaneBorder != null) {
				Insets borderInsets = scrollPaneBorder.getBorderInsets(scrollPane);
				bordersHeight += borderInsets.top + borderInsets.bottom;
			}
			if (viewportBorder != null) {
				// Viewport border insets are measured against the viewport, not the scroll pane.
				Insets borderInsets = viewportBorder.getBorderInsets(scrollPane.getViewport());
				bordersHeight += borderInsets.top + borderInsets.bottom;
			}
			scrollPane.setMinimumSize(new Dimension(1,
					bordersHeight + valueTextArea.getPreferredScrollableViewportSize().height));
		}
	}

	private void initI18n(boolean ascii8, boolean useUnicode) {
		if (!useUnicode) {
			// Both documents are replaced before the listeners below are added, so the new
			// AsciiDocuments start with their filters on.
			valueTextField.setDocument(new AsciiDocument(ascii8, false));
			valueTextArea.setDocument(new AsciiDocument(ascii8, true));
			UiUtils.disableInputMethod(valueTextField);
			UiUtils.disableInputMethod(valueTextArea);
		}
		// Adding the listener is what turns on the AsciiDocument character filter.
		valueTextField.getDocument().addUndoableEditListener(this);
		valueTextArea.getDocument().addUndoableEditListener(this);
	}

	/**
	 * Permits only ASCII, or 8-bit characters when <code>ascii8</code> is set.
	 * <p>
	 * To be used by {@link StringEditor} and its subclasses only.
	 * </p>
	 * @see StringEditor#initI18n(boolean, boolean)
	 */
	private static class AsciiDocument extends FPlainDocument {
		private final boolean ascii8;
		private boolean useFilter = false;

		AsciiDocument(boolean ascii8, boolean allowMultiline) {
			super(MAX_POLICY_STRING_LENGTH, allowMultiline);
			this.ascii8 = ascii8;
		}

		@Override
		public boolean isAllowed(char ch) {
			// The filter applies only after a listener has been added. Then characters up to 0xFF
			// pass with ascii8, otherwise only up to 0x7F; e.g. 0xE9 passes only with ascii8.
			if (useFilter) {
				return super.isAllowed(ch) &&
						ch <= (char)0xff && (ascii8 || ch <= (char)0x7f);
			} else {
				return super.isAllowed(ch);
			}
		}

		@Override
		public void removeUndoableEditListener(UndoableEditListener l) {
			super.removeUndoableEditListener(l);
			// The flag follows the last add or remove call and does not count listeners.
			useFilter = false;
		}

		@Override
		public void addUndoableEditListener(UndoableEditListener l) {
			super.addUndoableEditListener(l);
			useFilter = true;
		}
	}


	class StringEditorComponent extends FieldEditorComponent
	{
		StringEditorComponent()
		{
		}

		/**
		 * Sets text field or text area as the editor component.
		 * If {@link #setMultiline(boolean)} was called with <code>true</code> param
		 * then {@link #editorComponent} is set to the scroll pane holding the text area,
		 * otherwise {@link #editorComponent} is set to text field.
		 */
		@Override
		void setField()
		{
			if (multiline) {
				setComponent( scrollPane);
			} else {
				super.setField();
			}
		}

		/**
		 * Alignment is not applied to this editor.
		 */
		@Override
		public void setAlignment(int alignment)
		{
			// nothing
		}

		/**
		 * Enables or disables the component together with the text area.
		 *
		 * @param enabled whether or not this component should be enabled
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			valueTextArea.setEnabled(enabled);
		}

		@Override
		void setComponentForeground(Color fg)
		{
			super.setComponentForeground(fg);
			valueTextArea.setForeground(fg);
		}

		@Override
		void setComponentEditable(boolean editable)
		{
			super.setComponentEditable(editable);
			valueTextArea.setEditable(editable);
		}

		@Override
		public void setTextComponentContextMenuEnabled(boolean enabled)
		{
			valueTextArea.setContextMenuEnabled(enabled);
			super.setTextComponentContextMenuEnabled(enabled);
		}

		@Override
		protected void layoutComponent() 
		{
			// In multiline mode the scroll pane gets full weight and fills both directions, so the
			// text area takes all the space.
			if (!isUseField() || !multiline)
			{
				super.layoutComponent();
			} else {
				if (!(editorComponent instanceof JScrollPane)) {
					throw new IllegalStateException("Multiline option is TRUE but editor is not a scroll pane");
				}
				add(editorComponent, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
							FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
			}
		}
	}
}
