/*
 * Wraps a caller-supplied string map, which is kept as given and not copied, so that reads, writes
 * and removals of location properties, as decided by ServerLocation.isLocationProperty, use the
 * key extended with the current FSMS index, while all other keys pass through unchanged. Until
 * setServerLocation receives a non-null location the suffix is empty, so every key maps to itself.
 */
package com.telteno.fsa;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * Properties map that stores Server Location properties under location-specific names.
 */
final class ServerLocationPropertiesMap extends AbstractMap<String, String> {
    private final Map<String, String> backingStore;

    // Will be set to a non-null value when used within a Session context,
    // which means that settings are location-specific.
    private ServerLocation serverLocation = null;

    ServerLocationPropertiesMap(Map<String, String> backingStore) {
        if (backingStore == null) {
            throw new NullPointerException();
        }

        this.backingStore = backingStore;
    }

    @Override
    public int size() {
        return backingStore.size();
    }

    @Override
    public String get(Object key) {
        String name = convertName((String) key);
        return backingStore.get(name);
    }

    @Override
    public String put(String key, String value) {
        String name = convertName(key);
        return backingStore.put(name, value);
    }

    @Override
    public String remove(Object key) {
        String name = convertName((String) key);
        return backingStore.remove(name);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        // Entries carry the stored, suffixed keys, so iteration does not give back the names that
        // were passed to put.
        return backingStore.entrySet();
    }

    /**
     * Example: with current FSMS 3, a location property name X becomes X.fsms3, while a
     * non-location name stays as it is.
     */
    private String convertName(String name) {
        if (ServerLocation.isLocationProperty(name)) {
            return name + getSuffix();
        } else {
            return name;
        }
    }

    /**
     * The index is read from the location on every call, so changing the current FSMS redirects
     * later lookups to other stored keys.
     */
    private String getSuffix() {
        if (serverLocation != null) {
            return ".fsms" + Integer.toString(serverLocation.getCurrentFsms());
        } else {
            return "";
        }
    }

    void setServerLocation(ServerLocation serverLocation) {
        this.serverLocation = serverLocation;
    }
}
