package com.telteno.fspms.api.installation;

import java.io.Serializable;

/**
 * What a policy-based installation operation is: its type, the domain it was started on, the
 * package and the product it installs, and the installed product version it applies to.
 */
public final class OperationStatusInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final InstallationOperationType operationType;
    private final ProductVersion targetProductVersion;
    private final long startDomainId;
    private final String productOid;
    private final String productNameDefault;
    private final String productVersion;
    private final String packageName;
    private final boolean distributed;

    /**
     * @param operationType the type of the operation
     * @param targetProductVersion the installed product version the operation applies to; null
     *        when it applies to every host (required for upgrades)
     * @param startDomainId the id of the domain the operation was started on
     * @param productOid the OID of the package's product
     * @param productNameDefault the package's product name to show when no MIB names the product
     * @param productVersion the version of the package's product
     * @param packageName the name of the installation package
     * @param distributed whether the policy holding the operation has been distributed
     */
    public OperationStatusInfo(final InstallationOperationType operationType,
        final ProductVersion targetProductVersion, final long startDomainId, final String productOid,
        final String productNameDefault, final String productVersion, final String packageName,
        final boolean distributed) {
        this.operationType = operationType;
        this.targetProductVersion = targetProductVersion;
        this.startDomainId = startDomainId;
        this.productOid = productOid;
        this.productNameDefault = productNameDefault;
        this.productVersion = productVersion;
        this.packageName = packageName;
        this.distributed = distributed;
    }

    public InstallationOperationType getOperationType() {
        return operationType;
    }

    public ProductVersion getTargetProductVersion() {
        return targetProductVersion;
    }

    public long getStartDomainId() {
        return startDomainId;
    }

    public String getProductOid() {
        return productOid;
    }

    public String getProductNameDefault() {
        return productNameDefault;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isDistributed() {
        return distributed;
    }
}
