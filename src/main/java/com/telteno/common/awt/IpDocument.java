package com.telteno.common.awt;

/**
 * Document for IP addresses: IPv4 and IPv6 characters (hexadecimal digits, '.' and ':') and
 * spaces between addresses. Whether the text is a valid address is checked elsewhere
 * ({@link com.telteno.common.net.IpAddressUtils}).
 */
public class IpDocument extends FPlainDocument {

    private static final long serialVersionUID = 1L;

    /** Creates a document without a length limit. */
    public IpDocument() {
        super(0, false);
    }

    /** Creates a document of at most maxLength characters. */
    public IpDocument(int maxLength) {
        super(maxLength, false);
    }

    @Override
    public boolean isAllowed(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F')
                || ch == '.' || ch == ':' || ch == ' ';
    }
}
