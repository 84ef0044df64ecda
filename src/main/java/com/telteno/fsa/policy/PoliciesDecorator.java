/*
 * Wraps another Policies implementation, passing most calls through while adding two things: a
 * one-entry cache of DomainPolicies keyed by domain id, and a change notification after most
 * mutating calls. The constructor registers a listener whose policyWillBeChanged clears the cache.
 * PolicyChangeNotifierImpl's firePolicyChanged fires policyWillBeChanged first, so the next
 * getDomainPolicies after a mutator fetches fresh data. dispose must be called to unregister that
 * listener. The two cache fields are shared between readers and the listener and are guarded by
 * one lock.
 */
package com.telteno.fsa.policy;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspm.policy.DomainPolicies;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;
import com.telteno.fspms.api.policy.PolicyTableRowFilterFactory;
import com.telteno.fspms.api.policy.PolicyValidationException;
import com.telteno.fspms.api.policy.RowAlreadyExistsException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PreDestroy;

public final class PoliciesDecorator implements Policies {
  private final Policies delegate;
  private final DomainManager domainManager;
  private final PolicyChangeNotifier notifier;
  private final PolicyChangeListener policyChangeListener;

  /**
   * Guards cachedDomainPolicies and cachedDomainPoliciesDomainId together, so a reader never sees
   * the id of one domain paired with the policies of another.
   */
  private final Object cachedDomainPoliciesLock = new Object();

  private DomainPolicies cachedDomainPolicies;
  /**
   * -1 means nothing is cached. It also marks the first fill after construction or invalidation,
   * and that fill fires no distributed-state event.
   */
  private long cachedDomainPoliciesDomainId = -1;

  public PoliciesDecorator(final Policies delegate, final DomainManager domainManager, final PolicyChangeNotifier notifier) {
    AssertUtils.checkParamIsNotNull(delegate);
    AssertUtils.checkParamIsNotNull(domainManager);
    AssertUtils.checkParamIsNotNull(notifier);

    this.delegate = delegate;
    this.domainManager = domainManager;
    this.notifier = notifier;

    // The anonymous listener keeps a reference to this decorator, so the notifier holds the
    // decorator alive until dispose removes the listener. The field stores the instance because
    // removal needs that same object.
    notifier.addPolicyChangeListener(policyChangeListener = new PolicyChangeAdapter() {
      public void policyWillBeChanged() {
        invalidateDomainPoliciesCache();
      }
    });
  }

  /**
   * Called by the container on shutdown; without it the notifier keeps calling into a discarded
   * decorator.
   */
  @PreDestroy
  public void dispose() {
    notifier.removePolicyChangeListener(policyChangeListener);
  }

  public void addPolicyTableRowFilterFactory(final String oid, final PolicyTableRowFilterFactory factory) {
    // Always refuses; filters cannot be registered through this wrapper.
    throw new UnsupportedOperationException();
  }

  public DomainPolicies getDomainPolicies(final long domainId) {
    synchronized (cachedDomainPoliciesLock) {
      // Example: a first call with domain 5 finds id -1, fetches, and fires nothing. A later call
      // with 7 refetches and fires firePolicyDistributedStateChanged. Repeated calls with 7 return
      // the cached object without calling the delegate.
      if (cachedDomainPoliciesDomainId != domainId) {
        cachedDomainPolicies = delegate.getDomainPolicies(domainId);
        // Read before the id is overwritten, so it tells whether a different domain was cached
        // rather than an empty cache.
        final boolean firePolicyDistributedStateChanged = cachedDomainPoliciesDomainId != -1;
        cachedDomainPoliciesDomainId = domainId;

        if (firePolicyDistributedStateChanged) {
          // Distributed-state listeners run while the cache lock is still held.
          notifier.firePolicyDistributedStateChanged();
        }
      }

      return cachedDomainPolicies;
    }
  }

