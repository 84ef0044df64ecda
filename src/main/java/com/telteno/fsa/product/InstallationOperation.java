/*
 * Describes one install, uninstall or reinstall run: which products are involved, its policy and
 * package settings, and files added to it.
 */
package com.telteno.fsa.product;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

/**
 * Provides visibility over products/components being installed.
 * 
 *
 */
public interface InstallationOperation {

    /**
     * getOperationType returns one of these codes: 0 for install, 1 for uninstall and 2 for
     * reinstall.
     */
    public final static int INSTALL_OPERATION = 0;

    public final static int UNINSTALL_OPERATION = 1;

    public final static int REINSTALL_OPERATION = 2;

    public int getOperationType();

    @SuppressWarnings("PMD.UseShortArrayInitializer")
    @Deprecated
    public Collection<ProductVersion> getAvailableProducts();

    public Collection<ProductVersion> getProductsToInstall();

    public String getAnonymousPolicyFilePath();

    /**
     * The file can be added from bytes already in memory, or from a path by the overload below,
     * which may throw when reading fails.
     */
    public void addFile(String filename, byte[] fileBytes);

    public void addFile(String filename, String path) throws FileNotFoundException, IOException;

    public byte[] getFileBytes(String path) throws IOException;

    public String getPackageID();

    public boolean isPolicyBasedInstallation();

    public void setProductComponentsToRemove(Collection<ProductComponent> components);

    boolean isRebootPerformedExternally();

}
