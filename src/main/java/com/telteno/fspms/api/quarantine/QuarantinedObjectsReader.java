package com.telteno.fspms.api.quarantine;

import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsQuery;
import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils;

import java.io.OutputStream;
import java.util.List;

/**
 * Reads the objects quarantined in a domain from the server.
 */
public final class QuarantinedObjectsReader implements StreamedObjectsQuery<QuarantinedObject> {

    private final Quarantine quarantine;

    private final long domainId;

    public QuarantinedObjectsReader(final Quarantine quarantine, final long domainId) {
        this.quarantine = quarantine;
        this.domainId = domainId;
    }

    /**
     * Returns the objects quarantined on the hosts in or below the domain.
     *
     * @throws org.springframework.remoting.RemoteAccessException when the server cannot be reached
     */
    public List<QuarantinedObject> getObjects() {
        return StreamedObjectsUtils.getObjects(this);
    }

    public void execute(final OutputStream out) {
        quarantine.getQuarantinedObjects(domainId, out);
    }
}
