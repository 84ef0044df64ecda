/*
 * Edit session on an MSI template file: startChanging opens it, the setters and insertCab change
 * it, and saveChanges or dontSaveChanges ends the session.
 */
package com.telteno.fspmc.msi;

import java.io.File;

interface MsiPackage {

	void startChanging() throws MsiException;

	void saveChanges() throws MsiException;

	void dontSaveChanges() throws MsiException;

	void setProperty(String property, String value) throws MsiException;

	void addProperty(String property, String value) throws MsiException;

	void setSummaryProperty(int propertyId, String value) throws MsiException;

	void setUninstallCustomActionCommand(String command) throws MsiException;

	void insertCab(File cabFile) throws MsiException;
}
