/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspm.policy.DomainPolicies.DomainSettings;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.OperationNotFoundException;
import com.telteno.fspms.api.installation.OperationStatus;
import com.telteno.fspms.api.installation.OperationStatusInfo;
import com.telteno.fspms.api.installation.OperationStatusSummary;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.Product;
import com.telteno.fspms.api.installation.ProductVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Policy-based installation operations (PolicyBasedInstallations). An operation is a row of the
 * installation operations table in the policy of the domain it was started on (first value: the
 * operation id, second: the package name); it applies to the hosts in and below that domain once
 * that row is distributed. The online hosts carry it out when they report (runOperations): an
 * install, upgrade or repair sets the host's installed version of the product, an uninstall
 * removes it; an operation aimed at one installed version does not apply to hosts with another.
 */
final class PolicyBasedInstallationService implements PolicyBasedInstallations, InstallationPackageStore.PackageUsages {

    /** The installation operations table of the management agent's MIB. */
    static final String OPERATIONS_TABLE_OID = "1.3.6.1.4.1.2213.11.3.20.1.1";

    private final Object lock;
    private final DomainTreeService domainTree;
    private final PolicyStore policies;
    private final MibStore mibStore;
    private final InstallationPackageStore packageStore;
    private final Map<Long, Operation> operations = new LinkedHashMap<Long, Operation>();
    private long nextId = 1;

    PolicyBasedInstallationService(Object lock, DomainTreeService domainTree, PolicyStore policies, MibStore mibStore,
            InstallationPackageStore packageStore) {
        this.lock = lock;
        this.domainTree = domainTree;
        this.policies = policies;
        this.mibStore = mibStore;
        this.packageStore = packageStore;
        packageStore.setUsages(this);
    }

    public long addOperation(long domainId, InstallationPackageConfig config, ProductVersion targetProductVersion)
            throws InstallationPackageNotFoundException {
        InstallationPackage installationPackage = packageStore.findPackage(config.getPackageId());
        if (installationPackage == null) {
            throw new InstallationPackageNotFoundException("No installation package " + config.getPackageId());
        }
        synchronized (lock) {
            if (!domainTree.isInTree(domainId)) {
                throw new IllegalArgumentException("No domain " + domainId + " in the domain tree");
            }
            long id = nextId++;
            Operation operation = new Operation(id, domainId, config, installationPackage, targetProductVersion);
            putRow(operation);
            operations.put(Long.valueOf(id), operation);
            return id;
        }
    }

    public Map<Long, OperationStatusSummary> getOperationsStatusSummary(long domainId) {
        synchronized (lock) {
            Map<Long, OperationStatusSummary> summaries = new LinkedHashMap<Long, OperationStatusSummary>();
            List<Host> hosts = domainTree.getHostsBelow(domainId);
            for (Operation operation : getOperationsInForce(domainId)) {
                int success = 0;
                int failure = 0;
                int inProgress = 0;
                for (Host host : hosts) {
                    HostOperationStatus status = operation.hostStatuses.get(Long.valueOf(host.getId()));
                    if (status == null) {
                        inProgress++;
                    } else if (status.isApplicable()) {
                        if (status.isSuccessful()) {
                            success++;
                        } else {
                            failure++;
                        }
                    }
                }
                summaries.put(Long.valueOf(operation.id),
                        new OperationStatusSummary(getInfo(operation), success, failure, inProgress));
            }
            return summaries;
        }
    }

    public OperationStatus getOperationStatusOnHosts(long operationId) throws OperationNotFoundException {
        synchronized (lock) {
            Operation operation = operations.get(Long.valueOf(operationId));
            if (operation == null || !isLive(operation)) {
                throw new OperationNotFoundException("No installation operation " + operationId);
            }
            return new OperationStatus(getInfo(operation), operation.hostStatuses);
        }
    }

    public Map<Long, HostOperationStatus> getAllOperationsStatusOnHost(long hostId) {
        synchronized (lock) {
            Map<Long, HostOperationStatus> statuses = new LinkedHashMap<Long, HostOperationStatus>();
            for (Operation operation : getOperationsInForce(hostId)) {
                HostOperationStatus status = operation.hostStatuses.get(Long.valueOf(hostId));
                if (status != null) {
                    statuses.put(Long.valueOf(operation.id), status);
                }
            }
            return statuses;
        }
    }

