/*
 * Handle on a database's summary information: set properties by id, persist them, then close.
 */
package com.telteno.fspmc.msi;

interface MsiSummaryInfo {

	void setProperty(int propertyId, String value) throws MsiException;

	void persist() throws MsiException;

	void close() throws MsiException;
}
