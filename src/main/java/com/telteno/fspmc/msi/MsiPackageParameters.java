/*
 * Immutable bundle of the values written into an MSI template: package and product GUIDs, product
 * name and version, the cab file to embed, the uninstall command, and whether to hide the product
 * from Add/Remove Programs. MsiPackageExporterImpl fills it and MsiInstallationPackageCreator
 * reads it.
 */
package com.telteno.fspmc.msi;

import java.io.File;

final class MsiPackageParameters {

	/**
	 * Goes into summary property 9, not the Property table.
	 */
	private final String packageCode;
	private final String productName;
	private final String productVersion;
	private final String productCode;
	private final File cab;
	private final String uninstallCommand;
	private final boolean hideInAddRemovePanel;

	MsiPackageParameters(String packageCode, String productName, String productVersion, String productCode,
							   File cab, String uninstallCommand, boolean hideInAddRemovePanel) {
		this.packageCode = packageCode;
		this.productName = productName;
		this.productVersion = productVersion;
		this.productCode = productCode;
		this.cab = cab;
		this.uninstallCommand = uninstallCommand;
		this.hideInAddRemovePanel = hideInAddRemovePanel;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getProductCode() {
		return productCode;
	}

	public File getCab() {
		return cab;
	}

	public String getUninstallCommand() {
		return uninstallCommand;
	}

	public boolean isHideInAddRemovePanel() {
		return hideInAddRemovePanel;
	}
}
