package com.telteno.common.util.time;

/**
 * A source of the current time, replaceable where a fixed clock is needed.
 */
public interface TimeSource {

    /**
     * Returns the current time in milliseconds since the epoch.
     */
    long getTime();
}
