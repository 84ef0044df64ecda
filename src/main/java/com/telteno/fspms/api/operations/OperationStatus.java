package com.telteno.fspms.api.operations;

import java.io.Serializable;

/**
 * Whether an operation (a MIB operation subtree) is started in the policy of a domain: not
 * started, started on the domain itself, or started on a domain above it, which is named by its
 * id. {@link #toString()} gives the resource key of the status text.
 */
public final class OperationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The states of an operation in a domain.
     */
    public enum State {
        /** Not started on the domain or above it; it can be started. */
        NOT_STARTED("notStarted", true, false),
        /** Started on the domain itself; it can be cancelled. */
        STARTED("started", false, true),
        /** Started on a domain above; it can be started on this domain too, and cancelled only above. */
        STARTED_ON_PARENT_DOMAIN("startedOnParentDomain", true, false);

        private final String resourceKey;
        private final boolean startEnabled;
        private final boolean cancelEnabled;

        State(final String resourceKey, final boolean startEnabled, final boolean cancelEnabled) {
            this.resourceKey = resourceKey;
            this.startEnabled = startEnabled;
            this.cancelEnabled = cancelEnabled;
        }
    }

    /** The status of an operation started nowhere. */
    public static final OperationStatus NOT_STARTED = new OperationStatus(State.NOT_STARTED, null);

    private final State state;

    private final Long startedOnDomainId;

    /**
     * @param startedOnDomainId the id of the domain the operation was started on, null when not
     *        started
     */
    public OperationStatus(final State state, final Long startedOnDomainId) {
        if (state == null) {
            throw new IllegalArgumentException("state is null");
        }
        this.state = state;
        this.startedOnDomainId = startedOnDomainId;
    }

    /**
     * Returns the id of the domain the operation was started on, or null.
     */
    public Long getStartedOnDomainId() {
        return startedOnDomainId;
    }

    public boolean isStartEnabled() {
        return state.startEnabled;
    }

    public boolean isCancelEnabled() {
        return state.cancelEnabled;
    }

    /**
     * Returns the resource key of the status text: "notStarted", "started" or
     * "startedOnParentDomain".
     */
    @Override
    public String toString() {
        return state.resourceKey;
    }
}
