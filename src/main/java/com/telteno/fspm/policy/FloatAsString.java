package com.telteno.fspm.policy;

/**
 * Priorities of ordered rules as text, compared as plain strings (String.compareTo), so that a
 * new priority always fits between two others. A priority is "!" (before everything), "?"
 * (after everything), or one '.' per level of the domain below the root, then '-' for a
 * negative priority, then digits (a normalised priority may end with '='). The sub-domain rules
 * of a domain sit at its zero priority ('.' per level, then "0"): negative priorities come before
 * it, positive ones after it, and every priority of a deeper domain falls between the domain's
 * negative and its zero priority. For example "-5" &lt; ".-5" &lt; ".0" &lt; ".5" &lt; "0" &lt; "5".
 */
public final class FloatAsString {

    /** The priority before every other. */
    private static final String FIRST = "!";
    /** The priority after every other. */
    private static final String LAST = "?";

    /** Below every digit: a position past the end of the lower bound. */
    private static final char BELOW_DIGITS = '0' - 1;
    /** Above every digit: no upper bound at this position. */
    private static final char ABOVE_DIGITS = '9' + 1;

    private FloatAsString() {
    }

    /**
     * Gives a priority strictly between two others, at the level of the lower bound (or of the
     * upper one when the lower is "!"), on the same side of the zero priority as the bounds imply.
     * When the bounds are of different levels, only the one of the deeper level is kept.
     * Examples: between("..0", "?") = "..5", between("!", "..0") = "..-5",
     * between("0", "1") = "05", between("9", null) = "95".
     *
     * @param lower the lower bound, "!" (or null) for none
     * @param upper the upper bound, "?" (or null) for none
     * @throws IllegalArgumentException if no priority fits, e.g. between "1" and "10"
     */
    public static String between(String lower, String upper) {
        boolean hasLower = lower != null && !FIRST.equals(lower);
        boolean hasUpper = upper != null && !LAST.equals(upper);
        if (hasLower && hasUpper && level(lower) != level(upper)) {
            // A rule belongs to one level: the bound of the deeper level (nearer the domain being
            // edited) decides, the other is dropped.
            if (level(lower) < level(upper)) {
                hasLower = false;
            } else {
                hasUpper = false;
            }
        }
        if (hasLower && hasUpper && lower.compareTo(upper) >= 0) {
            throw new IllegalArgumentException("Priority " + lower + " is not below " + upper);
        }
        int level = hasLower ? level(lower) : hasUpper ? level(upper) : 0;
        String prefix = hasLower ? lower.substring(0, level) : hasUpper ? upper.substring(0, level) : "";
        String lowerKey = hasLower ? lower.substring(level) : null;
        String upperKey = hasUpper ? upper.substring(level) : null;

        String key;
        if (lowerKey != null && isNegativeKey(lowerKey)) {
            String upperDigits = upperKey != null && isNegativeKey(upperKey) ? upperKey.substring(1) : null;
            key = "-" + digitsBetween(lowerKey.substring(1), upperDigits, lower, upper);
        } else if (lowerKey != null) {
            key = digitsBetween(lowerKey, upperKey, lower, upper);
        } else if (upperKey != null && isNegativeKey(upperKey)) {
            key = "-" + digitsBetween("", upperKey.substring(1), lower, upper);
        } else if (upperKey != null && upperKey.equals("0")) {
            key = "-" + digitsBetween("", null, lower, upper);
        } else {
            key = digitsBetween("0", upperKey, lower, upper);
        }
        return prefix + key;
    }

    /**
     * @return true for "!" and for a priority below the zero priority of its level (a '-' after
     *         the level dots)
     */
    public static boolean isNegative(String priority) {
        if (priority == null) {
            return false;
        }
        if (FIRST.equals(priority)) {
            return true;
        }
        return isNegativeKey(priority.substring(level(priority)));
    }

    private static boolean isNegativeKey(String key) {
        return key.startsWith("-");
    }

    /** @return the number of leading '.' */
    private static int level(String priority) {
        int level = 0;
        while (level < priority.length() && priority.charAt(level) == '.') {
            level++;
        }
        return level;
    }

    /**
     * Gives digits that compare above low and below high (null: no upper bound), never ending in
     * '0' so that a later priority can still be placed below them. Works position by position:
     * where a digit fits strictly between the bounds it ends the result, else the result follows
     * the bound.
     */
    private static String digitsBetween(String low, String high, String lower, String upper) {
        StringBuilder result = new StringBuilder();
        boolean belowHigh = high == null;
        for (int i = 0; ; i++) {
            char lowChar = i < low.length() ? low.charAt(i) : BELOW_DIGITS;
            char highChar;
            if (belowHigh) {
                highChar = ABOVE_DIGITS;
            } else if (i < high.length()) {
                highChar = high.charAt(i);
            } else {
                // The result equals the upper bound so far: nothing longer is below it.
                throw new IllegalArgumentException("No priority fits between " + lower + " and " + upper);
            }
            int from = Math.max(lowChar + 1, '0');
            int to = Math.min(highChar - 1, '9');
            if (from <= to && !(from == '0' && to == '0')) {
                // Rounded up, so that the digit is never '0'.
                return result.append((char) ((from + to + 1) / 2)).toString();
            }
            if (lowChar == BELOW_DIGITS) {
                if (highChar == '0') {
                    // Only '0' fits here; it keeps the result below the upper bound.
                    result.append('0');
                    belowHigh = false;
                    continue;
                }
                if (from == '0' && to == '0') {
                    // '0' fits but cannot end the result; what follows may be anything.
                    result.append('0');
                    belowHigh = true;
                    continue;
                }
                throw new IllegalArgumentException("No priority fits between " + lower + " and " + upper);
            }
            result.append(lowChar);
            if (lowChar < highChar) {
                belowHigh = true;
            }
        }
    }
}
