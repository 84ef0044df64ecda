/*
 * Domain that never yields children: every query waits a second and then throws, so AdTreeView
 * vetoes its expansion and it stays unloaded.
 */
package com.telteno.fsa.ad.wizard.tree;

import java.util.List;

class FakeUnavailableAdDomain extends FakeAdDomain {
	public FakeUnavailableAdDomain(String name, AdNode[] children) {
		super(name, children);
	}

	@Override
	public List<AdNode> queryChildren() throws AdChildrenNotAvailableException {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupted wait fails too, with its own message.
			throw new AdChildrenNotAvailableException("Wait interrupted");
		}
		throw new AdChildrenNotAvailableException("Domain not available");
	}
}
