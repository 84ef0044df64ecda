/*
 * Operations on one MSI database: open it by path, run SQL views, edit summary info, commit, then
 * close.
 */
package com.telteno.fspmc.msi;

interface MsiDatabase {

	void open(String path) throws MsiException;

	MsiView openView(String sqlQuery) throws MsiException;

	MsiSummaryInfo getSummaryInfo() throws MsiException;

	void commit() throws MsiException;

	void close() throws MsiException;
}
