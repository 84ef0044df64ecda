/*
 * Contract for turning an installation package and its config into an MSI file at a chosen path,
 * reporting progress to a status bar monitor under the caller's progress id.
 */
package com.telteno.fspmc.msi;

import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.io.File;
import java.io.IOException;

public interface MsiPackageExporter {

	/**
	 * Can fail on file IO, native MSI calls, a missing package or policy file generation.
	 */
	void exportMsiPackage(InstallationPackage ip, InstallationPackageConfig config, File exportFile,
			StatusBarMonitor progressMonitor, Object progressId) throws IOException, MsiException,
			InstallationPackageNotFoundException, PolicyFileGenerationException;
}
