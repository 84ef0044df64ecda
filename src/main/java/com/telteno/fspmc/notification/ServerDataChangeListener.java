package com.telteno.fspmc.notification;

/**
 * Interface that can be implemented if component should be informed about updates done on the
 * server side.
 */
public interface ServerDataChangeListener {
    /**
     * Notifies about updates done to the domain tree. The notification does not tell what is
     * changed or by whom, so a safe action is to refresh as much as possible.
     */
    void domainTreeUpdated();

    /**
     * As {@link #domainTreeUpdated()} but more specific to domains move event.
     */
    void domainsMoved();

    /**
     * As {@link #domainTreeUpdated()} but more specific to policies are distributed event.
     */
    void policiesDistributed();

    /**
     * As {@link #domainTreeUpdated()} but more specific to installation packages update event.
     */
    void installationPackagesUpdated();

    /**
     * As {@link #domainTreeUpdated()} but more specific to MIBs update event.
     */
    void mibsUpdated();
}
