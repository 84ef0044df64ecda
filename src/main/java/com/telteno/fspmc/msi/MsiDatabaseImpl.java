/*
 * Implements MsiDatabase over the native calls, keeping the database handle that open sets and
 * every later call reuses. Each method makes a fresh MsiError, calls native code and turns a
 * reported error into MsiException. Views and summary info come back as wrappers around their own
 * handles, which their callers must close separately.
 */
package com.telteno.fspmc.msi;

final class MsiDatabaseImpl extends MsiApi implements MsiDatabase {

	/**
	 * Set only by open, so calls made before open pass the default 0.
	 */
	private int handle;

	@Override
	public void open(String path) throws MsiException {
		MsiError msiError = new MsiError();
		handle = msiOpenDatabase(path, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}

	@Override
	public void commit() throws MsiException {
		MsiError msiError = new MsiError();
		msiDatabaseCommit(handle, msiError);
		if (msiError.wasError()) {
			throw new MsiException(msiError);
		}
	}

	@Override
	public MsiView openView(String sqlQuery) throws MsiException {
		MsiError msiError = new MsiError();
		int viewHandle = msiDatabaseOpenView(handle, sqlQuery, msiError);
		if (!msiError.wasError()) {
			return new MsiViewImpl(viewHandle);
		} else {
			throw new MsiException(msiError);
		}
	}

	@Override
	public MsiSummaryInfo getSummaryInfo() throws MsiException {
		MsiError msiError = new MsiError();
		int infoHandle = msiGetSummaryInformation(handle, 1, msiError);
		if (!msiError.wasError()) {
			return new MsiSummaryInfoImpl(infoHandle);
		} else {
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
