package com.telteno.fspms.api.installation;

import com.telteno.commons.java.util.version.FscVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An installation package stored on the server, as the server describes it. Packages are equal
 * when their ids are.
 */
public final class InstallationPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;
    private final String description;
    private final long packageSize;
    private final String packageId;
    private final String productCode;
    private final String productOid;
    private final String productNameDefault;
    private final FscVersion productVersion;
    private final Product targetProduct;
    private final HotfixDescription hotfixDescription;
    private final List<UpgradeConstraint> upgradeConstraints;
    private final FscVersion minPmcVersion;
    private final boolean anonymousPolicyFileSupported;
    private final String installationWizardClassName;
    private final String uninstallationWizardClassName;
    private final Map<String, List<String>> componentsToDeletableFilesMap;
    private final String uninstallArgs;

    /**
     * Makes a package that carries only its id, e.g. to find the package of that id in a list.
     */
    public InstallationPackage(final long id) {
        this(id, null, null, 0L, null, null, null, null, null, null, null, null, null, false, null, null, null,
            null);
    }

    /**
     * @param id the server's id of the package
     * @param name the name of the package, i.e. the name of the file it was imported from
     * @param description the text shown as the package's details
     * @param packageSize the size of the package file in bytes
     * @param packageId the package's own identifier, given to its installation wizards
     * @param productCode the code name of the product, also the section of package.hdr that holds
     *        the product's properties
     * @param productOid the OID of the product the package installs
     * @param productNameDefault the product name to show when no MIB names the product
     * @param productVersion the version of the product the package installs
     * @param targetProduct the product the package installs, or the product a hotfix applies to
     *        (the product whose version OID is the hotfix's target OID followed by ".2.1")
     * @param hotfixDescription what the package applies to when it is a hotfix, otherwise null
     * @param upgradeConstraints the other products and versions the package can upgrade; null for none
     * @param minPmcVersion the oldest console version that can configure the package
     * @param anonymousPolicyFileSupported whether the package can carry a base policy file
     * @param installationWizardClassName the class of the package's installation wizard
     * @param uninstallationWizardClassName the class of the package's uninstallation wizard
     * @param componentsToDeletableFilesMap for each product component, the package entries that
     *        may be left out when the component is not installed; null for none
     * @param uninstallArgs the arguments of the uninstallation command, or null
     */
    public InstallationPackage(final long id, final String name, final String description, final long packageSize,
        final String packageId, final String productCode, final String productOid, final String productNameDefault,
        final FscVersion productVersion, final Product targetProduct, final HotfixDescription hotfixDescription,
        final List<UpgradeConstraint> upgradeConstraints, final FscVersion minPmcVersion,
        final boolean anonymousPolicyFileSupported, final String installationWizardClassName,
        final String uninstallationWizardClassName, final Map<String, List<String>> componentsToDeletableFilesMap,
        final String uninstallArgs) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.packageSize = packageSize;
        this.packageId = packageId;
        this.productCode = productCode;
        this.productOid = productOid;
        this.productNameDefault = productNameDefault;
        this.productVersion = productVersion;
        this.targetProduct = targetProduct;
        this.hotfixDescription = hotfixDescription;
        this.upgradeConstraints = upgradeConstraints == null ? new ArrayList<UpgradeConstraint>()
            : new ArrayList<UpgradeConstraint>(upgradeConstraints);
        this.minPmcVersion = minPmcVersion;
        this.anonymousPolicyFileSupported = anonymousPolicyFileSupported;
        this.installationWizardClassName = installationWizardClassName;
        this.uninstallationWizardClassName = uninstallationWizardClassName;
        this.componentsToDeletableFilesMap = componentsToDeletableFilesMap == null
            ? new LinkedHashMap<String, List<String>>()
            : new LinkedHashMap<String, List<String>>(componentsToDeletableFilesMap);
        this.uninstallArgs = uninstallArgs;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductOid() {
        return productOid;
    }

    public String getProductNameDefault() {
        return productNameDefault;
    }

    public FscVersion getProductVersion() {
        return productVersion;
    }

    public Product getTargetProduct() {
        return targetProduct;
    }

    public boolean isHotfix() {
        return hotfixDescription != null;
    }

    /**
     * Returns what the hotfix applies to, or null when the package is no hotfix.
     */
    public HotfixDescription getHotfixDescription() {
        return hotfixDescription;
    }

    public List<UpgradeConstraint> getUpgradeConstraints() {
        return Collections.unmodifiableList(upgradeConstraints);
    }

    public FscVersion getMinPmcVersion() {
        return minPmcVersion;
    }

    public boolean isAnonymousPolicyFileSupported() {
        return anonymousPolicyFileSupported;
    }

    public String getInstallationWizardClassName() {
        return installationWizardClassName;
    }

    public String getUninstallationWizardClassName() {
        return uninstallationWizardClassName;
    }

    public Map<String, List<String>> getComponentsToDeletableFilesMap() {
        return Collections.unmodifiableMap(componentsToDeletableFilesMap);
    }

    public String getUninstallArgs() {
        return uninstallArgs;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof InstallationPackage && id == ((InstallationPackage) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
