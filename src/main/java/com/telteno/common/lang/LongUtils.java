package com.telteno.common.lang;

/**
 * Long parsing and boxing helpers.
 */
public final class LongUtils {

    private LongUtils() {
    }

    public static Long asLong(final long value) {
        return Long.valueOf(value);
    }

    /**
     * Parses a decimal long.
     *
     * @throws FNumberFormatException if the text is null or not a long
     */
    public static long parseLong(final String s) throws FNumberFormatException {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            throw new FNumberFormatException("Not a valid long: \"" + s + "\"", ex);
        }
    }

    /**
     * Parses the decimal long in {@code s} from index {@code beginIndex} (inclusive) to
     * {@code endIndex} (exclusive), as {@code parseLong(s.substring(beginIndex, endIndex))}.
     *
     * @throws FNumberFormatException if the text is null, the range is invalid or it holds no long
     */
    public static long parseLong(final String s, final int beginIndex, final int endIndex)
        throws FNumberFormatException {
        try {
            if (s == null) {
                throw new NumberFormatException("null");
            }
            return Long.parseLong(s, beginIndex, endIndex, 10);
        } catch (NumberFormatException ex) {
            throw new FNumberFormatException("Not a valid long: \"" + s + "\" [" + beginIndex + ", " + endIndex + ")", ex);
        } catch (IndexOutOfBoundsException ex) {
            throw new FNumberFormatException("Not a valid long: \"" + s + "\" [" + beginIndex + ", " + endIndex + ")", ex);
        }
    }
}
