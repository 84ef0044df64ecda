/*
 * Empty in-memory maps that callers can read and change, with saving as a no-op, so persistent
 * values last only as long as this object.
 */
package com.telteno.fsa;

import java.util.HashMap;
import java.util.Map;

public final class NullAppSessionPropertiesHandler implements AppSessionPropertiesHandler {
	
	private final Map<String, String> defaultProperties = new HashMap<String, String>();
	private final Map<String, String> persistentProperties = new HashMap<String, String>();
	private final Map<String, String> tempProperties = new HashMap<String, String>();
			
	@Override
	public Map<String, String> getAppDefaultProperties() {
		// Each call returns the same map instance, so changes made by one caller are seen by later
		// callers.
		return defaultProperties;
	}

	@Override
	public Map<String, String> getAppPersistentProperties() {
		return persistentProperties;
	}

	@Override
	public Map<String, String> getAppTemporaryProperties() {
		return tempProperties;
	}

	@Override
	public void savePersistentProperties() {
		// noop
	}

}
