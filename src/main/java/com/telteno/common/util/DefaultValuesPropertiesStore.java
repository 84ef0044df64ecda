package com.telteno.common.util;

import java.beans.PropertyChangeListener;

/**
 * A read-only view of the default values of another store, e.g. to show the defaults in a
 * settings page before the user accepts them.
 */
public class DefaultValuesPropertiesStore implements PropertiesStore {

    private final PropertiesStore store;

    public DefaultValuesPropertiesStore(final PropertiesStore store) {
        this.store = store;
    }

    /**
     * Returns the default value of the property in the other store.
     */
    public String getProperty(final String name) {
        return store.getDefaultPropertyValue(name);
    }

    public String getDefaultPropertyValue(final String name) {
        return store.getDefaultPropertyValue(name);
    }

    public void setProperty(final String name, final String value) {
        throw new UnsupportedOperationException("default values cannot be changed: " + name);
    }

    public void setTempProperty(final String name, final String value) {
        throw new UnsupportedOperationException("default values cannot be changed: " + name);
    }

    public void removeProperty(final String name) {
        throw new UnsupportedOperationException("default values cannot be changed: " + name);
    }

    /**
     * Default values never change, so the listener is never called and is not kept.
     */
    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
    }
}
