/*
 * Edits an MSI template file in place through one MsiDatabase. startChanging opens the database.
 * Property and custom action changes run as SQL UPDATE or INSERT views, summary info is set
 * through its own handle, and the cab becomes a row of the _Streams table. Every view, record and
 * summary handle opened here is closed in a finally block with close errors swallowed, so the
 * first failure is the one reported.
 */
package com.telteno.fspmc.msi;

import com.telteno.common.lang.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

class MsiPackageImpl implements MsiPackage {

	/**
	 * Action key of the CustomAction row whose Target receives the uninstall command.
	 */
	public static final String UNINSTALL_CUSTOM_ACTION = "UninstallProducts";
	private final File msiTemplate;
	private final MsiDatabase database;

	/**
	 * Braced upper-case UUID, for example {1B4E28BA-2FA1-11D2-883F-B9A761BDE3FB}.
	 */
	public static String generateMsiGuid() {
		return '{' + StringUtils.toUpperCase(UUID.randomUUID().toString()) + '}';
	}

	/**
	 * Rejects a path that is not an existing regular file with FileNotFoundException. The database
	 * wrapper is created here but is opened only by startChanging.
	 */
	MsiPackageImpl(File msiTemplate) throws FileNotFoundException {
		if (msiTemplate.isFile() && msiTemplate.exists()) {
			this.msiTemplate = msiTemplate;
		} else {
			throw new FileNotFoundException();
		}
		database = createDatabase();
	}


	@Override
	public void startChanging() throws MsiException {
		database.open(msiTemplate.getAbsolutePath());
	}

	@Override
	public void saveChanges() throws MsiException {
		try {
			database.commit();
			database.close();
		} finally {
			if (database != null) {
				try {
					database.close();
				} catch (MsiException ex) {
				}
			}
		}
	}

	@Override
	public void dontSaveChanges() throws MsiException {
		database.close();
	}

	@Override
	public void setProperty(String property, String value) throws MsiException {
		String query = "UPDATE `Property` SET `Value`=" + literal(value) + " WHERE `Property`=" + literal(property);
		executeQuery(query);
	}

	@Override
	public void addProperty(String property, String value) throws MsiException {
		String query = "INSERT INTO `Property` (`Property`, `Value`) VALUES (" + literal(property) + ", " + literal(value) + ")";
		executeQuery(query);
	}

	/**
	 * Wraps a value in single quotes for MSI SQL and refuses a value containing a quote, since
	 * that quote would end the literal early. Example: ProductName becomes 'ProductName'.
	 */
	private static String literal(String value) {
		if (value != null && value.indexOf('\'') >= 0) {
			throw new IllegalArgumentException("MSI SQL string literal must not contain a single quote: " + value);
		}
		return "'" + value + "'";
	}

	/**
	 * Runs a statement with no parameter record. closeView ends the execution and close releases
	 * the view handle.
	 */
	private void executeQuery(String query) throws MsiException {
		MsiView view = null;
		try {
			view = database.openView(query);
			view.execute(null);
			view.closeView();
		} finally {
			if (view != null) {
				try {
					view.close();
				} catch (MsiException ex) {
				}
			}
		}
	}

	@Override
	public void setSummaryProperty(int propertyID, String value) throws MsiException {
		MsiSummaryInfo info = null;
		try {
			info = database.getSummaryInfo();
			info.setProperty(propertyID, value);
			info.persist();
			info.close();
		} finally {
			if (info != null) {
				try {
					info.close();
				} catch (MsiException ex) {
				}
			}
		}
	}

	@Override
	public void setUninstallCustomActionCommand(String command) throws MsiException {
		MsiView view = null;
		try {
			String query = "UPDATE `CustomAction` SET `Target`=" + literal(command) + " WHERE `Action`=" + literal(UNINSTALL_CUSTOM_ACTION);
			view = database.openView(query);
			view.execute(null);
			view.closeView();
		} finally {
			if (view != null) {
				try {
					view.close();
				} catch (MsiException ex) {
				}
			}
		}
	}

	@Override
	public void insertCab(File cabFile) throws MsiException {
		MsiView view = null;
		MsiRecord record = null;
		try {
			view = database.openView(getSqlQuery(cabFile));
			record = view.createRecord(1);
			record.setStream(1 , cabFile.getAbsolutePath());
			view.execute(record);
			view.closeView();
			record.close();
			view.close();
		} finally {
			if (record != null) {
				try {
					record.close();
				} catch (MsiException ex) {
				}
			}
			if (view != null) {
				try {
					view.close();
				} catch (MsiException ex) {
				}
			}
		}
	}

	/**
	 * Example: fsc_jar.cab gives INSERT INTO _Streams (Name, Data) VALUES ('fsc_jar.cab', ?), with
	 * backtick quoting as in the code.
	 */
	private String getSqlQuery(File file) {
		return "INSERT INTO `_Streams` (`Name`, `Data`) VALUES (" + literal(file.getName()) + ", ?)";
	}

	/**
	 * Factory for the database wrapper; a subclass can return another MsiDatabase.
	 */
	protected MsiDatabase createDatabase() {
		return new MsiDatabaseImpl();
	}
}
