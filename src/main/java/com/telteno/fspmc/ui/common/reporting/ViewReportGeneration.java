/*
 * Runs a background report generation that writes view.html in the reporting directory under the
 * FSA home, then opens that file in the external browser. Every view reuses the same file, so each
 * one overwrites the previous output.
 */
package com.telteno.fspmc.ui.common.reporting;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Report generation for viewing in external web browser
 *
 */
final class ViewReportGeneration extends BackgroundReportGeneration {
	ViewReportGeneration(
		FspmcApi fspmc,
		ReportRendererModule reportRendererModule,
		ReportGenerationObserver observer,
		String reportIdString,
		Properties reportConfig,
		List<MIB> selectedProducts,
		List<? extends Domain> selectedDomainInfos,
		boolean gatherSubsiteData)
	{
		super(fspmc, "Report view thread", reportRendererModule, observer, new File(new File(fspmc.getSessionManager().getFsaHome(), ReportingConsts.REPORTING_DIR), "view.html"), reportIdString, reportConfig, selectedProducts, selectedDomainInfos, gatherSubsiteData);
	}

	protected int getProgressMaximum() {
		// The extra step counts the browser opening that notifyUserOnFinish reports as progress.
		return super.getProgressMaximum() + 1;
	}
	
	protected void notifyUserOnFinish() {
		observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabelView"));
		fspmc.getGuiManager().openInBrowser(file.toURI());
	}
}
