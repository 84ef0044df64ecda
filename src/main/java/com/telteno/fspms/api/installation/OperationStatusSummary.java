/*
 * Immutable, serializable summary of one policy-based installation operation: its details plus how
 * many hosts succeeded, failed or are still in progress. The remote service returns these per
 * operation id, and the console reads the counts back through the getters.
 */
package com.telteno.fspms.api.installation;

import java.io.Serializable;

/**
 * A policy-based installation operation with the number of hosts on which it succeeded, failed
 * or is still in progress.
 */
public final class OperationStatusSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final OperationStatusInfo operationStatusInfo;
    private final int successCount;
    private final int failureCount;
    private final int inProgressCount;

    /**
     * Each count is a number of hosts in that state; the constructor stores all three unchanged,
     * without checking them against each other or against zero.
     */
    public OperationStatusSummary(final OperationStatusInfo operationStatusInfo, final int successCount,
        final int failureCount, final int inProgressCount) {
        this.operationStatusInfo = operationStatusInfo;
        this.successCount = successCount;
        this.failureCount = failureCount;
        this.inProgressCount = inProgressCount;
    }

    public OperationStatusInfo getOperationStatusInfo() {
        return operationStatusInfo;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public int getInProgressCount() {
        return inProgressCount;
    }
}
