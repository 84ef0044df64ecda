/*
 * In-memory AD container used as sample data. It reports a fixed computer count, is always an
 * organizational unit whose children are already loaded, starts checked only when it has
 * computers, and starts with its rule selection on. The checked state and the rule selection are
 * separate flags.
 */
package com.telteno.fsa.ad.wizard.tree;

import com.telteno.fsa.ad.wizard.ImportRuleSelectionSupport;

class FakeAdContainer extends FakeAdNode implements AdContainer, ImportRuleSelectionSupport {
	private boolean checked;
	private int computersCount;
	
	public FakeAdContainer(String name, int computersCount, AdNode[] children) {
		// A count above zero marks the node as having computers even if no child does.
		super(name, children, computersCount > 0);
		this.computersCount = computersCount;
		checked = computersCount > 0; 
	}
	
	@Override
	public boolean getSelected() { return checked; }
	
	@Override
	public void setSelected(boolean value) { checked  = value; }

	@Override
	public int getComputersCount() { return computersCount; }
	
	@Override
	public AdContainerKind getKind() { return AdContainerKind.OrganizationalUnit; }

	@Override
	public boolean areChildrenLoaded() { return true; }

	@Override
	public boolean getRuleSelected() { return ruleSelected; }

	@Override
	public void setRuleSelected(boolean value) { ruleSelected = value; }
	
	private boolean ruleSelected = true;
}
