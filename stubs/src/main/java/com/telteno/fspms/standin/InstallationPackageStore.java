/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.common.util.IniFile;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.HotfixDescription;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageAlreadyExistsException;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageImportFailureException;
import com.telteno.fspms.api.installation.InstallationPackageIsInUseException;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.MsiTemplateNotFoundException;
import com.telteno.fspms.api.installation.PackageEntryNotFoundException;
import com.telteno.fspms.api.installation.Product;
import com.telteno.fspms.api.installation.RiwsNotFoundException;
import com.telteno.fspms.api.installation.UpgradeConstraint;
import com.telteno.fspms.api.notification.FspmsDataChangeEvent;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The installation packages (InstallationPackages). A package is a ZIP (JAR) file whose entry
 * package.hdr describes it in the stand-in's header format (the real one is not known; see
 * README.txt beside the data): section [Package] with the product, version, wizards, hotfix range
 * and the names of the entries that hold the remote installation wizard and the MSI template;
 * section [RemoteManagement] with AnonymousPolicyFile, the entry name of the base policy file.
 * MIB documents in a file (entries mibs/*.json) are taken into the MIBs; a file that carries only
 * MIBs stores no package. The starting packages are made from the headers listed in
 * packages/packages.lst.
 */
final class InstallationPackageStore implements InstallationPackages {

    static final String HEADER_ENTRY = "package.hdr";
    static final String PACKAGE_SECTION = "Package";
    static final String REMOTE_MANAGEMENT_SECTION = "RemoteManagement";
    private static final String DEFAULT_BASE_POLICY_FILE = "admin.bpf";
    private static final String MIB_ENTRY_PREFIX = "mibs/";

    /**
     * Tells which packages policy-based installation operations use.
     */
    interface PackageUsages {
        boolean isPackageInUse(long packageId);

        void deleteOperationsOfPackage(long packageId);
    }

    private final Object lock;
    private final Notifier notifier;
    private final MibStore mibStore;
    private final PolicyStore policies;
    private final DomainTreeService domainTree;
    private final Map<Long, StoredPackage> packages = new LinkedHashMap<Long, StoredPackage>();
    private long nextId = 1;
    private PackageUsages usages;

    InstallationPackageStore(Object lock, Notifier notifier, MibStore mibStore, PolicyStore policies,
            DomainTreeService domainTree) {
        this.lock = lock;
        this.notifier = notifier;
        this.mibStore = mibStore;
        this.policies = policies;
        this.domainTree = domainTree;
        for (String headerFile : DataFiles.readList("packages/packages.lst")) {
            String name = headerFile.replaceFirst("\\.hdr$", "") + ".jar";
            try {
                byte[] file = createStartingPackage(DataFiles.readBytes("packages/" + headerFile));
                store(createPackage(nextId++, name, file, readEntries(file)));
            } catch (IOException | InstallationPackageImportFailureException e) {
                throw new IllegalStateException("Bad starting package " + headerFile + ": " + e.getMessage(), e);
            }
        }
    }

    void setUsages(PackageUsages usages) {
        this.usages = usages;
    }

    public List<InstallationPackage> getPackages() {
        synchronized (lock) {
            List<InstallationPackage> list = new ArrayList<InstallationPackage>();
            for (StoredPackage stored : packages.values()) {
                list.add(stored.description);
            }
            return list;
        }
    }

    public long importPackage(InputStream in, String fileName, boolean replace) throws IOException,
            InstallationPackageImportFailureException, InstallationPackageAlreadyExistsException {
        byte[] file = in.readAllBytes();
        Map<String, byte[]> entries = readEntries(file);
        List<String> mibDocuments = new ArrayList<String>();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            if (entry.getKey().startsWith(MIB_ENTRY_PREFIX) && entry.getKey().endsWith(".json")) {
                mibDocuments.add(new String(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        if (!entries.containsKey(HEADER_ENTRY) && mibDocuments.isEmpty()) {
            throw new InstallationPackageImportFailureException(fileName + " holds neither " + HEADER_ENTRY + " nor MIBs");
        }
        long id = -1;
        synchronized (lock) {
            StoredPackage created = null;
            if (entries.containsKey(HEADER_ENTRY)) {
                StoredPackage existing = findByName(fileName);
                if (existing != null && !replace) {
                    throw new InstallationPackageAlreadyExistsException("A package " + fileName + " exists already");
                }
                // A replaced package keeps its id, so that the operations that use it go on.
                created = createPackage(existing != null ? existing.description.getId() : nextId++, fileName, file,
                    entries);
            }
            addMibs(mibDocuments);
            if (created != null) {
                id = store(created);
            }
        }
        if (!mibDocuments.isEmpty()) {
            notifier.publish(FspmsDataChangeEvent.MIBS_UPDATED);
        }
        if (id >= 0) {
            notifier.publish(FspmsDataChangeEvent.INSTALLATION_PACKAGES_UPDATED);
        }
        return id;
    }

    public void deletePackage(long id) throws InstallationPackageIsInUseException {
        synchronized (lock) {
            if (usages != null && usages.isPackageInUse(id)) {
                throw new InstallationPackageIsInUseException("Installation operations use the package " + id);
            }
            if (packages.remove(Long.valueOf(id)) == null) {
                return;
            }
        }
        notifier.publish(FspmsDataChangeEvent.INSTALLATION_PACKAGES_UPDATED);
    }

    public void deletePackageWithUsages(long id) {
        synchronized (lock) {
            if (usages != null) {
                usages.deleteOperationsOfPackage(id);
            }
            packages.remove(Long.valueOf(id));
        }
        notifier.publish(FspmsDataChangeEvent.INSTALLATION_PACKAGES_UPDATED);
    }

    public void exportPackage(InstallationPackageConfig config, OutputStream out) throws IOException,
            InstallationPackageNotFoundException, PolicyFileGenerationException {
        StoredPackage stored = getStoredPackage(config.getPackageId());
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>(stored.entries);
        entries.keySet().removeAll(config.getExcludedFiles());
        entries.putAll(config.getEntries());
        Long domainId = config.getDomainIdForBasePolicyFile();
        if (domainId != null) {
            String name = stored.header.getString(REMOTE_MANAGEMENT_SECTION, "AnonymousPolicyFile");
            Domain domain = domainTree.getDomainInTree(domainId.longValue());
            if (domain == null) {
                throw new PolicyFileGenerationException("No domain " + domainId + " for the base policy file");
            }
            ByteArrayOutputStream policyFile = new ByteArrayOutputStream();
            policies.generatePolicyFile(domainId.longValue(), "", domain.getPolicyCounter(), false, policyFile);
            entries.put(name != null ? name : DEFAULT_BASE_POLICY_FILE, policyFile.toByteArray());
        }
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(entry.getKey()));
            zip.write(entry.getValue());
            zip.closeEntry();
        }
        zip.finish();
        zip.flush();
    }

    public void getPackageEntry(long id, String entryName, OutputStream out) throws InstallationPackageNotFoundException,
            PackageEntryNotFoundException {
        writeEntry(getStoredPackage(id), entryName, out, new PackageEntryNotFoundException("No entry " + entryName
            + " in package " + id));
    }

    public void getRiws(long id, OutputStream out) throws InstallationPackageNotFoundException, RiwsNotFoundException {
        StoredPackage stored = getStoredPackage(id);
        String entryName = stored.header.getString(PACKAGE_SECTION, "Riws");
        writeEntry(stored, entryName, out, new RiwsNotFoundException("Package " + id + " has no installation wizard"));
    }

    public void getMsiTemplate(long id, OutputStream out) throws IOException, InstallationPackageNotFoundException,
            MsiTemplateNotFoundException {
        StoredPackage stored = getStoredPackage(id);
        String entryName = stored.header.getString(PACKAGE_SECTION, "MsiTemplate");
        writeEntry(stored, entryName, out, new MsiTemplateNotFoundException("Package " + id + " has no MSI template"));
    }

    // ---- for the other parts of the stand-in

    /**
     * @return the package, or null
     */
    InstallationPackage findPackage(long id) {
        synchronized (lock) {
            StoredPackage stored = packages.get(Long.valueOf(id));
            return stored != null ? stored.description : null;
        }
    }

    /**
     * @return the product with the OID, named by its MIB, else by a package of it, else by its OID
     */
    Product getProduct(String productOid) {
        String name = mibStore.getProductName(productOid);
        synchronized (lock) {
            for (StoredPackage stored : packages.values()) {
                if (name == null && productOid.equals(stored.description.getProductOid())) {
                    name = stored.description.getProductNameDefault();
                }
            }
        }
        return Product.getProduct(productOid + ".2.1", name != null ? name : productOid);
    }

    // ---- internals

    private StoredPackage getStoredPackage(long id) throws InstallationPackageNotFoundException {
        synchronized (lock) {
            StoredPackage stored = packages.get(Long.valueOf(id));
            if (stored == null) {
                throw new InstallationPackageNotFoundException("No installation package " + id);
            }
            return stored;
        }
    }

    private static <E extends Exception> void writeEntry(StoredPackage stored, String entryName, OutputStream out,
            E notFound) throws E {
        byte[] content = entryName != null ? stored.entries.get(entryName) : null;
        if (content == null) {
            throw notFound;
        }
        try {
            out.write(content);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write into a memory stream", e);
        }
    }

    private StoredPackage findByName(String name) {
        for (StoredPackage stored : packages.values()) {
            if (stored.description.getName().equalsIgnoreCase(name)) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Adds the MIB documents, all or (if one cannot be read) none.
     */
    private void addMibs(List<String> documents) throws InstallationPackageImportFailureException {
        try {
            mibStore.addDocuments(documents);
        } catch (IllegalArgumentException e) {
            throw new InstallationPackageImportFailureException("A MIB of the file cannot be read: " + e.getMessage());
        }
    }

    private long store(StoredPackage created) {
        long id = created.description.getId();
        packages.put(Long.valueOf(id), created);
        return id;
    }

    /**
     * @return the entries of a ZIP file by name, in file order
     * @throws InstallationPackageImportFailureException if the file is not a ZIP file
     */
    private static Map<String, byte[]> readEntries(byte[] file) throws IOException,
            InstallationPackageImportFailureException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), zip.readAllBytes());
                }
            }
        } catch (ZipException e) {
            throw new InstallationPackageImportFailureException("Not a ZIP file: " + e.getMessage());
        }
        if (entries.isEmpty()) {
            throw new InstallationPackageImportFailureException("Not a ZIP file, or an empty one");
        }
        return entries;
    }

    /**
     * Makes a starting package: its header and a small readme.
     */
    private static byte[] createStartingPackage(byte[] header) throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(file);
        zip.putNextEntry(new ZipEntry(HEADER_ENTRY));
        zip.write(header);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("readme.txt"));
        zip.write("An installation package of the management server stand-in; it installs nothing.\n"
            .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return file.toByteArray();
    }

    /**
     * Reads the header of a package into its description.
     *
     * @throws InstallationPackageImportFailureException if the header lacks what is needed
     */
    private StoredPackage createPackage(long id, String name, byte[] file, Map<String, byte[]> entries)
            throws IOException, InstallationPackageImportFailureException {
        IniFile header = new IniFile(new ByteArrayInputStream(entries.get(HEADER_ENTRY)));
        String productOid = required(header, "ProductOid");
        String productName = required(header, "ProductName");
        FscVersion productVersion = version(header, "ProductVersion", true);
        String hotfixTarget = header.getString(PACKAGE_SECTION, "HotfixTargetOid");
        HotfixDescription hotfix = hotfixTarget == null ? null : new HotfixDescription(hotfixTarget,
            header.getString(PACKAGE_SECTION, "HotfixMinVersion"), header.getString(PACKAGE_SECTION, "HotfixMaxVersion"));
        Product targetProduct = getProduct(hotfixTarget != null ? hotfixTarget : productOid);
        FscVersion minConsoleVersion = version(header, "MinConsoleVersion", false);
        InstallationPackage description = new InstallationPackage(id, name,
            header.getString(PACKAGE_SECTION, "Description"), file.length,
            header.getString(PACKAGE_SECTION, "PackageId"), required(header, "ProductCode"), productOid, productName,
            productVersion, targetProduct, hotfix, readUpgradeConstraints(header),
            minConsoleVersion != null ? minConsoleVersion : FscVersion.parseFscVersion("1.0"),
            Boolean.parseBoolean(header.getString(PACKAGE_SECTION, "AnonymousPolicyFileSupported")),
            header.getString(PACKAGE_SECTION, "InstallationWizard"),
            header.getString(PACKAGE_SECTION, "UninstallationWizard"), readComponents(header),
            header.getString(PACKAGE_SECTION, "UninstallArgs"));
        return new StoredPackage(description, header, entries);
    }

    private static String required(IniFile header, String key) throws InstallationPackageImportFailureException {
        String value = header.getString(PACKAGE_SECTION, key);
        if (value == null || value.trim().length() == 0) {
            throw new InstallationPackageImportFailureException(HEADER_ENTRY + " has no " + key);
        }
        return value.trim();
    }

    private static FscVersion version(IniFile header, String key, boolean required)
            throws InstallationPackageImportFailureException {
        String value = required ? required(header, key) : header.getString(PACKAGE_SECTION, key);
        if (value == null) {
            return null;
        }
        if (!FscVersion.isValidFscVersion(value)) {
            throw new InstallationPackageImportFailureException(key + " of " + HEADER_ENTRY + " is not a version: " + value);
        }
        return FscVersion.parseFscVersion(value);
    }

    /**
     * Reads UpgradeFrom: "&lt;product OID&gt; &lt;min&gt;-&lt;max&gt;" entries separated by ';',
     * a bound left empty for an open range.
     */
    private List<UpgradeConstraint> readUpgradeConstraints(IniFile header) throws InstallationPackageImportFailureException {
        List<UpgradeConstraint> constraints = new ArrayList<UpgradeConstraint>();
        String value = header.getString(PACKAGE_SECTION, "UpgradeFrom");
        if (value == null) {
            return constraints;
        }
        for (String entry : value.split(";")) {
            String[] parts = entry.trim().split("\\s+");
            if (parts.length != 2 || parts[1].indexOf('-') < 0) {
                throw new InstallationPackageImportFailureException("Bad UpgradeFrom entry: " + entry);
            }
            String[] range = parts[1].split("-", -1);
            constraints.add(new UpgradeConstraint(getProduct(parts[0]), bound(range[0]), bound(range[1])));
        }
        return constraints;
    }

    private static FscVersion bound(String text) throws InstallationPackageImportFailureException {
        if (text.trim().length() == 0) {
            return null;
        }
        if (!FscVersion.isValidFscVersion(text)) {
            throw new InstallationPackageImportFailureException("Not a version: " + text);
        }
        return FscVersion.parseFscVersion(text);
    }

    /**
     * Reads Components: "&lt;component&gt;:&lt;entry&gt;,&lt;entry&gt;" separated by ';'.
     */
    private static Map<String, List<String>> readComponents(IniFile header) {
        Map<String, List<String>> components = new LinkedHashMap<String, List<String>>();
        String value = header.getString(PACKAGE_SECTION, "Components");
        if (value != null) {
            for (String component : value.split(";")) {
                int colon = component.indexOf(':');
                if (colon > 0) {
                    components.put(component.substring(0, colon).trim(),
                        Arrays.asList(component.substring(colon + 1).trim().split("\\s*,\\s*")));
                }
            }
        }
        return components;
    }

    /**
     * A stored package: its description, header and entries.
     */
    private static final class StoredPackage {

        final InstallationPackage description;
        final IniFile header;
        final Map<String, byte[]> entries;

        StoredPackage(InstallationPackage description, IniFile header, Map<String, byte[]> entries) {
            this.description = description;
            this.header = header;
            this.entries = entries;
        }
    }
}
