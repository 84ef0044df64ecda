/*
 * Caches update records fetched from an AuaApi and answers the newest DbVersion among a set of
 * series names. findDbVersion reads the cached list, so refresh must run before getDbVersion. A
 * failed fetch leaves an empty cache rather than an error.
 */
package com.telteno.fsa.comm.service.dbupdate;

import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.aua.AuaException;
import com.telteno.fspms.api.aua.DbUpdate;

import java.util.Collections;
import java.util.List;

public final class DbUpdatesImpl implements DbUpdates {

    public DbUpdatesImpl(AuaApi auaApi) {
        this.auaApi = auaApi;
    }
    
    public void refresh() {
        dbUpdates = getUpdates();
    }
    
    /**
     * An empty name list returns null. A name with no record adds an empty DbVersion (timestamp
     * -1), which loses to any defined version with a positive timestamp.
     */
    public DbVersion getDbVersion(List<String> seriesNames) {
        DbVersion dbVersion = null;        
        for (String seriesName : seriesNames) {
            dbVersion = max(dbVersion, findDbVersion(seriesName));
        }
        return dbVersion;
    }

    private DbVersion max(DbVersion version1, DbVersion version2) {
        if (version1 == null) {
            return version2;
        }
        if (version2 == null) {
            return version1;
        }
        if (version1.compareTo(version2) > 0) {
            return version1;
        }
        return version2;
    }

    private DbVersion findDbVersion(String seriesName) {
        for (DbUpdate dbUpdate : dbUpdates) {
            // Names match case-insensitively, and the first matching record wins.
            if (seriesName.equalsIgnoreCase(dbUpdate.getIdentifier())) {
                return new DbVersion(dbUpdate.getDbUpdateVersion(), dbUpdate.getTimestamp());
            }
        }
        return new DbVersion();
    }
       
    private List<DbUpdate> getUpdates() {
        try {
            return auaApi.getUpdates();
        } catch (AuaException ex) {
            // A fetch failure counts as no updates, so every series then yields an undefined
            // version.
            return Collections.emptyList();
        }  
    }
    
    private final AuaApi auaApi;    
    private List<DbUpdate> dbUpdates;
    
}
