/*
 * Wraps an application for the unknown-apps table with a mutable known flag and the sorted set of
 * domains it was found on. It recomputes a comma-separated host string on every `addHost`.
 * Equality and hash code use only the application's digest.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.fspms.api.app.Application;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ShownApplication {
    private final Application application;
    private boolean known;

    /**
     * A `TreeSet` without a comparator needs `Domain` to be comparable, and drops hosts that
     * compare equal to one already present.
     */
    private final SortedSet<Domain> hosts = new TreeSet<Domain>();

    private String hostsString = "";

    public ShownApplication(Application application, boolean known) {
        this.application = application;
        this.known = known;
    }

    public Application getApplication() {
        return application;
    }

    public void addHost(Domain host) {
        hosts.add(host);
        updateHostsString();
    }

    public Collection<Domain> getHosts() {
        return Collections.unmodifiableSortedSet(hosts);
    }

    private void updateHostsString() {
        // Rebuilt on each add in the set's sorted order; for example, hosts A and B give "A, B".
        // The cached result serves both the table and the comparator.
        StringBuilder buffer = new StringBuilder();
        for (Domain host : hosts) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(host.toString());
        }
        hostsString = buffer.toString();
    }

    public String getHostsString() {
        return hostsString;
    }

    public boolean isKnown() {
        return known;
    }

    public void setKnown(boolean known) {
        this.known = known;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShownApplication that = (ShownApplication) o;

        // Two wrappers with the same digest are equal even if their known flags or hosts differ.
        return application.getDigest().equals(that.application.getDigest());
    }

    public int hashCode() {
        return application.getDigest().hashCode();
    }
}
