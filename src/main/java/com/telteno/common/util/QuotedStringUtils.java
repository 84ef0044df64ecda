package com.telteno.common.util;

/**
 * Puts text in double quotes and takes it out again; a quote inside the text is doubled.
 */
public final class QuotedStringUtils {

    private static final char QUOTE = '"';

    /**
     * Returns the text in double quotes, with inner quotes doubled: {@code a"b} gives
     * {@code "a""b"}.
     */
    public static String quote(final String text) {
        return QUOTE + text.replace("\"", "\"\"") + QUOTE;
    }

    /**
     * Returns the text without its surrounding double quotes and with doubled quotes made single;
     * text that is not in quotes (or null) is returned as it is.
     */
    public static String unquote(final String text) {
        if (text == null || text.length() < 2 || text.charAt(0) != QUOTE || text.charAt(text.length() - 1) != QUOTE) {
            return text;
        }
        return text.substring(1, text.length() - 1).replace("\"\"", "\"");
    }

    private QuotedStringUtils() {
    }
}
