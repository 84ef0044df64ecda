package com.telteno.policy.editors;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Editor for unsigned integer types.
 */
// package access
final class UnsignedIntEditor extends FieldEditor
{
	/**
	 * Predefined text document for this editor.
	 *
	 * @see FieldEditor#valueTextField
	 */
	private final Document unsignedIntDocument;

	/**
	 * This plain document stores {@link FieldEditor#valueTextField}'s plain document for later usage.
	 */
	private final Document plainDocument;


	UnsignedIntEditor(int snmpType)
	{
		super(snmpType);
		unsignedIntDocument = new PlainDocument() {

			@Override
			public void insertString(
					int offs,
					String text,
					AttributeSet attributes)
			throws BadLocationException {

				// Whitespace-only inserts are ignored; otherwise the trimmed text is inserted at
				// the original offset.
				text = text.trim();
				// empty text is not inserted
				if(text.equals("")) return;

				String newText = new StringBuilder( getText(0 ,getLength()))
						.insert( offs, text).toString().trim();
				try {
					long us = LongUtils.parseLong( newText);
					// Accepted range is 0 to 0xFFFFFFFF (4294967295), the unsigned 32-bit range.
					if (us < 0 || us > 0xFFFFFFFFL) {
						return;
					} else {
						// accept only text that is the canonical form of the parsed number
						if (!newText.equals(Long.toString(us))) {
							// Rejects leading zeros and signs: "07" parses to 7, but "7" differs
							// from "07", so the insert is dropped.
							return;
						}
					}
					super.insertString( offs, text, attributes);
				}
				catch(FNumberFormatException ex) {
					// not valid long
					return;
				}

			}
		};
		// add listener to be aware of editing
		unsignedIntDocument.addUndoableEditListener( this);
		// install new document into text field
		plainDocument = valueTextField.getDocument();
		// The original document keeps the listener too, so edits are reported in either document.
		plainDocument.addUndoableEditListener(this);
		valueTextField.setDocument(unsignedIntDocument);
	}


	/* (non-Javadoc)
	 * @see com.telteno.policy.editors.FieldEditor#setEditable(boolean)
	 */
	@Override
	public void setEditable(boolean editable) {
		// Editable uses the filtering document; read-only switches back to the original one.
		valueTextField.setDocument(editable ? unsignedIntDocument : plainDocument);
		super.setEditable(editable);
	}
}
