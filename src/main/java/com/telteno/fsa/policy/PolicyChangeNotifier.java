/*
 * Registry and dispatcher for two independent listener kinds, each with its own add, remove and
 * fire methods. Policy change listeners receive both change callbacks; distributed-state listeners
 * receive the distributed-state event.
 */
package com.telteno.fsa.policy;

public interface PolicyChangeNotifier {
  void addPolicyChangeListener(PolicyChangeListener listener);

  void removePolicyChangeListener(PolicyChangeListener listener);

  void firePolicyChanged();

  void firePolicyWillBeChanged();

  void addPolicyDistributedStateListener(PolicyDistributedStateListener listener);

  void removePolicyDistributedStateListener(PolicyDistributedStateListener listener);

  void firePolicyDistributedStateChanged();
}
