package com.telteno.common.util;

/**
 * Simple patterns: '*' stands for any run of characters (also none), '\' makes the next character
 * literal ("\*" is an asterisk), and every other character stands for itself.
 */
public final class SimplePattern {

    /**
     * Returns true when the pattern is null, empty or well formed: no control characters and no
     * '\' at its end.
     */
    public static boolean isValidSimplePattern(final String pattern) {
        if (pattern == null) {
            return true;
        }
        for (int i = 0; i < pattern.length(); i++) {
            final char c = pattern.charAt(i);
            if (Character.isISOControl(c)) {
                return false;
            }
            if (c == '\\' && ++i == pattern.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the whole text matches the pattern (case sensitive).
     *
     * @throws IllegalArgumentException when the pattern is not valid
     */
    public static boolean stringMatchesSimplePattern(final String text, final String pattern) {
        if (!isValidSimplePattern(pattern)) {
            throw new IllegalArgumentException("invalid simple pattern: " + pattern);
        }
        return matches(text, 0, pattern == null ? "" : pattern, 0);
    }

    private static boolean matches(final String text, final int t, final String pattern, final int p) {
        if (p == pattern.length()) {
            return t == text.length();
        }
        final char c = pattern.charAt(p);
        if (c == '*') {
            for (int i = t; i <= text.length(); i++) {
                if (matches(text, i, pattern, p + 1)) {
                    return true;
                }
            }
            return false;
        }
        final char literal = c == '\\' ? pattern.charAt(p + 1) : c;
        final int next = c == '\\' ? p + 2 : p + 1;
        return t < text.length() && text.charAt(t) == literal && matches(text, t + 1, pattern, next);
    }

    private SimplePattern() {
    }
}
