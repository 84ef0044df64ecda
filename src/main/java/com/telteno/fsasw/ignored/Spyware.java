package com.telteno.fsasw.ignored;

/**
 * A spyware item chosen to be allowed: its name, type and severity, with the severity as shown.
 */
final class Spyware {
    private final String name;
    private final String type;
    private final int severity;
    private final String severityString;

    Spyware(final String name, final String type, final int severity, final String severityString) {
        this.name = name;
        this.type = type;
        this.severity = severity;
        this.severityString = severityString;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    int getSeverity() {
        return severity;
    }

    String getSeverityString() {
        return severityString;
    }
}
