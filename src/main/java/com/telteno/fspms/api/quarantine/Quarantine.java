package com.telteno.fspms.api.quarantine;

import java.io.OutputStream;

/**
 * What the hosts hold in quarantine (remote service).
 */
public interface Quarantine {

    /**
     * Writes the objects quarantined on the hosts in or below the domain, one per infection name
     * and path with the number of hosts holding it, in the format of
     * {@link com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils}.
     * {@link QuarantinedObjectsReader} reads them.
     */
    void getQuarantinedObjects(long domainId, OutputStream out);
}
