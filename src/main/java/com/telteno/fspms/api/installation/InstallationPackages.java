package com.telteno.fspms.api.installation;

import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The server's store of installation packages (remote service). Stream parameters travel as the
 * console's HttpInvoker request executor describes: an InputStream is sent whole, and what the
 * server writes into an OutputStream is copied into the caller's stream when the call returns.
 */
public interface InstallationPackages {

    /**
     * Returns every stored package, in a list that the caller may change.
     */
    List<InstallationPackage> getPackages();

    /**
     * Stores the package file read from the stream under the given file name, which becomes the
     * package name.
     *
     * @param replace whether a package of the same name is replaced
     * @return the id of the new package, or -1 when the file only carried MIBs, which the server
     *         took without storing a package
     * @throws InstallationPackageAlreadyExistsException when a package of that name exists and
     *         replace is false
     * @throws InstallationPackageImportFailureException when the file is no valid package
     */
    long importPackage(InputStream in, String fileName, boolean replace) throws IOException,
        InstallationPackageImportFailureException, InstallationPackageAlreadyExistsException;

    /**
     * Deletes the package.
     *
     * @throws InstallationPackageIsInUseException when policy-based installation operations use
     *         the package; nothing is deleted then
     */
    void deletePackage(long id) throws InstallationPackageIsInUseException;

    /**
     * Deletes the package together with the policy-based installation operations that use it.
     */
    void deletePackageWithUsages(long id);

    /**
     * Writes the configured package as a JAR: the package's entries without the excluded ones,
     * the configuration's entries, and the base policy file of the configured domain if any.
     */
    void exportPackage(InstallationPackageConfig config, OutputStream out) throws IOException,
        InstallationPackageNotFoundException, PolicyFileGenerationException;

    /**
     * Writes the content of one entry of the package.
     */
    void getPackageEntry(long id, String entryName, OutputStream out) throws InstallationPackageNotFoundException,
        PackageEntryNotFoundException;

    /**
     * Writes the package's remote installation wizard: a JAR packed with Pack200 and then gzipped.
     */
    void getRiws(long id, OutputStream out) throws InstallationPackageNotFoundException, RiwsNotFoundException;

    /**
     * Writes the package's own MSI template.
     */
    void getMsiTemplate(long id, OutputStream out) throws IOException, InstallationPackageNotFoundException,
        MsiTemplateNotFoundException;
}
