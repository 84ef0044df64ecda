package com.telteno.fspms.api.app;

import java.io.OutputStream;

/**
 * The applications that hosts reported to the server (remote service).
 */
public interface Applications {

    /**
     * Writes the unknown applications (those a host found no application rule for) reported by
     * the hosts in or below the domain, one entry per reporting host, in the format of
     * {@link com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils}.
     * {@link ApplicationsQuery#getUnknownApplicationsQuery} reads them.
     */
    void getUnknownApplications(long domainId, OutputStream out);
}
