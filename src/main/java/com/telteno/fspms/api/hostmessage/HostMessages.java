package com.telteno.fspms.api.hostmessage;

import java.io.OutputStream;
import java.util.Map;

/**
 * The alerts and scanning reports that hosts sent to the server (remote service). Domain ids
 * select the given domains with every host below them; a time limit of -1 means no limit.
 */
public interface HostMessages {

    /**
     * Returns the number of alerts per severity; severities without alerts are left out.
     *
     * @param unacknowledgedOnly true to count only the alerts not acknowledged
     * @param newerThan count only alerts sent after this time (milliseconds since 1970), or -1
     */
    Map<Severity, Long> getAlertCountBySeverities(boolean unacknowledgedOnly, long newerThan, long[] domainIds);

    /**
     * Writes the alerts sent after the given time in the format of
     * {@link com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils}.
     * {@link HostMessagesQuery#getAlertsQuery} reads them.
     */
    void getAlerts(long newerThan, long[] domainIds, OutputStream out);

    /**
     * Writes the scanning reports sent after the given time, without their bodies, in the format
     * of {@link com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils}.
     * {@link HostMessagesQuery#getScanningReportsQuery} reads them.
     */
    void getScanningReports(long newerThan, long[] domainIds, OutputStream out);

    /**
     * Returns the whole scanning report, body included.
     */
    ScanningReport getScanningReport(long id);

    /**
     * Sets (ack true) or clears (ack false) the acknowledgement of the alerts.
     */
    void ackAlerts(boolean ack, long[] ids);

    void deleteAlerts(long[] ids);

    /**
     * Sets (ack true) or clears (ack false) the acknowledgement of the scanning reports.
     */
    void ackScanningReports(boolean ack, long[] ids);

    void deleteScanningReports(long[] ids);
}
