package com.telteno.common.text;

import java.text.MessageFormat;

/**
 * Formatting of texts written with plain apostrophes: {@link MessageFormat} would take a single
 * quote as the start of quoted text and drop it, so such texts are passed through
 * {@link #preserveQuotes(String)} first.
 */
public final class MessageFormatUtils {

    private MessageFormatUtils() {
    }

    /**
     * Doubles every single quote, so that MessageFormat prints each one as it is; for example
     * "Can't open {0}" becomes "Can''t open {0}". Null gives null.
     */
    public static String preserveQuotes(final String pattern) {
        return pattern == null ? null : pattern.replace("'", "''");
    }

    /**
     * Formats the pattern with the arguments, keeping its single quotes.
     */
    public static String formatPreservingQuotes(final String pattern, final Object... arguments) {
        return new MessageFormat(preserveQuotes(pattern)).format(arguments);
    }
}
