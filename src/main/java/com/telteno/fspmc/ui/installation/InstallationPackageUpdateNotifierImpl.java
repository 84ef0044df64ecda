/*
 * Keeps listeners in a copy-on-write list and, when fired, calls each one in the order it was
 * added. A listener that throws a RuntimeException is logged, and the remaining listeners still
 * run.
 */
package com.telteno.fspmc.ui.installation;

import com.telteno.common.util.ErrorLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InstallationPackageUpdateNotifierImpl implements InstallationPackageUpdateNotifier {
    /**
     * Each fire iterates over a snapshot, so listeners may add or remove listeners during a fire
     * without a ConcurrentModificationException. Duplicates are kept and each is called.
     */
    private final List<InstallationPackageUpdateListener> listeners = new CopyOnWriteArrayList<InstallationPackageUpdateListener>();

    public void addInstallationPackageUpdateListener(InstallationPackageUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeInstallationPackageUpdateListener(InstallationPackageUpdateListener listener) {
        listeners.remove(listener);
    }

    public void fireInstallationPackagesUpdated() {
        for (InstallationPackageUpdateListener listener : listeners) {
            try {
                listener.installationPackagesUpdated();
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

}
