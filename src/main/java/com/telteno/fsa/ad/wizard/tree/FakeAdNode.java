/*
 * Base of the in-memory AD nodes: it stores the name and children, links each FakeAdNode child
 * back to this node as its parent, and fixes the has-computers flag at construction. Since
 * children are built before their parent, the flag rises up the tree: a parent is marked if it or
 * any child is. DNs are synthetic text built from the name.
 */
package com.telteno.fsa.ad.wizard.tree;

import java.util.ArrayList;
import java.util.List;

abstract class FakeAdNode implements AdNode {
	public FakeAdNode(String name, AdNode[] children, boolean hasComputers) {
		this.name = name;
		if (children != null) {
			this.children = new ArrayList<AdNode>();
			for (AdNode n : children) {
				this.children.add(n);
				if (n instanceof FakeAdNode) {
					((FakeAdNode)n).parent = this;
				}
				if (n.thisNodeOrDescendantsHasComputers()) {
					hasComputers = true;
				}
			}
		}
		else {
			// A null array gives an empty list, so queryChildren here never returns null.
			this.children = new ArrayList<AdNode>();
		}
		this.thisNodeOrDescendantsHasComputers = hasComputers;
	}
	
	@Override
	public AdNode getParent() { return parent; }
	@Override
	public String getName() { return name; }
	@Override
	public String getDn() {
		return "Fake very very very very very very very long DN for "+getName(); 
	}
	@Override
	public String getDescription() { return ""; }
	@Override
	public List<AdNode> queryChildren() throws AdChildrenNotAvailableException {
		// Returns the internal list itself, not a copy.
		return this.children;
	}
	@Override
	public boolean thisNodeOrDescendantsHasComputers() {
		return thisNodeOrDescendantsHasComputers;
	}
	
	private AdNode parent;
	private final String name;
	private final List<AdNode> children;
	private final boolean thisNodeOrDescendantsHasComputers;
}
