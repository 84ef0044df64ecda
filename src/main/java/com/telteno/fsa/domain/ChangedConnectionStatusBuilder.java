/*
 * A domain visitor that collects each visited host whose connection status differs between an old
 * and a new map keyed by host id. The caller runs it over the domains and then reads the list.
 * Hosts accumulate across visits and are not deduplicated.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.LongUtils;
import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChangedConnectionStatusBuilder extends AbstractDomainVisitor {

    ChangedConnectionStatusBuilder(Map<Long, HostConnectionStatus> oldConnectionStatusMap,
                                   Map<Long, HostConnectionStatus> newConnectionStatusMap) {
        this.oldConnectionStatusMap = oldConnectionStatusMap;
        this.newConnectionStatusMap = newConnectionStatusMap;
    }
    
    public void visitHost(Host host) {
        Long hostId = LongUtils.asLong(host.getId());
        // Statuses are compared by reference. A host missing from exactly one map counts as
        // changed, and one missing from both does not.
        if (oldConnectionStatusMap.get(hostId) != newConnectionStatusMap.get(hostId)) {
            hostsWithChangedStatus.add(host);
        }
    }

    /**
     * Returns the live list, so later visits keep appending to what the caller holds.
     */
    public List<Host> getHostsWithChangedStatus() {
        return hostsWithChangedStatus;
    }

    
    private final Map<Long, HostConnectionStatus> oldConnectionStatusMap;
    private final Map<Long, HostConnectionStatus> newConnectionStatusMap;
    private final List<Host> hostsWithChangedStatus = new ArrayList<Host>();
}
