package com.telteno.fsa;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.SimplePattern;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Rewrites property maps in place, using a rename table named after the two versions.
 */
final class PropertiesConverter {
	
	private static final String CUSTOM = "@CUSTOM";
	
	private final Map<String, String> convertion;
	private final PropertyConverter customConverter;
	
	/**
	 * Constructs properties converter that knows how convert properties
	 * between different versions of FSA. 
	 * 
	 * @param from version of FSA from which converter needs to convert
	 * @param to version of FSA to which converter should make 
	 * @param customConverter special converter for properties that need more than just renaming
	 */
	PropertiesConverter(String from, String to, PropertyConverter customConverter) {
		this.customConverter = customConverter;
		// The table maps old key to new key. An empty new key drops the property, and @CUSTOM
		// hands the property to customConverter.
		convertion = ResourceUtils.getPropertiesResourceAsMap("PropertiesConversion" + from + '_' + to + ".properties");
		if (convertion == null) {
			throw new IllegalArgumentException("PropertiesConversion" + from + '_' + to + ".properties not found");
		}
	}
	
	/**
	 * Converts given properties to match new format.
	 * Conversion is done only if the properties contain the key property of the conversion table.
	 * 
	 * @param properties that should be converted to new format.
	 */
	void convert(Map<String, String> properties) {
		// A map that lacks the table's KEY_PROPERTY is left untouched.
		if (shouldConvert(properties)) {
			for (Map.Entry<String, String> entry : convertion.entrySet()) {
				String keyName = entry.getKey();
				String newKeyName = entry.getValue();
				// Location properties carry a ".fsmsN" suffix per server, so they are matched by
				// pattern rather than by exact key.
				if (ServerLocation.isLocationProperty(keyName) || ServerLocation.isLocationProperty(newKeyName)) {
					PropertiesConverter.convertServerLocationProperty(
							keyName,
							newKeyName,
							properties);
				} else {
					String value = properties.get(keyName);
					if (value != null) {
						if ((newKeyName != null) && (newKeyName.trim().length() > 0)) {
							if (newKeyName.equals(CUSTOM)) {
								// The custom converter runs before the old key is removed below,
								// so it can still read the old value.
								customConverter.convert(properties, keyName);
							} else {
								properties.put(newKeyName, value);
							}
						}
						properties.remove(keyName);
					}				
				}
			}
		}
	}
	
	private boolean shouldConvert(Map properties) {
		String key = convertion.get("KEY_PROPERTY");
		// Taken out of the table so the loop in convert does not treat it as a rename entry.
		convertion.remove("KEY_PROPERTY");
		if (ServerLocation.isLocationProperty(key)) {
			return containsMatchingKeys(properties, key + ".fsms*");
		}
		return properties.containsKey(key);
	}
	
	private boolean containsMatchingKeys(Map properties, String pattern) {
		for (Object key : properties.keySet()) {
			String keyName = (String) key;
			if (SimplePattern.stringMatchesSimplePattern(keyName, pattern)) {
				return true;
			}
		}
		return false;
	}
	
	private static void convertServerLocationProperty(
			final String keyName,
			final String newKeyName,
			final Map<String, String> properties) {
		String pattern = keyName + ".fsms*";
		// Renames are gathered first and applied afterwards, because changing the map while
		// iterating its key set would fail.
		Map<String, String> oldNameToNewName = new HashMap<String, String>(); // new name can be null if property will be removed
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			String oldName = (String) it.next();
			if (SimplePattern.stringMatchesSimplePattern(oldName, pattern)) {
				String newName;
				if (StringUtils.isNullOrEmpty(newKeyName)) {
					newName = null;
				} else {
					// create new property name recreating suffix from old property name
					int suffixStart = oldName.lastIndexOf('.');
					String suffix = oldName.substring(suffixStart);
					newName = newKeyName + suffix;
				}
				oldNameToNewName.put(oldName, newName);
			}
		}
		for (Map.Entry<String, String> entry : oldNameToNewName.entrySet()) {
			String oldName = (String) entry.getKey();
			String newName = entry.getValue();
			String value = (String) properties.get(oldName);
			properties.remove(oldName);
			if (newName != null) {
				properties.put(newName, value);
			}
		}
	}
}
