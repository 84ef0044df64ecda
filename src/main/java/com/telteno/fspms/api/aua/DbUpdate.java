package com.telteno.fspms.api.aua;

import java.io.Serializable;

/**
 * The latest update of one series of databases (such as virus definitions) on the server.
 */
public final class DbUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String identifier;

    private final String dbUpdateVersion;

    private final long timestamp;

    /**
     * @param identifier the name of the update series
     * @param dbUpdateVersion the version of the update, such as "2005-04-22_01"
     * @param timestamp when the update was made, in milliseconds since 1970, or 0 when unknown
     */
    public DbUpdate(final String identifier, final String dbUpdateVersion, final long timestamp) {
        this.identifier = identifier;
        this.dbUpdateVersion = dbUpdateVersion;
        this.timestamp = timestamp;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDbUpdateVersion() {
        return dbUpdateVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
