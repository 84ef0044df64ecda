/*
 * A domain visitor that records, for each visited host, a status computed from the fixed time and
 * timeout given at construction, keyed by host id. A later visit of the same id overwrites the
 * earlier entry.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.LongUtils;
import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.Host;

import java.util.HashMap;
import java.util.Map;

final class ConnectionStatusBuilder extends AbstractDomainVisitor {

    ConnectionStatusBuilder(long time, long timeout) {
        this.time = time;
        this.timeout = timeout;
    }
    
    public void visitHost(Host host) {
        idToConnectionStatusMap.put(LongUtils.asLong(host.getId()),
                                    HostConnectionStatus.getHostConnectionStatus(host, time, timeout));
    }

    /**
     * Returns the live map rather than a copy, so visits made after this call still change it.
     */
    public Map<Long, HostConnectionStatus> getIdToConnectionStatusMap() {
        return idToConnectionStatusMap;
    }

    private final long time;
    private final long timeout;
    private final Map<Long, HostConnectionStatus> idToConnectionStatusMap = new HashMap<Long, HostConnectionStatus>();
}
