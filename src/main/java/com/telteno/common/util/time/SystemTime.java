package com.telteno.common.util.time;

/**
 * The system clock as a {@link TimeSource}.
 */
public final class SystemTime implements TimeSource {

    private static final SystemTime INSTANCE = new SystemTime();

    private SystemTime() {
    }

    /**
     * Returns the shared system clock.
     */
    public static TimeSource systemTime() {
        return INSTANCE;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
