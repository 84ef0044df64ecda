/*
 * Caches database update records and reports the highest version across named series.
 */
package com.telteno.fsa.comm.service.dbupdate;

import java.util.List;

public interface DbUpdates {

    void refresh();

    DbVersion getDbVersion(List<String> seriesName);   
    
}
