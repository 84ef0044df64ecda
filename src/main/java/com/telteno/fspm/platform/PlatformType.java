package com.telteno.fspm.platform;

/**
 * The role of a host's operating system installation.
 */
public enum PlatformType {
    UNKNOWN("unknown"),
    WORKSTATION("workstation"),
    SERVER("server");

    private final String displayName;

    private PlatformType(String displayName) {
        this.displayName = displayName;
    }

    /** @return true for a server platform; false for null */
    public static boolean isServer(PlatformType type) {
        return type == SERVER;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
