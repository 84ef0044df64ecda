package com.telteno.common.net;

/**
 * Syntax check of DNS host names (RFC 1123): dot-separated labels of 1 to 63 letters, digits and
 * hyphens, not starting or ending with a hyphen, 253 characters at most in all.
 */
public final class DnsNameUtils {

    private static final int MAX_NAME_LENGTH = 253;
    private static final int MAX_LABEL_LENGTH = 63;

    private DnsNameUtils() {
    }

    public static boolean isValidDnsName(final String name) {
        if (name == null || name.length() == 0 || name.length() > MAX_NAME_LENGTH) {
            return false;
        }
        for (String label : name.split("\\.", -1)) {
            if (!isValidLabel(label)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidLabel(final String label) {
        if (label.length() == 0 || label.length() > MAX_LABEL_LENGTH
            || label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') {
            return false;
        }
        for (int i = 0; i < label.length(); i++) {
            final char c = label.charAt(i);
            if (!(isAsciiLetterOrDigit(c) || c == '-')) {
                return false;
            }
        }
        return true;
    }

    static boolean isAsciiLetterOrDigit(final char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
