package com.telteno.fsa.domain;

/**
 * Adapter class for {@link DomainTreeListener}.
 */
public abstract class DomainTreeAdapter implements DomainTreeListener {

    /**
     * Does nothing, so a subclass overrides it only to react to tree changes.
     */
    @Override
    public void domainTreeChanged() {
        /* empty */
    }
}
