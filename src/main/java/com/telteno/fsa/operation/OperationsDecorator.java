package com.telteno.fsa.operation;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspms.api.operations.OperationStatus;
import com.telteno.fspms.api.operations.Operations;

/**
 * Wraps an Operations implementation so that each successful start or cancel also fires a
 * policy-changed notification; status queries are passed through unchanged.
 */
public class OperationsDecorator implements Operations {

    private final Operations delegate;

    private final PolicyChangeNotifier notifier;

    public OperationsDecorator(Operations delegate, PolicyChangeNotifier notifier) {
        // Both collaborators are required, so later calls never have to check for null.
        AssertUtils.checkParamIsNotNull(delegate);
        AssertUtils.checkParamIsNotNull(notifier);
        this.delegate = delegate;
        this.notifier = notifier;
    }

    public void startOperation(long domainId, String oid) {
        this.delegate.startOperation(domainId, oid);
        // The notification fires only after the delegate returns; if the delegate throws, no
        // notification is sent.
        this.notifier.firePolicyChanged();
    }

    public void cancelOperation(long domainId, String oid) {
        this.delegate.cancelOperation(domainId, oid);
        this.notifier.firePolicyChanged();
    }

    public OperationStatus getOperationStatus(long domainId, String oid) {
        return this.delegate.getOperationStatus(domainId, oid);
    }

}
