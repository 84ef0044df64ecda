package com.telteno.common.lang;

/**
 * Integer parsing and boxing helpers.
 */
public final class IntegerUtils {

    private IntegerUtils() {
    }

    public static Integer asInteger(final int value) {
        return Integer.valueOf(value);
    }

    /**
     * Parses a decimal int.
     *
     * @throws FNumberFormatException if the text is null or not an int
     */
    public static int parseInt(final String s) throws FNumberFormatException {
        return parseInt(s, 10);
    }

    /**
     * Parses an int in the given radix.
     *
     * @throws FNumberFormatException if the text is null or not an int
     */
    public static int parseInt(final String s, final int radix) throws FNumberFormatException {
        try {
            return Integer.parseInt(s, radix);
        } catch (NumberFormatException ex) {
            throw new FNumberFormatException("Not a valid integer: \"" + s + "\"", ex);
        }
    }

    /**
     * Parses a decimal int, or returns the default value when the text is not one.
     */
    public static int parseIntIfValid(final String s, final int defaultValue) {
        try {
            return parseInt(s);
        } catch (FNumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * True when the text is a decimal int.
     */
    public static boolean isValidInt(final String s) {
        try {
            parseInt(s);
            return true;
        } catch (FNumberFormatException ex) {
            return false;
        }
    }
}
