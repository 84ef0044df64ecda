package com.telteno.fsa.ad.wizard.tree;

import java.util.List;

public interface AdNode {
	AdNode getParent();
	String getName();
	String getDn();
	String getDescription();
	
	/** returns true if this node or any of its children (recursively) have computers */ 
	boolean thisNodeOrDescendantsHasComputers();
	
	/**
	 * Lets callers skip queryChildren, which may be slow or may throw.
	 */
	boolean areChildrenLoaded();
	List<AdNode> queryChildren() throws AdChildrenNotAvailableException;
}
