/*
 * Binds Java to a native MSI library. The static loader loads the DLL from the bin folder under a
 * given home directory, and it must run before any native method is called. The Impl classes
 * extend this class to reach the native methods. Each native method takes an MsiError that callers
 * check with wasError right after the call, and the methods that open or create something return
 * an integer handle that later calls pass back in.
 */
package com.telteno.fspmc.msi;

import java.io.File;

class MsiApi {

	private static final String MSIAPI_LIBRARY_FILE_NAME = "msiapi.dll";

	static void loadMsiApiLibrary(File fsaHomeDir) {
		// Example: a home of C:\fsa loads C:\fsa\bin\msiapi.dll. System.load needs the absolute
		// path built here.
		File dllFile = new File(fsaHomeDir, "bin" + File.separator + MSIAPI_LIBRARY_FILE_NAME);
		System.load(dllFile.getAbsolutePath());
	}

	native int msiOpenDatabase(String path, MsiError msiError);
	native void msiDatabaseCommit(int handle, MsiError msiError);
	native int msiDatabaseOpenView(int handle, String sqlQuery, MsiError msiError);
	native void msiViewExecute(int viewHandle, int recordHandle, MsiError msiError);
	native int msiCreateRecord(int columns, MsiError msiError);
	native void msiViewClose(int viewHandle, MsiError msiError);
	native void msiRecordSetStream(int recordHandle, int index, String filePath, MsiError msiError);
	native int msiGetSummaryInformation(int handle, int updateCount, MsiError msiError);
	native void msiSummaryInfoSetProperty(int infoHandle, int propertyId, String value, MsiError msiError);
	native void msiSummaryInfoPersist(int infoHandle, MsiError msiError);
	native void msiCloseHandle(int handle, MsiError msiError);
}
