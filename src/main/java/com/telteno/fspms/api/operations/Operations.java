package com.telteno.fspms.api.operations;

/**
 * Operations of the MIB (such as "scan now" or "update now") started on hosts through the policy
 * of a domain (remote service). An operation is named by the OID of its MIB subtree.
 */
public interface Operations {

    /**
     * Starts the operation on the hosts in and below the domain.
     */
    void startOperation(long domainId, String oid);

    /**
     * Cancels the operation started on the domain.
     */
    void cancelOperation(long domainId, String oid);

    /**
     * Returns whether the operation is started on the domain or above it.
     */
    OperationStatus getOperationStatus(long domainId, String oid);
}
