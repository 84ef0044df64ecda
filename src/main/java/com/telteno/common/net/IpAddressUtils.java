package com.telteno.common.net;

/**
 * Syntax checks of IPv4 addresses in dotted-decimal form ("192.168.0.1"), optionally extended to
 * address patterns: ranges ("10.0.0.1-10.0.0.99"), masks ("10.0.0.0/8" or "10.0.0.0/255.0.0.0") and
 * wildcard parts ("10.0.*.*").
 */
public final class IpAddressUtils {

    private IpAddressUtils() {
    }

    /**
     * True when the text is a plain IPv4 address.
     */
    public static boolean isValidIpAddress(final String address) {
        return isValidIpAddress(address, false, false, false);
    }

    /**
     * True when the text is an IPv4 address or, as allowed by the flags, an address pattern.
     *
     * @param address the text to check
     * @param allowRange whether "first-last" (two addresses) is accepted
     * @param allowMask whether "address/bits" (0 to 32) and "address/mask address" are accepted
     * @param allowWildcards whether "*" is accepted in place of any of the four numbers
     */
    public static boolean isValidIpAddress(final String address, final boolean allowRange, final boolean allowMask,
        final boolean allowWildcards) {
        if (address == null) {
            return false;
        }
        final String text = address.trim();
        if (allowRange && text.indexOf('-') >= 0) {
            final int dash = text.indexOf('-');
            return isAddress(text.substring(0, dash).trim(), allowWildcards)
                && isAddress(text.substring(dash + 1).trim(), allowWildcards);
        }
        if (allowMask && text.indexOf('/') >= 0) {
            final int slash = text.indexOf('/');
            final String mask = text.substring(slash + 1).trim();
            return isAddress(text.substring(0, slash).trim(), allowWildcards)
                && (isNumber(mask, 32) || isAddress(mask, false));
        }
        return isAddress(text, allowWildcards);
    }

    private static boolean isAddress(final String text, final boolean allowWildcards) {
        final String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!(isNumber(part, 255) || (allowWildcards && part.equals("*")))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text is 1 to 3 decimal digits with a value of at most max.
     */
    private static boolean isNumber(final String text, final int max) {
        if (text.length() == 0 || text.length() > 3) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return Integer.parseInt(text) <= max;
    }
}
