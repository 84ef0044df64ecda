/*
 * Observer that ignores every import callback, for callers that need no progress reports.
 */
package com.telteno.fsa.domain.newhosts;

public class NullHostImportObserver implements HostImportObserver {

	@Override
	public void startImport() {
	}

	@Override
	public void importError(Throwable e) {
	}

	@Override
	public void endImport(int addedHostsCount, int selectedRowsLength) {
	}

}
