package com.telteno.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Passes every call to another properties store under a changed name: subclasses map the names
 * used here to the names in the target store, and back for change events.
 */
public abstract class PropertiesStoreProxy implements PropertiesStore {

    private final PropertiesStore target;

    protected PropertiesStoreProxy(final PropertiesStore target) {
        this.target = target;
    }

    /**
     * Returns the name in the target store of the property named {@code name} here.
     */
    protected abstract String mapName(String name);

    /**
     * Returns the name here of the target store's property {@code name}, or null when that
     * property has no name here (its change events are then not passed on).
     */
    protected abstract String unmapName(String name);

    public String getProperty(final String name) {
        return target.getProperty(mapName(name));
    }

    public String getDefaultPropertyValue(final String name) {
        return target.getDefaultPropertyValue(mapName(name));
    }

    public void setProperty(final String name, final String value) {
        target.setProperty(mapName(name), value);
    }

    public void setTempProperty(final String name, final String value) {
        target.setTempProperty(mapName(name), value);
    }

    public void removeProperty(final String name) {
        target.removeProperty(mapName(name));
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        target.addPropertyChangeListener(mapName(name), new UnmappingListener(listener));
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
        target.removePropertyChangeListener(mapName(name), new UnmappingListener(listener));
    }

    /**
     * Passes the target's events on under the names used here. Equal when the wrapped listeners
     * are, so that the target can remove it.
     */
    private final class UnmappingListener implements PropertyChangeListener {

        private final PropertyChangeListener listener;

        UnmappingListener(final PropertyChangeListener listener) {
            this.listener = listener;
        }

        public void propertyChange(final PropertyChangeEvent event) {
            final String name = unmapName(event.getPropertyName());
            if (name != null) {
                listener.propertyChange(new PropertyChangeEvent(PropertiesStoreProxy.this, name,
                        event.getOldValue(), event.getNewValue()));
            }
        }

        private PropertiesStoreProxy getProxy() {
            return PropertiesStoreProxy.this;
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof UnmappingListener && ((UnmappingListener) o).getProxy() == getProxy()
                    && ((UnmappingListener) o).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
