/*
 * Keeps each listener kind in a CopyOnWriteArrayList, so listeners can be added or removed from
 * any thread, even during a fire, without disturbing a loop in progress, which iterates a
 * snapshot. Each fire method calls listeners in registration order. A RuntimeException from one
 * listener is logged through ErrorLog and the loop moves on, so one failing listener does not stop
 * the others.
 */
package com.telteno.fsa.policy;

import com.telteno.common.util.ErrorLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PolicyChangeNotifierImpl implements PolicyChangeNotifier {
  private final List<PolicyChangeListener> policyChangeListeners = new CopyOnWriteArrayList<PolicyChangeListener>();
  private final List<PolicyDistributedStateListener> policyDistributedStateListeners = new CopyOnWriteArrayList<PolicyDistributedStateListener>();

  public void addPolicyChangeListener(final PolicyChangeListener listener) {
    // A listener added twice is called twice, and each remove call drops one occurrence.
    policyChangeListeners.add(listener);
  }

  public void removePolicyChangeListener(final PolicyChangeListener listener) {
    policyChangeListeners.remove(listener);
  }

  public void firePolicyChanged() {
    // Every listener gets policyWillBeChanged before any gets policyChanged; PoliciesDecorator's
    // cache is cleared in this first pass.
    firePolicyWillBeChanged();

    for (final PolicyChangeListener listener : policyChangeListeners) {
      try {
        listener.policyChanged();
      }
      catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  public void firePolicyWillBeChanged() {
    for (final PolicyChangeListener listener : policyChangeListeners) {
      try {
        listener.policyWillBeChanged();
      }
      catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }

  public void addPolicyDistributedStateListener(final PolicyDistributedStateListener listener) {
    policyDistributedStateListeners.add(listener);
  }

  public void removePolicyDistributedStateListener(final PolicyDistributedStateListener listener) {
    policyDistributedStateListeners.remove(listener);
  }

  public void firePolicyDistributedStateChanged() {
    for (final PolicyDistributedStateListener listener : policyDistributedStateListeners) {
      try {
        listener.policyDistributedStateChanged();
      }
      catch (RuntimeException ex) {
        ErrorLog.log(ex);
      }
    }
  }
}
