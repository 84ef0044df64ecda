/*
 * Native parameter record handed to a view's execute. setStream fills a field from a file.
 */
package com.telteno.fspmc.msi;

interface MsiRecord {

	int getHandle();

	void setStream(int index , String filePath) throws MsiException;

	void close() throws MsiException;
}
