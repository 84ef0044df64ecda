package com.telteno.fspms.api.app;

import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsQuery;

import java.io.OutputStream;

/**
 * A query for the unknown applications reported in a domain, whose results the server streams.
 */
public final class ApplicationsQuery implements StreamedObjectsQuery<Application> {

    private final Applications applications;

    private final long domainId;

    private ApplicationsQuery(final Applications applications, final long domainId) {
        this.applications = applications;
        this.domainId = domainId;
    }

    /**
     * Returns a query for the unknown applications reported by the hosts in or below the domain.
     */
    public static ApplicationsQuery getUnknownApplicationsQuery(final Applications applications,
        final long domainId) {
        return new ApplicationsQuery(applications, domainId);
    }

    public void execute(final OutputStream out) {
        applications.getUnknownApplications(domainId, out);
    }
}
