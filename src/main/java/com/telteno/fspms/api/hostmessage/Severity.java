package com.telteno.fspms.api.hostmessage;

/**
 * The severity of a host message, from info (level 1) to security alert (level 5).
 */
public enum Severity {
    INFO(1, "Info"),
    WARNING(2, "Warning"),
    ERROR(3, "Error"),
    FATAL_ERROR(4, "Fatal error"),
    SECURITY_ALERT(5, "Security alert");

    /** The level of the lowest severity. */
    public static final int FIRST_SEVERITY_LEVEL = 1;

    private final int level;

    private final String displayName;

    Severity(final int level, final String displayName) {
        this.level = level;
        this.displayName = displayName;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the name to show, e.g. "Fatal error".
     */
    public String getName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
