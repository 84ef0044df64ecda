package com.telteno.common.util;

/**
 * Finds the class of a method further up the current thread's call stack.
 */
public final class CallTracker {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /**
     * Returns the class of the method {@code depth} frames above the method that calls this one:
     * depth 1 is the caller of that method. Reflection frames are not counted.
     */
    public static Class<?> getCallerClass(final int depth) {
        if (depth < 0) {
            throw new IllegalArgumentException("depth must not be negative: " + depth);
        }
        // Frame 0 is this method and frame 1 the method that called it.
        return WALKER.walk(frames -> frames.skip(depth + 1L).findFirst())
                .orElseThrow(() -> new IllegalArgumentException("call stack is not " + depth + " frames deep"))
                .getDeclaringClass();
    }

    private CallTracker() {
    }
}
