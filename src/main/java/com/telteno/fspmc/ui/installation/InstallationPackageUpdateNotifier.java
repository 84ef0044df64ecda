package com.telteno.fspmc.ui.installation;

/**
 * Central point for package-change notifications. InstallationPackagesAspect fires it after
 * package import and deletion.
 */
public interface InstallationPackageUpdateNotifier {

    /**
     * Adds a listener that will be informed when any installation packages changes.
     *
     * @param listener a listener
     */
    void addInstallationPackageUpdateListener(InstallationPackageUpdateListener listener);

    /**
     * Removes a listener from listeners that are informed when any installation package state changes.
     *
     * @param listener a listener
     * @see #addInstallationPackageUpdateListener(InstallationPackageUpdateListener)
     */
    void removeInstallationPackageUpdateListener(InstallationPackageUpdateListener listener);

    /**
     * Fires the event to inform that the state of one of the installation packages has changed
     * (includes adding/updating /removing scenarios).
     * @see #addInstallationPackageUpdateListener(InstallationPackageUpdateListener)
     * @see #removeInstallationPackageUpdateListener(InstallationPackageUpdateListener)
     */
    void fireInstallationPackagesUpdated();
}
