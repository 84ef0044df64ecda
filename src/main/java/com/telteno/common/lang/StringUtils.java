package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers. Case conversions are locale-independent (English rules), so that keys, file
 * extensions and protocol names compare the same way in every locale. All methods accept null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Same as {@link #isNullOrEmpty(String)}.
     */
    public static boolean isEmpty(final String s) {
        return isNullOrEmpty(s);
    }

    /**
     * Returns the text in lower case, or null for null.
     */
    public static String toLowerCase(final String s) {
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Returns the text in upper case, or null for null.
     */
    public static String toUpperCase(final String s) {
        return s == null ? null : s.toUpperCase(Locale.ENGLISH);
    }

    /**
     * True when both are null or they are equal ignoring case.
     */
    public static boolean equalIgnoreCase(final String s1, final String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns the empty string for null, otherwise the text itself.
     */
    public static String normalizeNullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    /**
     * Splits comma-separated values, trimming each and leaving out empty ones; for example
     * "1, 2,,3" gives [1, 2, 3]. Null gives an empty list.
     */
    public static List<String> parseCommaSeparatedValuesAsList(final String s) {
        final List<String> values = new ArrayList<String>();
        if (s != null) {
            for (String value : s.split(",")) {
                value = value.trim();
                if (value.length() > 0) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /**
     * Returns the text's characters as US-ASCII bytes (others become '?'), or null for null.
     */
    public static byte[] getAsciiBytes(final String s) {
        return s == null ? null : s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Returns the text without its space characters, or null for null.
     */
    public static String removeSpaces(final String s) {
        return org.apache.commons.lang.StringUtils.remove(s, ' ');
    }
}
