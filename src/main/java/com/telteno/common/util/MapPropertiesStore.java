/*
 * Resolves a property from the temporary map, then the persistent map, then the defaults, and
 * changes only the first two. Each setter reads the resolved value before and after its change
 * under one lock on this store. It then fires the change event outside that lock, so listeners get
 * effective values and do not run while the lock is held. PropertyChangeSupport sends no event
 * when the old and new values are equal and non-null.
 */
package com.telteno.common.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * A properties store over three maps: temporary values are read first, then persistent values,
 * then defaults. The maps are used as they are given (not copied), so their owner can save the
 * persistent one; a null map stands for a new empty one.
 */
public class MapPropertiesStore implements PropertiesStore {

    private final Map<String, String> defaults;
    private final Map<String, String> persistent;
    private final Map<String, String> temporary;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public MapPropertiesStore(final Map<String, String> defaults, final Map<String, String> persistent,
            final Map<String, String> temporary) {
        this.defaults = defaults != null ? defaults : new HashMap<String, String>();
        this.persistent = persistent != null ? persistent : new HashMap<String, String>();
        this.temporary = temporary != null ? temporary : new HashMap<String, String>();
    }

    public synchronized String getProperty(final String name) {
        // A null stored value counts as absent, so the lookup falls through to the next map.
        String value = temporary.get(name);
        if (value == null) {
            value = persistent.get(name);
        }
        return value != null ? value : defaults.get(name);
    }

    public synchronized String getDefaultPropertyValue(final String name) {
        return defaults.get(name);
    }

    /**
     * Sets the persistent value and drops a temporary one, which would hide it.
     */
    public void setProperty(final String name, final String value) {
        final String oldValue;
        final String newValue;
        synchronized (this) {
            oldValue = getProperty(name);
            // Dropping the temporary value first matters: with temporary "a" and a new persistent
            // "b", getProperty returns "b" afterwards instead of "a".
            temporary.remove(name);
            if (value == null) {
                persistent.remove(name);
            } else {
                persistent.put(name, value);
            }
            // newValue is the resolved value, so removing a persistent value that has a default
            // reports the default rather than null.
            newValue = getProperty(name);
        }
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public void setTempProperty(final String name, final String value) {
        final String oldValue;
        final String newValue;
        synchronized (this) {
            oldValue = getProperty(name);
            // A null value only drops the temporary entry, which exposes the persistent or default
            // value again.
            if (value == null) {
                temporary.remove(name);
            } else {
                temporary.put(name, value);
            }
            newValue = getProperty(name);
        }
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public void removeProperty(final String name) {
        final String oldValue;
        final String newValue;
        synchronized (this) {
            oldValue = getProperty(name);
            temporary.remove(name);
            persistent.remove(name);
            newValue = getProperty(name);
        }
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Listeners are registered per name and get events under the same name that the setters
     * receive.
     */
    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(name, listener);
    }
}
