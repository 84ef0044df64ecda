package com.telteno.common.net;

/**
 * Syntax check of WINS (NetBIOS) computer names: 1 to 15 characters, letters, digits and
 * {@code ! @ # $ % ^ & ' ( ) . - _ { } ~}, not starting with a period.
 */
public final class WinsNameUtils {

    private static final int MAX_NAME_LENGTH = 15;
    private static final String SPECIAL_CHARS = "!@#$%^&'().-_{}~";

    private WinsNameUtils() {
    }

    public static boolean isValidWinsName(final String name) {
        if (name == null || name.length() == 0 || name.length() > MAX_NAME_LENGTH || name.charAt(0) == '.') {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!isValidWinsNameChar(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the character may occur in a WINS name.
     */
    public static boolean isValidWinsNameChar(final char c) {
        return DnsNameUtils.isAsciiLetterOrDigit(c) || SPECIAL_CHARS.indexOf(c) >= 0;
    }
}
