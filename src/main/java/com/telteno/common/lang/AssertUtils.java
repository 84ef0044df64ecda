package com.telteno.common.lang;

import java.util.Collection;

import org.apache.commons.lang.Validate;

/**
 * Checks of parameters and internal assumptions that are always on (unlike the assert statement).
 * Parameter checks throw {@link IllegalArgumentException}, assertions {@link IllegalStateException}.
 */
public final class AssertUtils {

    private AssertUtils() {
    }

    public static void checkParamIsNotNull(final Object param) {
        Validate.notNull(param, "The parameter must not be null");
    }

    public static void checkParamIsNotNull(final Object param, final String message) {
        Validate.notNull(param, message);
    }

    public static void checkParam(final boolean condition) {
        Validate.isTrue(condition, "Invalid parameter");
    }

    public static void checkParam(final boolean condition, final String message) {
        Validate.isTrue(condition, message);
    }

    /**
     * Checks that the collection is not null and holds no null element.
     */
    public static void checkContainsNoNulls(final Collection<?> collection) {
        Validate.noNullElements(collection, "The collection must not contain nulls");
    }

    public static void assertTrue(final boolean condition) {
        assertTrue(condition, "Assertion failed");
    }

    public static void assertTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
