package com.telteno.common.util;

import java.util.Comparator;

/**
 * Orders host names ignoring case (names that differ only in case by their case); null comes
 * first.
 */
public final class HostNameComparator implements Comparator<String> {

    private static final HostNameComparator INSTANCE = new HostNameComparator();

    public static HostNameComparator getInstance() {
        return INSTANCE;
    }

    public int compare(final String name1, final String name2) {
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        final int result = name1.compareToIgnoreCase(name2);
        return result != 0 ? result : name1.compareTo(name2);
    }

    private HostNameComparator() {
    }
}
