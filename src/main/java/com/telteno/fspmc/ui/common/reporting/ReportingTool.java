package com.telteno.fspmc.ui.common.reporting;

/**
 * Reporting entry point: caches status OIDs and adds the Tools menu action.
 */
public interface ReportingTool {

	/**
	 * Registers the OIDs whose values the status manager should cache.
	 */
	public void registerCachedOids();


	/**
	 * Adds a custom action to the Tools menu in which reporting wizard is
	 * opened.
	 */
	public void addReportingAction();
}
