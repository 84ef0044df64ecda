/*
 * In-memory AD domain whose first child query sleeps for a second to mimic a slow directory and
 * then marks its children loaded; it always reports having computers.
 */
package com.telteno.fsa.ad.wizard.tree;

import java.util.List;

class FakeAdDomain extends FakeAdNode implements AdDomain {
	public FakeAdDomain(String name, AdNode[] children) {
		super(name, children, true);
	}
	@Override
	public boolean areChildrenLoaded() { return childrenLoaded; }

	@Override
	public List<AdNode> queryChildren() throws AdChildrenNotAvailableException {
		if (!childrenLoaded) {
			// simulate very long loading of children 
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Interruption returns null and leaves the children unloaded, so the next query
				// waits again.
				return null;
			}
			childrenLoaded = true;
		}
		return super.queryChildren();
	}
	
	boolean childrenLoaded = false;
}
