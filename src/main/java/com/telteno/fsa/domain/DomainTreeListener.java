package com.telteno.fsa.domain;

import java.util.EventListener;

/**
 * The listener interface for receiving events when domain tree is modified.
 */
public interface DomainTreeListener extends EventListener {

    /**
     * Callback method invoked when some changes have been made to the
     * domain tree.
     */
    void domainTreeChanged();
}
