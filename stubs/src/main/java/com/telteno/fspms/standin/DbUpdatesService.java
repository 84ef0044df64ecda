/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.aua.AuaException;
import com.telteno.fspms.api.aua.DbUpdate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database updates the server holds (AuaApi): the latest update of each series, from
 * db-updates.json (identifier, version "yyyy-MM-dd_NN" (its date may be a ${date:...} placeholder),
 * time of the update).
 */
final class DbUpdatesService implements AuaApi {

    private final Map<String, DbUpdate> latestUpdates = new LinkedHashMap<String, DbUpdate>();

    DbUpdatesService(JsonObject data, long now) {
        for (JsonElement element : DataFiles.getArray(data, "updates")) {
            JsonObject json = element.getAsJsonObject();
            Long time = DataFiles.getTime(json, "time", now);
            DbUpdate update = new DbUpdate(DataFiles.getString(json, "identifier"),
                DataFiles.expand(DataFiles.getString(json, "version"), now),
                time != null ? time.longValue() : 0);
            DbUpdate known = latestUpdates.get(update.getIdentifier());
            if (known == null || known.getDbUpdateVersion().compareTo(update.getDbUpdateVersion()) < 0) {
                latestUpdates.put(update.getIdentifier(), update);
            }
        }
    }

    /**
     * @throws AuaException if the server holds no updates at all
     */
    public List<DbUpdate> getUpdates() throws AuaException {
        if (latestUpdates.isEmpty()) {
            throw new AuaException("The server holds no database updates");
        }
        return new ArrayList<DbUpdate>(latestUpdates.values());
    }
}
