/*
 * Presents one installation package to an installation extension as both the operation and its
 * single product version. What the extension sets, added files and excluded files, goes into the
 * shared InstallationPackageConfig. Reads of package content go to InstallationPackages by package
 * id, and entries added to the config take precedence in getFileBytes. The package header
 * "package.hdr" is parsed as an INI file to answer property lookups, and its bytes are fetched
 * from the server only once.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.IniFile;
import com.telteno.fsa.product.InstallationOperation;
import com.telteno.fsa.product.ProductComponent;
import com.telteno.fsa.product.ProductVersion;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.PackageEntryNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("unchecked")
final class InstallationOperationImpl extends ProductVersion implements InstallationOperation {
    private static final String PACKAGE_HEADER_NAME = "package.hdr";
    private static final String REMOTE_MANAGEMENT_SECTION = "RemoteManagement";
    private static final String ANONYMOUS_POLICY_FILE_PROPERTY = "AnonymousPolicyFile";

    private final InstallationPackages installationPackages;
    private final InstallationPackage installationPackage;
    private final InstallationPackageConfig config;
    private final boolean policyBasedInstallation;
    private final boolean msiExport;
    /**
     * A list whose only element is this object, so the operation reports itself as the one product
     * to install.
     */
    private final List<ProductVersion> productVersionList =
            Collections.unmodifiableList(Arrays.asList((ProductVersion) this));
    /**
     * Filled by the first header fetch in getPackageEntry; later header reads reuse it instead of
     * downloading again.
     */
    private ByteArray cachedPackageHeaderBytes = null;

    InstallationOperationImpl(InstallationPackages installationPackages, InstallationPackage installationPackage,
                              InstallationPackageConfig config, boolean policyBasedInstallation, boolean msiExport) {
        this.installationPackages = installationPackages;
        this.installationPackage = installationPackage;
        this.config = config;
        this.policyBasedInstallation = policyBasedInstallation;
        this.msiExport = msiExport;
    }

    public String getAnonymousPolicyFilePath() {
        // The header is read only when the config carries a domain id for the base policy file;
        // otherwise the result is null.
        if (config.getDomainIdForBasePolicyFile() != null)
            return getPackageHeader().getString(REMOTE_MANAGEMENT_SECTION, ANONYMOUS_POLICY_FILE_PROPERTY);
        return null;
    }

    // 1 = remove, 2 = add
    public int getOperationType() {
        // UNINSTALL maps to 1 and every other type to 2; InstallationPackageConfiguratorImpl picks
        // the uninstallation wizard by the value 1.
        return config.getOperationType() == InstallationOperationType.UNINSTALL ?
                1 : 2;
    }

    @SuppressWarnings("deprecation")
    public Collection<ProductVersion> getAvailableProducts() {
        return getProductsToInstall();
    }

    public Collection<ProductVersion> getProductsToInstall() {
        return productVersionList;
    }

    public void addFile(String entryName, byte[] fileBytes) {
        config.addPackageEntry(entryName, fileBytes);
    }

    public void addFile(String entryName, String filePathSomewhere) throws IOException {
        // Reads the whole file into memory and stores it like the byte-array overload; an
        // IOException from reading propagates to the caller.
        byte[] bytes = FileUtils.readFileToByteArray(new File(filePathSomewhere));
        config.addPackageEntry(entryName, bytes);
    }

    public byte[] getFileBytes(String entryName) {
        if (entryName == null)
            return null;
        // Entries added to the config win over the package's own entries and are returned as
        // stored, while package entries are returned as a copy.
        byte[] bytes = (byte[]) config.getEntries().get(entryName);
        if (bytes != null)
            return bytes;
        ByteArray packageEntry = getPackageEntry(entryName);
        return packageEntry == null ? null : packageEntry.getBytesCopy();
    }

    public String getPackageID() {
        return installationPackage.getPackageId();
    }

    public boolean isPolicyBasedInstallation() {
        return policyBasedInstallation;
    }

    public void setProductComponentsToRemove(Collection<ProductComponent> collection) {
        AssertUtils.checkParamIsNotNull(collection);
        Map<String, List<String>> componentsToDeletableFilesMap =
                installationPackage.getComponentsToDeletableFilesMap();
        // Sized for two files per component; the list grows if more are added.
        List<String> excludedFiles = new ArrayList<String>(collection.size() * 2);
        for (ProductComponent component : collection) {
            String componentName = component.getName();
            List<String> deletableFiles = componentsToDeletableFilesMap.get(componentName);
            // A component name missing from the package's map fails the whole call before the
            // config is touched.
            AssertUtils.checkParam(deletableFiles != null,
                                   "Unknown component " + componentName);
            excludedFiles.addAll(deletableFiles);
        }
        // Replaces the excluded list as a whole, so each call overrides the previous one.
        config.setExcludedFiles(excludedFiles);
    }

    @SuppressWarnings("deprecation")
    public boolean isRebootPerformedExternally() {
        return msiExport;
    }

    public String getCodeName() {
        return installationPackage.getProductCode();
    }

    public Collection<ProductComponent> getAvailableProductComponents() {
        List<ProductComponent> components = new ArrayList<ProductComponent>();
        // One component per key of the deletable-files map, so the components offered are exactly
        // those setProductComponentsToRemove accepts.
        for (final String componentName : installationPackage.getComponentsToDeletableFilesMap().keySet()) {
            components.add(new ProductComponent(componentName));
        }
        return components;
    }

    public String getProperty(String property) {
        // Uses the product code as the header section.
        return getProperty(getCodeName(), property);
    }

    public String getProperty(String section, String property) {
        return getPackageHeader().getString(section, property);
    }

    private IniFile getPackageHeader() {
        try {
            ByteArray packageHeaderBytes = getPackageEntry(PACKAGE_HEADER_NAME);
            return new IniFile(packageHeaderBytes.getInputStream());
        } catch (IOException ex) {
            // The checked IOException from parsing is wrapped so callers get an unchecked
            // exception.
            throw new RuntimeException(ex);
        }
    }

    private ByteArray getPackageEntry(String entryName) {
        long packageId = installationPackage.getId();
        try {
            // The header is matched case-insensitively, so "PACKAGE.HDR" is also served from and
            // stored in the cache.
            boolean isPackageHeaderEntry = entryName.equalsIgnoreCase(PACKAGE_HEADER_NAME);
            if (isPackageHeaderEntry && cachedPackageHeaderBytes != null)
                return cachedPackageHeaderBytes;
            ByteArray entryBodyStream = new ByteArray();
            // The entry body is written into the fresh ByteArray by the InstallationPackages call.
            installationPackages.getPackageEntry(packageId, entryName, entryBodyStream);
            if (isPackageHeaderEntry)
                cachedPackageHeaderBytes = entryBodyStream;
            return entryBodyStream;
        } catch (InstallationPackageNotFoundException e) {
            // A package that no longer exists is turned into an unchecked failure naming the
            // package and its id; a missing entry instead yields null.
            throw new RuntimeException("Installation package '" +
                                       installationPackage.getName() + "' (ID=" + packageId +
                                       ") does not exist anymore");
        } catch (PackageEntryNotFoundException e) {  // no such entry in the package
            return null;
        }
    }
}
