package com.telteno.fspms.api.aua;

import java.util.List;

/**
 * The database updates that the server's automatic update agent holds (remote service).
 */
public interface AuaApi {

    /**
     * Returns the latest update of each series.
     */
    List<DbUpdate> getUpdates() throws AuaException;
}
