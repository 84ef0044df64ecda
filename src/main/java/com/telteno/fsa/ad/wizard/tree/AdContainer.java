package com.telteno.fsa.ad.wizard.tree;

/** represents an AD container: either 'container' or 'organizational unit' */
public interface AdContainer extends AdNode {
	/**
	 * FakeAdContainer starts this true only when it holds computers.
	 */
	boolean getSelected();
	void setSelected(boolean value);
	
	/** returns kind of container */
	AdContainerKind getKind();
	
	/** returns total number of computers in this container and all of its subcontainers */
	int getComputersCount();
}
