/*
 * Two callbacks a PolicyChangeNotifier sends on policy changes, with policyWillBeChanged preceding
 * policyChanged.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyChangeListener extends EventListener {
  void policyWillBeChanged();

  void policyChanged();
}