    public Set<Long> getApplicableOperations(long domainId) {
        synchronized (lock) {
            Set<Long> ids = new LinkedHashSet<Long>();
            for (Operation operation : getOperationsInForce(domainId)) {
                ids.add(Long.valueOf(operation.id));
            }
            return ids;
        }
    }

    // ---- PackageUsages

    public boolean isPackageInUse(long packageId) {
        synchronized (lock) {
            for (Operation operation : operations.values()) {
                if (operation.packageId == packageId && isLive(operation)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void deleteOperationsOfPackage(long packageId) {
        synchronized (lock) {
            List<String> ids = new ArrayList<String>();
            for (Operation operation : new ArrayList<Operation>(operations.values())) {
                if (operation.packageId == packageId) {
                    ids.add(Long.toString(operation.id));
                    operations.remove(Long.valueOf(operation.id));
                }
            }
            policies.removeTableRows(OPERATIONS_TABLE_OID, ids);
        }
    }

    /**
     * The online, connected hosts carry out the distributed operations in force at them that they
     * have not carried out yet, and report the new installed versions.
     *
     * @return true if host status changed
     */
    boolean runOperations(long now) {
        Map<Long, Map<String, String>> statusChanges = new LinkedHashMap<Long, Map<String, String>>();
        synchronized (lock) {
            for (Host host : domainTree.getHostsBelow(domainTree.getRootId())) {
                Long hostId = Long.valueOf(host.getId());
                if (!domainTree.isOnline(hostId.longValue()) || !domainTree.isConnected(host, now)) {
                    continue;
                }
                for (Operation operation : getOperationsInForce(hostId.longValue())) {
                    if (!operation.hostStatuses.containsKey(hostId) && isDistributed(operation)) {
                        Map<String, String> changes = statusChanges.get(hostId);
                        if (changes == null) {
                            changes = new HashMap<String, String>();
                            statusChanges.put(hostId, changes);
                        }
                        operation.hostStatuses.put(hostId, run(operation, domainTree.getStatus(hostId.longValue()), changes));
                    }
                }
            }
            for (Map.Entry<Long, Map<String, String>> entry : new ArrayList<Map.Entry<Long, Map<String, String>>>(
                    statusChanges.entrySet())) {
                if (entry.getValue().isEmpty()) {
                    statusChanges.remove(entry.getKey());
                }
            }
            if (!statusChanges.isEmpty()) {
                domainTree.setStatusValues(statusChanges);
            }
        }
        return !statusChanges.isEmpty();
    }

    /**
     * Carries out the operation on a host with the given status values.
     *
     * @param changes receives the status values the host reports afterwards
     */
    private HostOperationStatus run(Operation operation, Map<String, String> status, Map<String, String> changes) {
        String productOid = operation.targetProductVersion != null
            ? operation.targetProductVersion.getProduct().getVersionOid().getFullCode().replaceFirst("\\.2\\.1$", "")
            : operation.productOid;
        ProductVersion installed = getInstalledVersion(productOid, status);
        boolean applicable;
        if (operation.targetProductVersion != null) {
            applicable = operation.targetProductVersion.equals(installed);
        } else {
            applicable = operation.type == InstallationOperationType.INSTALL || installed != null;
        }
        if (!applicable) {
            return new HostOperationStatus(false, false, installed, null, null);
        }
        switch (operation.type) {
        case UNINSTALL:
            changes.put(productOid + ".2.1", null);
            changes.put(productOid + ".2.4", null);
            break;
        case HOTFIX:
            break;
        default:
            if (!productOid.equals(operation.productOid)) {
                // an upgrade to another product replaces the one installed
                changes.put(productOid + ".2.1", null);
                changes.put(productOid + ".2.4", null);
            }
            changes.put(operation.productOid + ".2.1", operation.productVersion);
            if (status.get(operation.productOid + ".2.4") == null) {
                changes.put(operation.productOid + ".2.4", "1");
            }
            break;
        }
        return new HostOperationStatus(true, true, installed, null, null);
    }

    private ProductVersion getInstalledVersion(String productOid, Map<String, String> status) {
        String version = status.get(productOid + ".2.1");
        if (version == null) {
            return null;
        }
        Product product = packageStore.getProduct(productOid);
        return new ProductVersion(product, FscVersion.isValidFscVersion(version) ? FscVersion.parseFscVersion(version) : null);
    }

    /**
     * @return the operations whose rows are in the table in force at the domain, in row order
     */
    private List<Operation> getOperationsInForce(long domainId) {
        List<Operation> inForce = new ArrayList<Operation>();
        for (DomainSettings settings : policies.getDomainPolicies(domainId).getPath()) {
            for (List<String> index : settings.getTableRows(OPERATIONS_TABLE_OID).keySet()) {
                Operation operation = index.isEmpty() ? null : operations.get(parseId(index.get(0)));
                if (operation != null && !inForce.contains(operation)) {
                    inForce.add(operation);
                }
            }
        }
        return inForce;
    }

    private static Long parseId(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return true if the operation's row is in its domain's policy, as edited or as distributed
     */
    private boolean isLive(Operation operation) {
        return policies.hasTableRow(operation.domainId, OPERATIONS_TABLE_OID, operation.indexValues);
    }

    private boolean isDistributed(Operation operation) {
        return policies.isDistributedRow(operation.domainId, OPERATIONS_TABLE_OID, operation.indexValues);
    }

    private OperationStatusInfo getInfo(Operation operation) {
        return new OperationStatusInfo(operation.type, operation.targetProductVersion, operation.domainId,
            operation.productOid, operation.productNameDefault, operation.productVersion, operation.packageName,
            isDistributed(operation));
    }

    /**
     * Adds the operation's row to the table of its domain: the operation id, the package name and
     * the MIB defaults of the other columns.
     */
    private void putRow(Operation operation) {
        MIBNode node = mibStore.findNode(OPERATIONS_TABLE_OID);
        List<String> values;
        int[] indexColumns;
        if (node instanceof MIBTable) {
            MIBTable table = (MIBTable) node;
            int version = table.getMib().getLatestVersion();
            String[] defaults = table.getRowDefaults(version, 1);
            values = new ArrayList<String>(Arrays.asList(defaults));
            indexColumns = table.getIndexColumns(version);
        } else {
            values = new ArrayList<String>(Collections.<String>nCopies(2, null));
            indexColumns = new int[] {0};
        }
        while (values.size() < 2) {
            values.add(null);
        }
        values.set(0, Long.toString(operation.id));
        values.set(1, operation.packageName);
        PolicyTableRow row = new PolicyTableRow(values.toArray(new String[values.size()]));
        operation.indexValues = row.getIndexValues(indexColumns);
        policies.putTableRow(operation.domainId, OPERATIONS_TABLE_OID, operation.indexValues,
            row.getNonIndexValues(indexColumns));
    }

    /**
     * One operation: what it installs, where it was started, and its result on each host.
     */
    private static final class Operation {

        final long id;
        final long domainId;
        final InstallationOperationType type;
        final long packageId;
        final String packageName;
        final String productOid;
        final String productNameDefault;
        final String productVersion;
        final ProductVersion targetProductVersion;
        final Map<Long, HostOperationStatus> hostStatuses = new HashMap<Long, HostOperationStatus>();
        List<String> indexValues;

        Operation(long id, long domainId, InstallationPackageConfig config, InstallationPackage installationPackage,
                ProductVersion targetProductVersion) {
            this.id = id;
            this.domainId = domainId;
            this.type = config.getOperationType() != null ? config.getOperationType() : InstallationOperationType.INSTALL;
            this.packageId = installationPackage.getId();
            this.packageName = installationPackage.getName();
            this.productOid = installationPackage.getProductOid();
            this.productNameDefault = installationPackage.getProductNameDefault();
            this.productVersion = installationPackage.getProductVersion().toString();
            this.targetProductVersion = targetProductVersion;
        }
    }
}