  private void invalidateDomainPoliciesCache() {
    synchronized (cachedDomainPoliciesLock) {
      cachedDomainPolicies = null;
      cachedDomainPoliciesDomainId = -1;
    }
  }

  // Implementation of Policies - delegated methods.
  public OverriddenPolicies getOverriddenPolicies(final String... oids) {
    return delegate.getOverriddenPolicies(oids);
  }

  public void generatePolicyFile(final long domainId, final String hostIdentity, final String bpfCounter, final boolean prettyFormat, final OutputStream out) throws PolicyFileGenerationException, IOException {
    delegate.generatePolicyFile(domainId, hostIdentity, bpfCounter, prettyFormat, out);
  }

  public void setLeafSetting(final long domainId, final String oid, final String value) {
    delegate.setLeafSetting(domainId, oid, value);
    // Fired only after the delegate returns normally; if the delegate throws, no event is sent and
    // the cache keeps its current contents.
    notifier.firePolicyChanged();
  }

  public void setFinal(final long domainId, final String oid, boolean value) {
    delegate.setFinal(domainId, oid, value);
    notifier.firePolicyChanged();
  }

  public void setFinal(final long domainId, final List<String> oids, boolean value) {
    delegate.setFinal(domainId, oids, value);
    notifier.firePolicyChanged();
  }

  public void clear(final long domainId, final String oid) {
    delegate.clear(domainId, oid);
    notifier.firePolicyChanged();
  }

  public void clearRecursively(final long domainId, final String oid) {
    delegate.clearRecursively(domainId, oid);
    notifier.firePolicyChanged();
  }

  public void clearFinal(final long domainId, final String oid) {
    delegate.clearFinal(domainId, oid);
    notifier.firePolicyChanged();
  }

  public void force(final long domainId, final String oid) {
    delegate.force(domainId, oid);
    notifier.firePolicyChanged();
  }

  public void forceRecursively(final long domainId, final String oid) {
    delegate.forceRecursively(domainId, oid);
    notifier.firePolicyChanged();
  }

  public void addTableRows(final long domainId, final String oid, Map<List<String>, List<String>> rows) throws RowAlreadyExistsException {
    delegate.addTableRows(domainId, oid, rows);
    notifier.firePolicyChanged();
  }

  public void replaceTableRows(final long domainId, final String oid, Set<List<String>> oldRowsIndexFields, Map<List<String>, List<String>> newRows) throws RowAlreadyExistsException {
    // The index set goes through FCollections.ensureSerializable before it reaches the delegate,
    // as in clearTableRows and forceTableRows.
    delegate.replaceTableRows(domainId, oid, FCollections.ensureSerializable(oldRowsIndexFields), newRows);
    notifier.firePolicyChanged();
  }

  public void clearTableRows(final long domainId, final String oid, final Set<List<String>> indexes) {
    delegate.clearTableRows(domainId, oid, FCollections.ensureSerializable(indexes));
    notifier.firePolicyChanged();
  }

  public void forceTableRows(final long domainId, final String oid, final Set<List<String>> indexes) {
    // Unlike the other mutators, the next one does not fire a policy change, so the domain cache is
    // not cleared by it.
    delegate.forceTableRows(domainId, oid, FCollections.ensureSerializable(indexes));
    notifier.firePolicyChanged();
  }

  public void increasePolicyCountersForHostsHavingProductInstalled(final String productOid) {
    // Passes through without firing a policy change, so the cached domain policies are kept.
    delegate.increasePolicyCountersForHostsHavingProductInstalled(productOid);
  }

  public void distribute() throws PolicyValidationException {
    delegate.distribute();
    // Runs only after distribute returns normally; a PolicyValidationException skips both the
    // counter update and the event.
    domainManager.updateHostPolicyCounters();
    notifier.firePolicyChanged();
  }

  public boolean isDistributed() {
    return delegate.isDistributed();
  }

  public void discard() {
    delegate.discard();
    notifier.firePolicyChanged();
  }
}
