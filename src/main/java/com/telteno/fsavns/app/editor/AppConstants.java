/*
 * Shared constants for the application-rule editor: the MIB OID of the application control table,
 * field positions within a rule's values, the two string values of the show-message flag, and the
 * table state property names.
 */
package com.telteno.fsavns.app.editor;

public final class AppConstants {
	
	//MIB OIDs
	public static final String APPLICATION_CONTROL_OID = "1.3.6.1.4.1.2213.25.1.40.10";
	
	//Indices for values
	public static final int EXE_NAME_INDEX				= 0;
	public static final int DIGEST_INDEX				= 1;
	public static final int CLIENT_RULE_INDEX			= 2;
	public static final int SERVER_RULE_INDEX			= 3;
	public static final int DESCRIPTION_INDEX 			= 4;
	public static final int SHOW_MESSAGE_INDEX 			= 5;
	public static final int MESSAGE_INDEX       		= 6;
	public static final int PUBLISHER_INDEX 			= 8;
	public static final int VERSION_INDEX 				= 9;
    

	public static final String DO_NOT_SHOW_MESSAGE_VALUE = "0";
	public static final String SHOW_MESSAGE_VALUE = "1";
    
	/**
	 * Used as prefixes: AppEditorComponent appends suffixes such as ".columnIDs" to them.
	 */
	public static final String RULE_TABLE_PROPERTY_NAME = "fsavns.app.editor.appRulesTable";
	public static final String UNKNOWN_APP_TABLE_PROPERTY_NAME = "fsavns.app.editor.unknownAppTable";

	
	private AppConstants()
	{
		//do nothing
	}
}
