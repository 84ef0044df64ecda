package com.telteno.common.net;

/**
 * Syntax check of e-mail addresses of the form local-part@domain: the local part is dot-separated
 * words of letters, digits and {@code ! # $ % & ' * + / = ? ^ _ ` { | } ~ -}; the domain is a DNS name
 * (see {@link DnsNameUtils}).
 */
public final class EmailAddressUtils {

    private static final String LOCAL_PART_SPECIAL_CHARS = "!#$%&'*+/=?^_`{|}~-";
    private static final int MAX_LOCAL_PART_LENGTH = 64;

    private EmailAddressUtils() {
    }

    public static boolean isValidEmailAddress(final String address) {
        if (address == null) {
            return false;
        }
        final int at = address.lastIndexOf('@');
        if (at <= 0 || at > MAX_LOCAL_PART_LENGTH) {
            return false;
        }
        for (String word : address.substring(0, at).split("\\.", -1)) {
            if (word.length() == 0) {
                return false;
            }
            for (int i = 0; i < word.length(); i++) {
                if (!isLocalPartChar(word.charAt(i))) {
                    return false;
                }
            }
        }
        return DnsNameUtils.isValidDnsName(address.substring(at + 1));
    }

    /**
     * True when the character may occur in an e-mail address.
     */
    public static boolean isValidEmailAddressChar(final char c) {
        return isLocalPartChar(c) || c == '.' || c == '@';
    }

    private static boolean isLocalPartChar(final char c) {
        return DnsNameUtils.isAsciiLetterOrDigit(c) || LOCAL_PART_SPECIAL_CHARS.indexOf(c) >= 0;
    }
}
