/*
 * Wraps another PolicyBasedInstallations and passes every call through unchanged, except that
 * adding an operation also fires a policy change on the given notifier. Policy change listeners
 * registered on that notifier can therefore refresh after an operation is added, while read-only
 * queries cause no notification.
 */
package com.telteno.fspmc.ui.installation;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.OperationNotFoundException;
import com.telteno.fspms.api.installation.OperationStatus;
import com.telteno.fspms.api.installation.OperationStatusSummary;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.ProductVersion;

import java.util.Map;
import java.util.Set;

public final class PolicyBasedInstallationsDecorator implements PolicyBasedInstallations {

    private final PolicyBasedInstallations delegate;

    private final PolicyChangeNotifier notifier;

    public PolicyBasedInstallationsDecorator(PolicyBasedInstallations delegate,
            PolicyChangeNotifier notifier) {
        // Both collaborators are checked for null up front, so the methods below use them without
        // further checks.
        AssertUtils.checkParamIsNotNull(delegate);
        AssertUtils.checkParamIsNotNull(notifier);
        this.delegate = delegate;
        this.notifier = notifier;
    }

    public long addOperation(long domainId, InstallationPackageConfig config,
            ProductVersion targetProductVersion) throws InstallationPackageNotFoundException {
        // The notification fires only after the delegate has returned an id; if the delegate
        // throws InstallationPackageNotFoundException, no policy change is fired.
        long id = delegate.addOperation(domainId, config, targetProductVersion);
        notifier.firePolicyChanged();
        return id;
    }

    public Map<Long, OperationStatusSummary> getOperationsStatusSummary(long domainId) {
        // Queries go straight to the delegate and fire nothing, since they change no policy data.
        return delegate.getOperationsStatusSummary(domainId);
    }

    public OperationStatus getOperationStatusOnHosts(long operationId)
            throws OperationNotFoundException {
        return delegate.getOperationStatusOnHosts(operationId);
    }

    public Map<Long, HostOperationStatus> getAllOperationsStatusOnHost(long hostId) {
        return delegate.getAllOperationsStatusOnHost(hostId);
    }

    public Set<Long> getApplicableOperations(long domainId) {
        return delegate.getApplicableOperations(domainId);
    }
}
