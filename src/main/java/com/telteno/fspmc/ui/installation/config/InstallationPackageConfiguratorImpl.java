/*
 * Prepares an InstallationPackageConfig for a package by running the package's own installation or
 * uninstallation wizard. It checks the running client's version against the package minimum, then
 * downloads the package's RIWS archive, which is Pack200 inside gzip, and unpacks it into an entry
 * map. The wizard class is loaded from that map through EntryMapClassLoader and given the four
 * injected managers. init is called on it before it is started on an InstallationOperationImpl.
 * The wizard's answer decides whether the filled config or null comes back.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.NewerPmcRequiredException;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.extension.AbstractInstallationExtension;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.product.InstallationOperation;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.RiwsNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.commons.io.input.BoundedInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

public class InstallationPackageConfiguratorImpl implements InstallationPackageConfigurator {
    /**
     * Set by the injected setters below; configurePackage uses them, so injection has to happen
     * first.
     */
    private InstallationPackages installationPackages;
    private SessionManager sessionManager;
    private MessageManager messageManager;
    private GUIManager guiManager;

    @Inject
    public void setInstallationPackages(InstallationPackages installationPackages) {
        this.installationPackages = installationPackages;
    }

    @Inject
    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Inject
    public void setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    @Inject
    public void setGuiManager(GUIManager guiManager) {
        this.guiManager = guiManager;
    }

    public InstallationPackageConfig configurePackage(InstallationPackage installationPackage, boolean policyBasedInstallation, boolean msiExport, Long domainIdForBasePolicyFile, InstallationOperationType operationType) throws InstallationPackageNotFoundException, NewerPmcRequiredException {
        checkMinPmcVersion(installationPackage);
        // Created before the wizard runs, so whatever the wizard writes through the operation
        // lands in the object returned.
        InstallationPackageConfig packageConfig = new InstallationPackageConfig(operationType, installationPackage.getId(), domainIdForBasePolicyFile);
        try {
            InstallationOperation operation = new InstallationOperationImpl(installationPackages, installationPackage, packageConfig, policyBasedInstallation, msiExport);
            AbstractInstallationExtension extension = instantiateExtension(installationPackage, operation);
            configureExtension(extension);
            // A false answer from the extension makes the result null instead of the config.
            if (extension.installationOperationStarted(operation))
                return packageConfig;
            else
                return null;
        } catch (RiwsNotFoundException e) {  // RIWS is not present
            return packageConfig;
        } catch (StartException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void checkMinPmcVersion(InstallationPackage installationPackage) throws NewerPmcRequiredException {
        FscVersion minPmcVersion = installationPackage.getMinPmcVersion();
        // The version of this class is compared with the package minimum; for example a client at
        // 5.0 and a minimum of 5.1 compare negative and the call throws.
        if (FscVersion.versionOf(ClassUtils.thisClass()).compareTo(minPmcVersion) < 0)
            throw new NewerPmcRequiredException(minPmcVersion.toString(), minPmcVersion.toString());
    }

    private AbstractInstallationExtension instantiateExtension(InstallationPackage installationPackage, InstallationOperation operation) throws InstallationPackageNotFoundException, RiwsNotFoundException {
        try {
            Map<String, ByteArray> entries = getRiwsEntries(installationPackage);
            // A new loader per call, so wizard classes of different packages are defined
            // separately.
            ClassLoader classLoader = new EntryMapClassLoader(entries);
            Class klass = classLoader.loadClass(getExtensionClassName(installationPackage, operation));
            // The wizard class needs an accessible no-argument constructor, or
            // InstantiationException or IllegalAccessException are wrapped and thrown.
            return (AbstractInstallationExtension) klass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private String getExtensionClassName(InstallationPackage installationPackage, InstallationOperation operation) {
        if (operation.getOperationType() == 1)  // remove
            return installationPackage.getUninstallationWizardClassName();
        else
            return installationPackage.getInstallationWizardClassName();
    }

    private Map<String, ByteArray> getRiwsEntries(InstallationPackage installationPackage) throws InstallationPackageNotFoundException, RiwsNotFoundException {
        ByteArray riwsPack200Archive = new ByteArray();
        // getRiws writes the packed archive into the ByteArray.
        installationPackages.getRiws(installationPackage.getId(), riwsPack200Archive);
        return unpackRiws(riwsPack200Archive);
    }

    private Map<String, ByteArray> unpackRiws(ByteArray packedArchive) {
        try {
            Map<String, ByteArray> entries = new HashMap<String, ByteArray>();
            // unpack pack200 archive and wrap resulting JAR InputStream in ZipInputStream
            ByteArray unpackedArchive = unpack200(new GZIPInputStream(packedArchive.getInputStream()));
            ZipInputStream in = new ZipInputStream(unpackedArchive.getInputStream());
            ZipEntry entry;
            // put entries into a map keyed by entry name
            while ((entry = in.getNextEntry()) != null) {
                ByteArray entryBytes = new ByteArray();
                // Copies until the end of the current entry, because ZipInputStream reports end of
                // stream at each entry boundary.
                IOUtils.copyStream(in, entryBytes, 8192);
                // Keys are the JAR's entry names such as "com/x/Y.class", the same form
                // EntryMapClassLoader builds from class names; a repeated name keeps the last
                // body.
                entries.put(entry.getName(), entryBytes);
            }
            return entries;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private ByteArray unpack200(InputStream in) throws IOException {
        Pack200.Unpacker unpacker = Pack200.newUnpacker();
        ByteArray unpackedBytes = new ByteArray();
        JarOutputStream out = new JarOutputStream(unpackedBytes);
        // Commons Compress unwraps a FilterInputStream (the GZIPInputStream) by reflection, which
        // Java 17 refuses; a BoundedInputStream is read as it is.
        unpacker.unpack(BoundedInputStream.builder().setInputStream(in).get(), out);
        // Closing finishes the JAR, writing its trailing data, before the bytes are read back.
        out.close();
        return unpackedBytes;
    }

    private void configureExtension(AbstractInstallationExtension extension) {
        // All three managers are set before init, and init receives a LegacyContext that has no
        // members.
        extension.setGuiManager(guiManager);
        extension.setMessageManager(messageManager);
        extension.setSessionManager(sessionManager);
        extension.init(new LegacyContext());
    }
}
