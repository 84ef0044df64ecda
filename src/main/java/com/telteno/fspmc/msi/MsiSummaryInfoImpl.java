/*
 * Wraps the summary information handle that MsiDatabaseImpl.getSummaryInfo returns. It forwards
 * property sets, persist and close to native code, raising MsiException on any reported error.
 * MsiPackageImpl calls setProperty, persist and close in that order.
 */
package com.telteno.fspmc.msi;

final class MsiSummaryInfoImpl extends MsiApi implements MsiSummaryInfo {

	private final int handle;

	MsiSummaryInfoImpl(int handle) {
		this.handle = handle;
	}

	@Override
	public void setProperty(int propertyId, String value) throws MsiException {
		MsiError msiError = new MsiError();
		msiSummaryInfoSetProperty(handle, propertyId, value, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}

	@Override
	public void persist() throws MsiException {
		MsiError msiError = new MsiError();
		msiSummaryInfoPersist(handle, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}

	@Override
	public void close() throws MsiException {
		MsiError msiError = new MsiError();
		msiCloseHandle(handle, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}
}
