/*
 * Defines the single step that builds an installation package config, which may throw when the
 * package no longer exists or needs a newer client than the one running.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.fsa.NewerPmcRequiredException;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;

public interface InstallationPackageConfigurator {
    InstallationPackageConfig configurePackage(InstallationPackage installationPackage, boolean policyBasedInstallation, boolean msiExport, Long domainIdForBasePolicyFile, InstallationOperationType operationType) throws InstallationPackageNotFoundException, NewerPmcRequiredException;
}
