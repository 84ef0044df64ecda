package com.telteno.common.awt;

/**
 * Document that holds a whole number: digits, led by a minus sign when the document is signed.
 */
public class FNumeralDocument extends FPlainDocument {

    private static final long serialVersionUID = 1L;

    private final boolean signed;

    /** Creates a document of at most maxLength digits, without sign. */
    public FNumeralDocument(int maxLength) {
        this(maxLength, false);
    }

    /**
     * @param maxLength the maximum number of characters, sign included
     * @param signed true to allow a leading minus sign
     */
    public FNumeralDocument(int maxLength, boolean signed) {
        super(maxLength, false);
        this.signed = signed;
    }

    @Override
    public boolean isAllowed(char ch) {
        return (ch >= '0' && ch <= '9') || (signed && ch == '-');
    }

    @Override
    public boolean isAllowed(String text) {
        return text.lastIndexOf('-') <= 0;
    }
}
