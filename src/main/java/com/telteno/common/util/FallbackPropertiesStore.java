package com.telteno.common.util;

import java.beans.PropertyChangeListener;

/**
 * Reads a property from the primary store and, when it has no value there, from the fallback
 * store. Changes go to the primary store.
 */
public class FallbackPropertiesStore implements PropertiesStore {

    private final PropertiesStore primary;
    private final PropertiesStore fallback;

    public FallbackPropertiesStore(final PropertiesStore primary, final PropertiesStore fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    public String getProperty(final String name) {
        final String value = primary.getProperty(name);
        return value != null ? value : fallback.getProperty(name);
    }

    public String getDefaultPropertyValue(final String name) {
        final String value = primary.getDefaultPropertyValue(name);
        return value != null ? value : fallback.getDefaultPropertyValue(name);
    }

    public void setProperty(final String name, final String value) {
        primary.setProperty(name, value);
    }

    public void setTempProperty(final String name, final String value) {
        primary.setTempProperty(name, value);
    }

    public void removeProperty(final String name) {
        primary.removeProperty(name);
    }

    /**
     * Listens to the property in both stores, since a value from either can be the one read.
     */
    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        primary.addPropertyChangeListener(name, listener);
        fallback.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
        primary.removePropertyChangeListener(name, listener);
        fallback.removePropertyChangeListener(name, listener);
    }
}
