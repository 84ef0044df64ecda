package com.telteno.fspms.address;

import com.telteno.common.awt.FTextField;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field for an address of one of the server's interfaces. It does not take spaces or
 * control characters, which no address has; PmsAddressUtils checks the whole address.
 */
public class PmsAddressField extends FTextField {

    private static final long serialVersionUID = 1L;

    /**
     * @param pmsInterface the interface whose address the field takes (the addresses of all
     *        interfaces take the same characters)
     */
    public PmsAddressField(PmsInterface pmsInterface) {
        super(new AddressDocument());
    }

    /**
     * A document that drops spaces and control characters from inserted text.
     */
    private static final class AddressDocument extends PlainDocument {

        private static final long serialVersionUID = 1L;

        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            if (text == null) {
                return;
            }
            StringBuilder accepted = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                    accepted.append(c);
                }
            }
            super.insertString(offset, accepted.toString(), attributes);
        }
    }
}
