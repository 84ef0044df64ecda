package com.telteno.fspms.api.hostmessage;

import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsQuery;

import java.io.OutputStream;

/**
 * A query for the alerts or the scanning reports of domains, whose results the server streams.
 *
 * @param <T> Alert or ScanningReport
 */
public final class HostMessagesQuery<T extends HostMessage> implements StreamedObjectsQuery<T> {

    private final HostMessages hostMessages;

    private final boolean alerts;

    private final long newerThan;

    private final long[] domainIds;

    private HostMessagesQuery(final HostMessages hostMessages, final boolean alerts, final long newerThan,
        final long[] domainIds) {
        this.hostMessages = hostMessages;
        this.alerts = alerts;
        this.newerThan = newerThan;
        this.domainIds = domainIds.clone();
    }

    /**
     * Returns a query for the alerts sent after the given time (-1 for all) by the hosts in or
     * below the given domains.
     */
    public static HostMessagesQuery<Alert> getAlertsQuery(final HostMessages hostMessages, final long newerThan,
        final long[] domainIds) {
        return new HostMessagesQuery<Alert>(hostMessages, true, newerThan, domainIds);
    }

    /**
     * Returns a query for the scanning reports sent after the given time (-1 for all) by the
     * hosts in or below the given domains. The reports come without their bodies.
     */
    public static HostMessagesQuery<ScanningReport> getScanningReportsQuery(final HostMessages hostMessages,
        final long newerThan, final long[] domainIds) {
        return new HostMessagesQuery<ScanningReport>(hostMessages, false, newerThan, domainIds);
    }

    public void execute(final OutputStream out) {
        if (alerts) {
            hostMessages.getAlerts(newerThan, domainIds, out);
        } else {
            hostMessages.getScanningReports(newerThan, domainIds, out);
        }
    }
}
