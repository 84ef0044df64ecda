/*
 * Exposes an application's default, persistent and temporary string property maps, and a call that
 * saves the persistent ones.
 */
package com.telteno.fsa;

import java.util.Map;

public interface AppSessionPropertiesHandler {
	public Map<String, String> getAppDefaultProperties();
	public Map<String, String> getAppPersistentProperties();
	public Map<String, String> getAppTemporaryProperties();
	public void savePersistentProperties();
}
