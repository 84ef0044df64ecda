/*
 * Supplies one installation package together with an overview text for it.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.fspms.api.installation.InstallationPackage;

public interface PackageInfoProvider {
	public InstallationPackage getPackage();
	public String getOverview();
}
