/*
 * Writes one package's identity into an MSI template through MsiPackage, in a single open, edit,
 * commit pass.
 */
package com.telteno.fspmc.msi;

final class MsiInstallationPackageCreator {

	public static final String PRODUCT_NAME_PROPERTY = "ProductName";
	public static final String PRODUCT_VERSION_PROPERTY = "ProductVersion";
	public static final String PRODUCT_CODE_PROPERTY = "ProductCode";
	/**
	 * Summary information property id that receives the package code GUID.
	 */
	public static final int REVISION_NUMBER_ID = 9;
	public static final String HIDE_FROM_ADD_REMOVE_PANEL_PROPERTY = "ARPSYSTEMCOMPONENT";

	/**
	 * Opens the template, then sets the package code, product name, version and code, the optional
	 * hide flag, the uninstall command and the cab stream, and commits. If any step throws, the
	 * template is closed without saving, and a second failure there is swallowed so the caller
	 * sees the first.
	 */
	void createInstallationPackage(MsiPackage msiTemplate, MsiPackageParameters packageParameters) throws MsiException {
		msiTemplate.startChanging();
		try {
			msiTemplate.setSummaryProperty(REVISION_NUMBER_ID, packageParameters.getPackageCode());
			msiTemplate.setProperty(PRODUCT_NAME_PROPERTY, packageParameters.getProductName());
			msiTemplate.setProperty(PRODUCT_VERSION_PROPERTY, packageParameters.getProductVersion());
			msiTemplate.setProperty(PRODUCT_CODE_PROPERTY, packageParameters.getProductCode());
			if (packageParameters.isHideInAddRemovePanel()) {
				// Inserted rather than updated, so the row exists only when hiding is requested.
				msiTemplate.addProperty(HIDE_FROM_ADD_REMOVE_PANEL_PROPERTY, "1");
			}
			msiTemplate.setUninstallCustomActionCommand(packageParameters.getUninstallCommand());
			msiTemplate.insertCab(packageParameters.getCab());
			msiTemplate.saveChanges();
		} catch (MsiException ex) {
			try {
				msiTemplate.dontSaveChanges();
			} catch (MsiException e) {
			}
			throw ex;
		}
	}
}
