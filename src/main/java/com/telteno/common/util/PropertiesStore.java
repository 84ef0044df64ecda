package com.telteno.common.util;

import java.beans.PropertyChangeListener;

/**
 * Named string settings. A value can be set persistently (kept across runs by the owner of the
 * store) or temporarily (for this run only), and every name can have a default value. Missing
 * numbers and flags read as 0 and false.
 */
public interface PropertiesStore {

    /**
     * Returns the value of the property, or null when it has none (not even a default).
     */
    String getProperty(String name);

    /**
     * Returns the default value of the property, or null.
     */
    String getDefaultPropertyValue(String name);

    /**
     * Sets a persistent value; null removes it.
     */
    void setProperty(String name, String value);

    /**
     * Sets a value for this run only, which is not saved.
     */
    void setTempProperty(String name, String value);

    /**
     * Removes the persistent and temporary values, so the default applies again.
     */
    void removeProperty(String name);

    /**
     * Adds a listener told about changes of the value of the named property.
     */
    void addPropertyChangeListener(String name, PropertyChangeListener listener);

    void removePropertyChangeListener(String name, PropertyChangeListener listener);

    /**
     * Returns the value of the property, or the given value when it has none.
     */
    default String getProperty(final String name, final String defaultValue) {
        final String value = getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns the value as an int; 0 when it is missing or not a number.
     */
    default int getIntProperty(final String name) {
        final String value = getProperty(name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            ErrorLog.log("property " + name + " is not a number: " + value);
            return 0;
        }
    }

    /**
     * Returns true when the value is "true" (in any case).
     */
    default boolean getBooleanProperty(final String name) {
        final String value = getProperty(name);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    default void setIntProperty(final String name, final int value) {
        setProperty(name, Integer.toString(value));
    }

    default void setBooleanProperty(final String name, final boolean value) {
        setProperty(name, Boolean.toString(value));
    }

    default void setTempIntProperty(final String name, final int value) {
        setTempProperty(name, Integer.toString(value));
    }
}
