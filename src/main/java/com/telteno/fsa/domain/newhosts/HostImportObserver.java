/*
 * Callbacks reporting the start, failure and end of a host import, with counts.
 */
package com.telteno.fsa.domain.newhosts;

public interface HostImportObserver {

	public void startImport();

	public void importError(Throwable e);

	public void endImport(int addedHostsCount, int selectedRowsLength);

}
