package com.telteno.fspms.api.installation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How the console wants an installation package to be used: the operation, the entries added by
 * the package's wizard, the entries to leave out, and the domain whose policy goes into the
 * package as its base policy file (null for none). Made in the console and sent to the server.
 */
public final class InstallationPackageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final InstallationOperationType operationType;

    private final long packageId;

    private final Long domainIdForBasePolicyFile;

    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    private List<String> excludedFiles = new ArrayList<String>();

    public InstallationPackageConfig(final InstallationOperationType operationType, final long packageId,
        final Long domainIdForBasePolicyFile) {
        this.operationType = operationType;
        this.packageId = packageId;
        this.domainIdForBasePolicyFile = domainIdForBasePolicyFile;
    }

    public InstallationOperationType getOperationType() {
        return operationType;
    }

    public long getPackageId() {
        return packageId;
    }

    public Long getDomainIdForBasePolicyFile() {
        return domainIdForBasePolicyFile;
    }

    /**
     * Adds an entry to the package, or replaces the package's entry of that name.
     */
    public void addPackageEntry(final String name, final byte[] bytes) {
        entries.put(name, bytes);
    }

    /**
     * Returns the added entries by name.
     */
    public Map<String, byte[]> getEntries() {
        return Collections.unmodifiableMap(entries);
    }

    /**
     * Sets the names of the package entries to leave out.
     */
    public void setExcludedFiles(final List<String> excludedFiles) {
        this.excludedFiles = new ArrayList<String>(excludedFiles);
    }

    public List<String> getExcludedFiles() {
        return Collections.unmodifiableList(excludedFiles);
    }
}
