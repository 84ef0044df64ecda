package com.telteno.common.lang;

/**
 * Null-safe comparisons of objects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or they are equal.
     */
    public static boolean equal(final Object o1, final Object o2) {
        return org.apache.commons.lang.ObjectUtils.equals(o1, o2);
    }

    public static boolean notEqual(final Object o1, final Object o2) {
        return !equal(o1, o2);
    }

    /**
     * Compares two values; null is less than any other value.
     */
    public static <T extends Comparable<? super T>> int compareTo(final T c1, final T c2) {
        return org.apache.commons.lang.ObjectUtils.compare(c1, c2);
    }
}
