package com.telteno.common.awt.table.item;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

/**
 * Helpers for functions and for code that reads function and item property values.
 */
public final class FunctionUtils {

    private FunctionUtils() {
    }

    /**
     * Returns the value as plain text: "" for null, otherwise its toString().
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return "";
        }
        String string = value.toString();
        return string != null ? string : "";
    }

    /**
     * The items an argument stands for: the collection itself, no items for null, otherwise the
     * single item.
     */
    static Collection<?> toItems(Object argument) {
        if (argument == null) {
            return Collections.emptyList();
        } else if (argument instanceof Collection) {
            return (Collection<?>) argument;
        } else {
            return Collections.singletonList(argument);
        }
    }

    /**
     * The value of a possibly missing function; null when the function is null.
     */
    static Object getValue(Function function, Object argument) {
        return function != null ? function.getValue(argument) : null;
    }

    /**
     * The result of a possibly missing predicate; false when the predicate is null.
     */
    static boolean test(Predicate predicate, Object argument) {
        return predicate != null && predicate.test(argument);
    }

    /**
     * The value as a whole number: integral numbers as they are, other numbers truncated, text
     * that holds a whole number parsed. Null for null and for anything else.
     */
    static BigInteger toBigInteger(Object value) {
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        } else if (value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue());
        } else if (value != null) {
            try {
                return new BigInteger(valueToString(value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The number as an Integer when it fits, else as a Long when it fits, else as it is.
     */
    static Number toSmallestNumber(BigInteger number) {
        if (number.bitLength() < Integer.SIZE) {
            return Integer.valueOf(number.intValue());
        } else if (number.bitLength() < Long.SIZE) {
            return Long.valueOf(number.longValue());
        } else {
            return number;
        }
    }
}
