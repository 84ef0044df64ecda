package com.telteno.fspm.platform;

/**
 * The processor architecture of a host's operating system.
 */
public enum PlatformArchitecture {
    UNKNOWN("unknown"),
    X86("x86"),
    X64("x64");

    private final String displayName;

    private PlatformArchitecture(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
