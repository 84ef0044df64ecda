/*
 * Wraps a view handle from MsiDatabaseImpl.openView. It runs native record creation, execute, view
 * close and handle close, turning each reported error into MsiException.
 */
package com.telteno.fspmc.msi;

final class MsiViewImpl extends MsiApi implements MsiView {

	private final int handle;

	MsiViewImpl(int handle) {
		this.handle = handle;
	}

	@Override
	public MsiRecord createRecord(int columns) throws MsiException {
		MsiError msiError = new MsiError();
		int recordHandle = msiCreateRecord(columns, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
		return new MsiRecordImpl(recordHandle);
	}

	@Override
	public void execute(MsiRecord record) throws MsiException {
		MsiError msiError = new MsiError();
		// Without a record, 0 is passed as the record handle, as it is for the Property and
		// CustomAction updates.
		int recordHandle = record != null ? record.getHandle() : 0;
		msiViewExecute(handle, recordHandle, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}

	@Override
	public void closeView() throws MsiException {
		MsiError msiError = new MsiError();
		msiViewClose(handle, msiError);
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
