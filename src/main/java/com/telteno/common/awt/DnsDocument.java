package com.telteno.common.awt;

/**
 * Document for DNS host names: ASCII letters and digits, '-', '_' and '.', and spaces between
 * names. Whether the text is a valid name is checked elsewhere
 * ({@link com.telteno.common.net.DnsNameUtils}).
 */
public class DnsDocument extends FPlainDocument {

    private static final long serialVersionUID = 1L;

    /** Creates a document of at most maxLength characters. */
    public DnsDocument(int maxLength) {
        super(maxLength, false);
    }

    @Override
    public boolean isAllowed(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || ch == '-' || ch == '_' || ch == '.' || ch == ' ';
    }
}
