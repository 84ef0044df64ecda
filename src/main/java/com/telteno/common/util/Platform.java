package com.telteno.common.util;

/**
 * The operating system family the program runs on.
 */
public enum Platform {

    /** Windows (all current versions are of the NT family). */
    WINDOWS_NT,

    /** Linux, Mac OS X and the other Unix systems. */
    UNIX;

    private static final Platform CURRENT =
            System.getProperty("os.name", "").startsWith("Windows") ? WINDOWS_NT : UNIX;

    public static Platform currentPlatform() {
        return CURRENT;
    }

    public boolean isWindows() {
        return this == WINDOWS_NT;
    }

    public boolean isUnix() {
        return this == UNIX;
    }
}
