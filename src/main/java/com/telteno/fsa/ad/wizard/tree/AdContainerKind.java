/*
 * The two AD container kinds, told apart when choosing a tree icon.
 */
package com.telteno.fsa.ad.wizard.tree;

public enum AdContainerKind {
	OrganizationalUnit,
	Container
}
