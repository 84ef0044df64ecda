package com.telteno.common.awt;

import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain text document with a maximum length and a check of what may be typed or pasted.
 * Inserted text must pass {@link #isAllowed(char)} for each character and the text that would
 * result must pass {@link #isAllowed(String)}; otherwise nothing is inserted and the look and
 * feel's error feedback (a beep) is given. Text beyond the maximum length is cut off. Unless
 * multi-line text is allowed, line breaks and tabs become spaces and other control characters are
 * refused.
 */
public class FPlainDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int maxLength;

    private boolean allowMultiline;

    /** Creates a single-line document without a length limit. */
    public FPlainDocument() {
        this(0, false);
    }

    /**
     * Creates a single-line document.
     *
     * @param maxLength the maximum number of characters, 0 or less for no limit
     */
    public FPlainDocument(int maxLength) {
        this(maxLength, false);
    }

    /**
     * @param maxLength the maximum number of characters, 0 or less for no limit
     * @param allowMultiline true to keep line breaks and control characters
     */
    public FPlainDocument(int maxLength, boolean allowMultiline) {
        this.maxLength = maxLength;
        this.allowMultiline = allowMultiline;
    }

    /** Sets whether line breaks and control characters are kept; applies to later inserts. */
    public void setAllowMultiline(boolean allowMultiline) {
        this.allowMultiline = allowMultiline;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null || str.length() == 0) {
            return;
        }
        String text = allowMultiline ? str
                : str.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
        for (int i = 0; i < text.length(); i++) {
            if (!isAllowed(text.charAt(i))) {
                refuse();
                return;
            }
        }
        if (maxLength > 0 && getLength() + text.length() > maxLength) {
            int room = maxLength - getLength();
            if (room <= 0) {
                refuse();
                return;
            }
            text = text.substring(0, room);
        }
        String current = getText(0, getLength());
        if (offs < 0 || offs > current.length()) {
            throw new BadLocationException("Invalid insert", offs);
        }
        if (!isAllowed(current.substring(0, offs) + text + current.substring(offs))) {
            refuse();
            return;
        }
        super.insertString(offs, text, a);
    }

    /**
     * Tells whether the character may be inserted. By default every character is, except control
     * characters when multi-line text is not allowed.
     */
    public boolean isAllowed(char ch) {
        return allowMultiline || !Character.isISOControl(ch);
    }

    /**
     * Tells whether the whole text that an insert would leave may stand. By default any text may.
     */
    public boolean isAllowed(String text) {
        return true;
    }

    private static void refuse() {
        UIManager.getLookAndFeel().provideErrorFeedback(null);
    }
}
