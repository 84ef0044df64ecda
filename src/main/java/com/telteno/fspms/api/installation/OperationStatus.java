package com.telteno.fspms.api.installation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A policy-based installation operation with its status on each host that has reported one.
 */
public final class OperationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final OperationStatusInfo operationStatusInfo;

    private final Map<Long, HostOperationStatus> hostOperationStatuses;

    /**
     * @param hostOperationStatuses the status by host id; hosts without a status are left out
     */
    public OperationStatus(final OperationStatusInfo operationStatusInfo,
        final Map<Long, HostOperationStatus> hostOperationStatuses) {
        this.operationStatusInfo = operationStatusInfo;
        this.hostOperationStatuses = new HashMap<Long, HostOperationStatus>(hostOperationStatuses);
    }

    public OperationStatusInfo getOperationStatusInfo() {
        return operationStatusInfo;
    }

    /**
     * Returns the status on the host, or null when the host has reported none.
     */
    public HostOperationStatus getHostOperationStatus(final Long hostId) {
        return hostOperationStatuses.get(hostId);
    }
}
