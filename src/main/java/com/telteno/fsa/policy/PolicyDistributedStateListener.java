/*
 * Receives the notifier's distributed-state event, which PoliciesDecorator fires when its cached
 * domain switches.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyDistributedStateListener extends EventListener {
  void policyDistributedStateChanged();
}
