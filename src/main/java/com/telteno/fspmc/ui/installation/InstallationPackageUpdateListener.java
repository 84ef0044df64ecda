package com.telteno.fspmc.ui.installation;

/**
 * Listener that gets fired whenever the installation packages have been deleted, updated or added.
 */
public interface InstallationPackageUpdateListener {

    /**
     * Called once for each notification, with no detail about which package changed.
     */
    void installationPackagesUpdated();
}
