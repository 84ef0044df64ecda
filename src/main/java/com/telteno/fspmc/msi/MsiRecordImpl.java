/*
 * Wraps a native record handle made by MsiViewImpl.createRecord. setStream loads a file into one
 * field and close frees the handle, each throwing MsiException when the native call reports an
 * error.
 */
package com.telteno.fspmc.msi;

final class MsiRecordImpl extends MsiApi implements MsiRecord {

	private final int handle;

	MsiRecordImpl(int handle) {
		this.handle = handle;
	}

	@Override
	public int getHandle() {
		return handle;
	}

	@Override
	public void setStream(int index, String filePath) throws MsiException {
		MsiError msiError = new MsiError();
		msiRecordSetStream(handle, index , filePath, msiError);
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
