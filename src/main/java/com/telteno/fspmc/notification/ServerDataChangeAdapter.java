/*
 * Gives every ServerDataChangeListener callback an empty body, so a subclass overrides only the
 * events it cares about and ignores the rest.
 */
package com.telteno.fspmc.notification;

/**
 * Convenience listener implementation to avoid implementing unnecessary methods.
 */
public abstract class ServerDataChangeAdapter implements ServerDataChangeListener {
    @Override
    public void domainTreeUpdated() {
    }

    @Override
    public void domainsMoved() {
    }

    @Override
    public void policiesDistributed() {
    }

    @Override
    public void installationPackagesUpdated() {
    }

    @Override
    public void mibsUpdated() {
    }
}
