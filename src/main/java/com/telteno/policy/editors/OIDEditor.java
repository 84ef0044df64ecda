package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.SnmpOID;

import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Editor for OID type.
 */
// package access
final class OIDEditor extends FieldEditor
{

	OIDEditor()
	{
		super( 7);
		// set document
		valueTextField.setDocument( new PlainDocument() {

			{
				this.addUndoableEditListener(OIDEditor.this);
			}

			@Override
			public void insertString(
					int offs,
					String text,
					AttributeSet attributes)
			throws BadLocationException {

				// The whole resulting text is checked, not only the inserted piece. Trimming drops
				// leading and trailing spaces before the check.
				String newText = new StringBuilder( getText( 0, getLength()))
						.insert( offs, text)
						.toString().trim();
				// empty text is not inserted
				if(newText.length() == 0) return;

				try {
					// Dots come back as their own tokens so they survive in the rebuilt text. Two
					// dots in a row still pass here; full OID validity is left to isValidValue.
					StringTokenizer oidTokenizer =
							new StringTokenizer( newText, ".", true);
					StringBuilder newTextBuf =
							new StringBuilder( newText.length());

					// check tokens that are correct numbers
					while(oidTokenizer.hasMoreTokens()) {
						// Spaces next to a dot are trimmed off the number, so "1 .2" is stored as
						// "1.2". A space inside a number, as in "1 2", makes parseLong throw and
						// the insert is dropped.
						String token = oidTokenizer.nextToken().trim();

						if(!token.equals(".")) {
							// negative values are rejected
							long lv = Long.parseLong(token);
							if (lv < 0) {
								throw new NumberFormatException();
							}
						}
						newTextBuf.append(token);
					}

					// The whole content is replaced with the rebuilt text, and the caret moves by
					// the change in length. Example: inserting "5" at offset 2 into "1.3" gives
					// "1.53", and the caret goes to 2 + 4 - 3 = 3.
					int len = getLength();
					remove( 0, len);
					super.insertString( 0, newTextBuf.toString(), attributes);
					valueTextField.setCaretPosition( offs + getLength() - len);
				}
				catch(NumberFormatException ignored) {
					// value not accepted
				}
			}
		});
	}


	/* (non-Javadoc)
	 * @see com.telteno.policy.editors.ValueEditor#isValidValue()
	 */
	@Override
	public boolean isValidValue()
	{
		return new SnmpOID( getValue().toString(), null, null).isValid();
	}

	@Override
	protected EditorComponent createEditorComponent(boolean inPlace) {
		// custom component that propagates addKeyListener() and removeKeyListener()
		// calls to both the outer component and the contained text field
		return new FieldEditorComponent()
		{
			@Override
			public synchronized void addKeyListener( KeyListener l)
			{
				super.addKeyListener( l);
				valueTextField.addKeyListener( l);
			}

			@Override
			public synchronized void removeKeyListener( KeyListener l)
			{
				valueTextField.removeKeyListener( l);
				super.removeKeyListener( l);
			}
		};
	}

}
