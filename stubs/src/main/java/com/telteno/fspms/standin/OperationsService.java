/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.fspm.policy.DomainPolicies.DomainSettings;
import com.telteno.fspms.api.operations.OperationStatus;
import com.telteno.fspms.api.operations.Operations;

import java.util.List;

/**
 * Operations of the MIB (Operations), started through the policy: an operation is a MIB subtree
 * whose child 1 is its "start" leaf. Starting it on a domain sets the domain's own value of that
 * leaf to the next run number (the value in force plus one), so that the hosts run it again once
 * the policy is distributed; cancelling clears the domain's own value.
 */
final class OperationsService implements Operations {

    private final Object lock;
    private final PolicyStore policies;
    private final MibStore mibStore;

    OperationsService(Object lock, PolicyStore policies, MibStore mibStore) {
        this.lock = lock;
        this.policies = policies;
        this.mibStore = mibStore;
    }

    public void startOperation(long domainId, String oid) {
        MIBLeaf startLeaf = getStartLeaf(oid);
        synchronized (lock) {
            String value = policies.getEffectivePolicies(domainId).getLeafSetting(startLeaf);
            long run;
            try {
                run = value != null ? Long.parseLong(value.trim()) + 1 : 1;
            } catch (NumberFormatException e) {
                run = 1;
            }
            policies.setLeafSetting(domainId, startLeaf.getOid(), Long.toString(run));
        }
    }

    public void cancelOperation(long domainId, String oid) {
        policies.setLeafSetting(domainId, getStartLeaf(oid).getOid(), null);
    }

    public OperationStatus getOperationStatus(long domainId, String oid) {
        String startOid = getStartLeaf(oid).getOid();
        synchronized (lock) {
            List<DomainSettings> path = policies.getDomainPolicies(domainId).getPath();
            for (int i = path.size() - 1; i >= 0; i--) {
                DomainSettings settings = path.get(i);
                if (settings.getLeafSetting(startOid) != null) {
                    return new OperationStatus(i == path.size() - 1 ? OperationStatus.State.STARTED
                        : OperationStatus.State.STARTED_ON_PARENT_DOMAIN, Long.valueOf(settings.getDomainId()));
                }
            }
            return OperationStatus.NOT_STARTED;
        }
    }

    /**
     * @throws IllegalArgumentException if no MIB has an operation with the OID
     */
    private MIBLeaf getStartLeaf(String oid) {
        MIBNode operation = mibStore.findNode(oid);
        MIBNode start = operation instanceof MIBTree ? ((MIBTree) operation).getChild(1, operation.getMib().getLatestVersion()) : null;
        if (!(start instanceof MIBLeaf)) {
            throw new IllegalArgumentException("No operation " + oid + " in the MIBs");
        }
        return (MIBLeaf) start;
    }
}
