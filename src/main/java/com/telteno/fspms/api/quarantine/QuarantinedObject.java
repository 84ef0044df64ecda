package com.telteno.fspms.api.quarantine;

import java.io.Serializable;

/**
 * A file that hosts put in quarantine: its infection name and path, the type of its malware and
 * the number of hosts that hold it. Objects are equal when their infection names and paths are.
 */
public final class QuarantinedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String infectionName;
    private final String filePath;
    private final String malwareType;
    private final int reportingHostsCount;

    /**
     * Makes an object that carries only what identifies it, e.g. to find the equal object in a
     * list.
     */
    public QuarantinedObject(final String infectionName, final String filePath) {
        this(infectionName, filePath, null, 0);
    }

    public QuarantinedObject(final String infectionName, final String filePath, final String malwareType,
        final int reportingHostsCount) {
        this.infectionName = infectionName;
        this.filePath = filePath;
        this.malwareType = malwareType;
        this.reportingHostsCount = reportingHostsCount;
    }

    public String getInfectionName() {
        return infectionName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMalwareType() {
        return malwareType;
    }

    public int getReportingHostsCount() {
        return reportingHostsCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof QuarantinedObject)) {
            return false;
        }
        final QuarantinedObject that = (QuarantinedObject) o;
        return equal(infectionName, that.infectionName) && equal(filePath, that.filePath);
    }

    private static boolean equal(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (infectionName == null ? 0 : infectionName.hashCode())
            + (filePath == null ? 0 : filePath.hashCode());
    }
}
