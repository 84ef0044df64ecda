package com.telteno.common.lang;

/**
 * Class-related helpers.
 */
public final class ClassUtils {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private ClassUtils() {
    }

    /**
     * Returns the class whose code calls this method (also in static contexts).
     */
    public static Class<?> thisClass() {
        return WALKER.getCallerClass();
    }
}
