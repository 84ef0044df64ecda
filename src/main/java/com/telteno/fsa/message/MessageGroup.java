package com.telteno.fsa.message;

/**
 * A group of messages, shown as one tab of the message pane. The localized name is the tab title
 * (and the key of the group), the non-localized name heads the non-localized log, and the log name
 * is the base name of the group's log files.
 */
public final class MessageGroup {

    private final String localizedName;
    private final String nonLocalizedName;
    private final String logName;

    public MessageGroup(String localizedName, String nonLocalizedName, String logName) {
        this.localizedName = localizedName;
        this.nonLocalizedName = nonLocalizedName;
        this.logName = logName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getNonLocalizedName() {
        return nonLocalizedName;
    }

    public String getLogName() {
        return logName;
    }
}
