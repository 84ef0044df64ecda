/*
 * Builds a localized display name for an installation operation from values collected through
 * chained calls that start from one of the static operation factories. getName forms a resource
 * key from the operation type's resource id plus a suffix that says whether the start domain is a
 * composite domain or a host, then formats that resource with product, version and domain
 * arguments. ofType must be called before getName, and an upgrade also needs appliedToProduct and
 * forProduct, because getName dereferences those values on that path.
 */
package com.telteno.fspmc.ui.installation;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.ProductVersion;

public class OperationNameBuilder {

    private String productOid;

    private String productNameDefault;

    private String productVersion;

    private InstallationOperationType operationType;

    private ProductVersion targetProductVersion;

    private String installationPackageName;

    private final DomainManager domainManager;

    private final MibManager mibManager;

    private Domain startDomain;

    /**
     * Convenience factory that takes the domain and MIB managers from the API object.
     */
    public static OperationNameBuilder operation(FspmcApi fspmc) {
        return new OperationNameBuilder(fspmc.getDomainManager(), fspmc.getMibManager());
    }

    public static OperationNameBuilder operation(DomainManager domainManager,
            MibManager mibManager) {
        return new OperationNameBuilder(domainManager, mibManager);
    }

    private OperationNameBuilder(DomainManager domainManager, MibManager mibManager) {
        this.domainManager = domainManager;
        this.mibManager = mibManager;
    }

    public OperationNameBuilder ofType(InstallationOperationType operationType) {
        this.operationType = operationType;
        return this;
    }

    /**
     * The domain is looked up right away; if the lookup yields null, getName shows "..." as the
     * domain and uses the ".host" key suffix.
     */
    public OperationNameBuilder startedOn(long domainId) {
        startDomain = domainManager.findDomain(domainId);
        return this;
    }
    
    public OperationNameBuilder appliedToProduct(ProductVersion targetProductVersion) {
        this.targetProductVersion = targetProductVersion;
        return this;
    }

    public OperationNameBuilder forProduct(String productOid, String productNameDefault,
            String productVersion) {
        this.productOid = productOid;
        this.productNameDefault = productNameDefault;
        this.productVersion = productVersion;
        return this;
    }

    public OperationNameBuilder withInstallationPackage(String installationPackageName) {
        this.installationPackageName = installationPackageName;
        return this;
    }

    public Domain getStartDomain() {
        return startDomain;
    }

    public String getName() {
        String resourceId = operationType.getResourceId();
        String domainStr = startDomain != null ? startDomain.toString() : "...";
        // With resource id R, a CompositeDomain start gives key R.domain; any other domain, or
        // none, gives R.host, because instanceof is false for null.
        String domainOrHost = startDomain instanceof CompositeDomain
                ? ".domain" : ".host";
        // Without a target product version, the name falls back to productNameDefault and the
        // version placeholder "...".
        String targetProductName = targetProductVersion != null 
                ? targetProductVersion.getProduct().getName() : productNameDefault;
        String targetProductVersionStr = targetProductVersion != null
                ? targetProductVersion.getVersion().toString() : "...";
        String targetProductDescription = targetProductName + " " + targetProductVersionStr;

        String name;
        switch (operationType) {
        case UPGRADE:
            // The upgrade counts as staying within the same product when the target's version OID
            // full code begins with productOid; the arguments are then target name, target
            // version, current version and domain.
            if (targetProductVersion.getProduct().getVersionOid().getFullCode().startsWith(
                    productOid)) {
                name = ResourceUtils.getResourceString(resourceId + domainOrHost,
                        new Object[] { targetProductName, targetProductVersionStr,
                                productVersion, domainStr});
            } else {
                // Upgrading to a different product uses the key R.toOtherProduct.host or
                // R.toOtherProduct.domain, and inserts productNameDefault before the current
                // version.
                name = ResourceUtils.getResourceString(resourceId + ".toOtherProduct" + domainOrHost,
                        new Object[] { targetProductName, targetProductVersionStr, 
                        productNameDefault, productVersion, domainStr});
            }
            break;
        case HOTFIX:
            // Hotfix names take the package name, the domain and the target description, which is
            // the target name and version joined by a space.
            name = ResourceUtils.getResourceString(resourceId + domainOrHost,
                    new Object[] { installationPackageName, domainStr, targetProductDescription });
            break;
        default:
            // Every other operation type describes the source product by asking the MIB manager
            // with productOid, productNameDefault and productVersion.
            String productDescription = mibManager.getProductDescriptionFromMib(
                    productOid, productNameDefault, productVersion);
            name = ResourceUtils.getResourceString(resourceId + domainOrHost,
                    new Object[] { productDescription, domainStr, targetProductDescription });
        }
        return name;
    }
}
