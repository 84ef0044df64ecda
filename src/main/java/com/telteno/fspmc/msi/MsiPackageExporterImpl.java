/*
 * Builds an MSI file from an installation package. It loads the native MSI library and streams the
 * exported package into a jar inside a fresh temp directory while reporting bytes written. It then
 * wraps that jar into a cab, fetches the package's MSI template or a bundled one, stamps it with
 * new GUIDs, product data and the cab, and copies the result to the target file. The temp
 * directory holds every intermediate file and is deleted at the end whether or not the export
 * succeeded. All three injected collaborators must be set before exportMsiPackage runs.
 */
package com.telteno.fspmc.msi;

import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.CountingOutputStream;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.MsiTemplateNotFoundException;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.inject.Inject;

public class MsiPackageExporterImpl implements MsiPackageExporter {

	/**
	 * Fixed names inside the per-export temp directory. The cab is also stored in the MSI under
	 * its own file name.
	 */
	private static final String MSI_INJECTED_JAR_FILE_NAME = "fsc_jar.jar";
	private static final String MSI_INJECTED_CAB_FILE_NAME = "fsc_jar.cab";
	private static final String MSI_TEMPLATE_FILE_NAME = "msitemplate.msi";
	/**
	 * Supplies the home directory whose bin folder holds the native MSI library.
	 */
	private SessionManagerPrv sessionManager;
	/**
	 * Source of the product description written as the MSI ProductName.
	 */
	private MibManager mibManager;
	/**
	 * Exports package content and looks up per-package MSI templates.
	 */
	private InstallationPackages installationPackages;

	@Inject
	public void setSessionManager(SessionManagerPrv sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Inject
	public void setInstallationPackages(InstallationPackages installationPackages) {
		this.installationPackages = installationPackages;
	}

	@Inject
	public void setMibManager(MibManager mibManager) {
		this.mibManager = mibManager;
	}

	@Override
	public void exportMsiPackage(InstallationPackage ip, InstallationPackageConfig config, final File exportFile,
			StatusBarMonitor progressMonitor, Object progressId) throws IOException, MsiException,
			InstallationPackageNotFoundException, PolicyFileGenerationException {
		// Runs on every export, before the helpers below make any native MSI call.
		MsiApi.loadMsiApiLibrary(sessionManager.getFsaHome());
		exportMsiPackageImpl(ip, config, exportFile, progressMonitor, progressId);
	}

	private void exportMsiPackageImpl(InstallationPackage ip, InstallationPackageConfig config, final File exportFile, final StatusBarMonitor progressMonitor, final Object progressId)
			throws InstallationPackageNotFoundException, MsiException, IOException, PolicyFileGenerationException {
		// A random UUID as the directory name keeps concurrent exports from sharing files.
		File tempDir = new File(System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID());
		IOUtils.mkdirs(tempDir);
		OutputStream jarFileOutputStream = null;
		try {
			File jarInstallationFile = new File(tempDir, MSI_INJECTED_JAR_FILE_NAME);
			// Counts bytes as the package export writes them and forwards the running total to the
			// monitor under the caller's id.
			jarFileOutputStream = new CountingOutputStream(new FileOutputStream(jarInstallationFile)) {
				@Override
				protected void dataIsMoving(int totalReadData) {
					progressMonitor.setProgress(progressId, totalReadData);
				}
			};
			installationPackages.exportPackage(config, jarFileOutputStream);
			File msiPackageFile = wrapToMsiPackage(jarInstallationFile, ip, tempDir);
			// The MSI is built in the temp directory and only the finished file is copied out, so
			// exportFile is written only after every MSI step has succeeded.
			IOUtils.copyFile(msiPackageFile, exportFile);
			jarFileOutputStream.close();
		} finally {
			// Closes the jar stream if an earlier step threw. A failed temp cleanup is ignored so
			// it cannot hide the export's own exception.
			ClosingUtils.closeQuietly(jarFileOutputStream);
			try {
				IOUtils.deleteDir(tempDir);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Turns the jar into a cab next to it, gathers the MSI parameters and writes them into a copy
	 * of the template. It returns that template file, which now holds the package.
	 */
	private File wrapToMsiPackage(File jarFile, InstallationPackage installationPackage, File tempDir)
			throws IOException, MsiException, InstallationPackageNotFoundException {
		File cabFile = new File(tempDir, MSI_INJECTED_CAB_FILE_NAME);
		CabWrapper cabWrapper = new CabWrapper(new FileOutputStream(cabFile));
		cabWrapper.wrap(jarFile);
		String uninstallArgs = installationPackage.getUninstallArgs();
		// Package code and product code are two separate fresh GUIDs, so each export gets new
		// ones. With uninstall args "/u" the command is [INSTDIR]\RunSetup.exe /u. With empty args
		// the product is also hidden from Add/Remove Programs.
		MsiPackageParameters msiParameters = new MsiPackageParameters(MsiPackageImpl.generateMsiGuid(),
				mibManager.getProductDescriptionFromMib(installationPackage.getProductOid(), installationPackage.getProductNameDefault(), installationPackage.getProductVersion().toString()),
				installationPackage.getProductVersion().toString(),
				MsiPackageImpl.generateMsiGuid(),
				cabFile,
				"[INSTDIR]\\RunSetup.exe " + uninstallArgs,
				StringUtils.isNullOrEmpty(uninstallArgs));
		// The template is written afresh for each export because the edit below changes the file
		// in place.
		File msiPackageFile = createMsiTemplateFile(installationPackage, tempDir);
		MsiPackage msiPackage = new MsiPackageImpl(msiPackageFile);
		MsiInstallationPackageCreator msiCreator = new MsiInstallationPackageCreator();
		msiCreator.createInstallationPackage(msiPackage, msiParameters);
		return msiPackageFile;
	}

	/**
	 * Writes the package's own MSI template to msitemplate.msi in the temp directory, or the
	 * bundled template.msi resource when the package has none, and returns that file.
	 */
	private File createMsiTemplateFile(InstallationPackage installationPackage, File tempDir)
			throws IOException, InstallationPackageNotFoundException {
		File msiPackageFile = new File(tempDir, MSI_TEMPLATE_FILE_NAME);
		OutputStream msiTemplateOutputStream = null;
		try {
			msiTemplateOutputStream = new FileOutputStream(msiPackageFile);
			// A MsiTemplateNotFoundException from this call selects the bundled fallback below.
			installationPackages.getMsiTemplate(installationPackage.getId(), msiTemplateOutputStream);
			msiTemplateOutputStream.close();
		} catch (MsiTemplateNotFoundException e) {
			// fall back to the bundled default template
			IOUtils.copyStream(ResourceUtils.getResourceStream("template.msi"), msiTemplateOutputStream, 64 * 1024);
		} finally {
			ClosingUtils.closeQuietly(msiTemplateOutputStream);
		}
		return msiPackageFile;
	}
}
