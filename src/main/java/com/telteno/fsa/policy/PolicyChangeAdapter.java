/*
 * Empty implementations of both listener callbacks, so subclasses override only the one they need.
 */
package com.telteno.fsa.policy;

public abstract class PolicyChangeAdapter implements PolicyChangeListener {
  public void policyWillBeChanged() {
  }

  public void policyChanged() {
  }
}
