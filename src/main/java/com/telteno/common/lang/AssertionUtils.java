package com.telteno.common.lang;

/**
 * Utility class that has the same functionality as assert statements in Java.
 * This class should be used to implement assertions when there is a need to consider
 * having assertions turned on/off at runtime.
 * 
 *
 */
@Deprecated
public final class AssertionUtils {

    /**
    * Checks the specified assertion condition.
    * If the argument condition is false, a RuntimeException is thrown.
    * 
    * @param condition the assertion to check
    * @param message the message
    * @throws RuntimeException if the condition is false.
    */
    public static void assertTrue(boolean condition, String message) {
        // Checked on every call whatever the JVM -ea flag says, unlike a plain assert. A false
        // condition always throws.
        if (!condition) {
            throw new RuntimeException(message);
        }
    }
}
