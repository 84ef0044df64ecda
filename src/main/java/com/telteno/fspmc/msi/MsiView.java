/*
 * Prepared SQL query: optionally create a parameter record, execute, end with closeView, then
 * release with close.
 */
package com.telteno.fspmc.msi;

interface MsiView {

	MsiRecord createRecord(int columns) throws MsiException;

	void execute(MsiRecord record) throws MsiException;

	void closeView() throws MsiException;

	void close() throws MsiException;
}
