/*
 * Each message kind carries the prefix of its filter properties, and HostMessageUtils appends
 * ".on" and ".maxAge" to it.
 */
package com.telteno.fspmc.ui.hostmessage;

public enum HostMessageType {

    ALERTS("fsa.alert.filter"),
    AV_REPORTS("fsa.report.filter");

    private final String filterPropertyPrefix;

    private HostMessageType(String filterPropertyPrefix) {
        this.filterPropertyPrefix = filterPropertyPrefix;
    }

    public final String getFilterPropertyPrefix() {
        return filterPropertyPrefix;
    }
}
