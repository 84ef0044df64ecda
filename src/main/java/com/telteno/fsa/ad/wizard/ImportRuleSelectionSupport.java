/*
 * AD container that also holds a selected flag for its import rule.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.wizard.tree.AdContainer;

public interface ImportRuleSelectionSupport extends AdContainer {

  boolean getRuleSelected();

  void setRuleSelected(boolean selected);

}
