package com.telteno.fsa;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Default properties map that gives defaults for Server Location properties.
 */
final class ServerLocationDefaultPropertiesMap extends AbstractMap<String, String> {
    private final Map<String, String> defaultValues;
    private final Map<String, String> persistentValues;
    private final Map<String, String> temporaryValues;

    // Will be set to a non-null value when used within a Session context,
    // which means that settings are location-specific.
    private ServerLocation serverLocation = null;

    /**
     * All three maps are required; each is wrapped as a read-only view, so this map never writes
     * to them but sees later changes made through the originals.
     */
    ServerLocationDefaultPropertiesMap(Map<String, String> defaultValues,
                                       Map<String, String> persistentValues,
                                       Map<String, String> temporaryValues) {
        if (defaultValues == null || persistentValues == null || temporaryValues == null) {
            throw new NullPointerException();
        }

        this.defaultValues = Collections.unmodifiableMap(defaultValues);
        this.persistentValues = Collections.unmodifiableMap(persistentValues);
        this.temporaryValues = Collections.unmodifiableMap(temporaryValues);
    }

    /**
     * size() and entrySet() cover only the default values, so they do not list every key that
     * get() can resolve.
     */
    @Override
    public int size() {
        return defaultValues.size();
    }

    /**
     * Lookup order when the current FSMS index is 2 and "p" is a location property: "p.fsms2" in
     * the defaults only, then "p" in temporary, persistent and default values, then "p.http". A
     * non-String key fails the cast.
     */
    @Override
    public String get(Object key) {
        // Look first in server location specific properties (if used within Session context),
        // if not found look in default values as a fallback.

        String name = (String) key;
        String origName = name;
        boolean isLocationProperty = ServerLocation.isLocationProperty(name);

        if (isLocationProperty) {
            name = convertName(name);
        }

        String value = defaultValues.get(name);

        if (value == null && isLocationProperty) {
            // Try to get a value without index.
            value = getDefaultValue(origName);

            if (value == null) {
                // Try with protocol suffix.
                name = origName + getProtocolSuffix();
                value = getDefaultValue(name);

                // Try to get PackagePollingPeriod.number without requests type index.
                if (value == null && origName.startsWith("fsa.comm.PackagePollingPeriod")) {
                    try {
                        // The parse is only a numeric check and its result is discarded; a
                        // non-numeric tail leaves the value null.
                        IntegerUtils.parseInt(origName.substring("fsa.comm.PackagePollingPeriod".length()));
                        name = "fsa.comm.PackagePollingPeriod" + getProtocolSuffix();
                        value = getDefaultValue(name);
                    } catch (FNumberFormatException nfe) {
                        // Ignore if not a number
                    }
                }
            }
        }


        return value;
    }

    /**
     * Precedence is temporary, then persistent, then default; the first non-null value wins.
     */
    private String getDefaultValue(final String name) {
        String value = temporaryValues.get(name);

        if (value == null) {
            value = persistentValues.get(name);
        }

        if (value == null) {
            value = defaultValues.get(name);
        }

        return value;
    }

    /**
     * Uses get() so that fallback names count as present, even when entrySet() does not list the
     * key.
     */
    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    /**
     * This map is read-only; put() inherited from AbstractMap also throws.
     */
    @Override
    public String remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return defaultValues.entrySet();
    }

    private String convertName(String name) {
        return name + getSuffix();
    }

    /**
     * Outside a Session context the suffix is empty, so the converted name equals the key.
     */
    private String getSuffix() {
        if (serverLocation != null) {
            return ".fsms" + Integer.toString(serverLocation.getCurrentFsms());
        } else {
            return "";
        }
    }

    private String getProtocolSuffix() {
        if (serverLocation == null) {
            // No suffix outside ServerLocation context.
            return "";
        } else {
            // Always http.
            return ".http";
        }
    }

    /**
     * A null location returns lookups to plain, unsuffixed names.
     */
    void setServerLocation(ServerLocation serverLocation) {
        this.serverLocation = serverLocation;
    }
}
