package com.telteno.fspms.api.installation;

import java.util.Map;
import java.util.Set;

/**
 * Installation operations that run on hosts through the policy of a domain (remote service).
 */
public interface PolicyBasedInstallations {

    /**
     * Adds an operation with the configured package to the policy of the domain: the domain's
     * installation operations table gets a row whose first value is the new operation's id and
     * whose second value is the package name.
     *
     * @param targetProductVersion the installed product version the operation applies to, or null
     *        for every host
     * @return the id of the new operation
     */
    long addOperation(long domainId, InstallationPackageConfig config, ProductVersion targetProductVersion)
        throws InstallationPackageNotFoundException;

    /**
     * Returns the status summary of each operation in the domain's policy, by operation id.
     */
    Map<Long, OperationStatusSummary> getOperationsStatusSummary(long domainId);

    /**
     * Returns the operation with its status on each host.
     */
    OperationStatus getOperationStatusOnHosts(long operationId) throws OperationNotFoundException;

    /**
     * Returns the status on the host of each operation the host has reported on, by operation id.
     */
    Map<Long, HostOperationStatus> getAllOperationsStatusOnHost(long hostId);

    /**
     * Returns the ids of the operations that apply to the domain: those started on it and those
     * started on the domains above it.
     */
    Set<Long> getApplicableOperations(long domainId);
}
