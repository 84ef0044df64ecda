/*
 * AspectJ advice that calls the injected notifier's fireInstallationPackagesUpdated after the
 * package import and delete methods of InstallationPackages run.
 */
package com.telteno.fspmc.ui.installation;

import javax.inject.Inject;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public final class InstallationPackagesAspect {
    private final InstallationPackageUpdateNotifier installationPackageUpdateNotifier;

    @Inject
    public InstallationPackagesAspect(InstallationPackageUpdateNotifier installationPackageUpdateNotifier) {
        this.installationPackageUpdateNotifier = installationPackageUpdateNotifier;
    }

    @After("execution(* com.telteno.fspms.api.installation.InstallationPackages.importPackage(..)) " +
            "||execution(* com.telteno.fspms.api.installation.InstallationPackages.deletePackage(..)) " +
            "||execution(* com.telteno.fspms.api.installation.InstallationPackages.deletePackageWithUsages(..))")
    public void sendInstallationPackagesUpdated() {
        installationPackageUpdateNotifier.fireInstallationPackagesUpdated();
    }
}
