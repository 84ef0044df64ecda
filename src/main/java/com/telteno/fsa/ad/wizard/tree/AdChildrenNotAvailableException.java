/*
 * Thrown when a node's children cannot be fetched; AdTreeView turns it into an expansion veto.
 */
package com.telteno.fsa.ad.wizard.tree;

public class AdChildrenNotAvailableException extends Exception {
	public AdChildrenNotAvailableException(String message) {
		super(message);
	}
}
