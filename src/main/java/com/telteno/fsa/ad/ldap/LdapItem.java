/*
 * Mutable tree node for one directory entry, filled in by LdapEnum: DN, display name, GUID string,
 * description and domain flag are fixed at construction, while children, computer count and
 * has-computers flag change as the tree is built. getChildren exposes the live list, so a caller
 * sorting it reorders this node's children.
 */
package com.telteno.fsa.ad.ldap;

import java.util.ArrayList;
import java.util.List;

public final class LdapItem implements Comparable<LdapItem>
{
	private String dn;
	private String name;
	private String guid;
	private String description;
	private boolean isDomain;
	private boolean hasComputers;
	private int computers;
	private List<LdapItem> children;
	
	LdapItem(String dn, String name, String guid, String description, boolean isDomain) {
		this.dn = dn;
		this.name = name;
		this.guid = guid;
		this.description= description;
		this.isDomain = isDomain;
		this.hasComputers = false;
		this.computers = 0;
		this.children = new ArrayList<LdapItem>();
	}
	
	public void addChild(LdapItem it) {
		this.children.add(it);
	}
	
	public String getDn() { return this.dn; }
	public String getName() { return this.name; }
	public String getGuid() { return this.guid; }
	public String getDescription() { return this.description; }
	public List<LdapItem> getChildren() { return this.children; }
	public boolean hasComputers() { return this.hasComputers; }
	public void setHasComputers() { this.hasComputers = true; }
	/**
	 * Counting a computer also sets the flag, while setHasComputers alone lets a parent inherit
	 * the flag without a count.
	 */
	public void incComputersCount() { this.computers++; this.setHasComputers(); }
	public int getComputersCount() { return this.computers; }
	public boolean isDomain() { return this.isDomain; }
	/**
	 * True only for non-domain items whose DN starts with "OU=", in any letter case.
	 */
	public boolean isOrganizationalUnit() {
		return (!this.isDomain && this.dn != null && this.dn.length() >= 3) ?
				this.dn.substring(0,3).equalsIgnoreCase("OU=") : false;
	}
	
	/**
	 * Natural order is by DN, ignoring case, separate from the name order used to sort children.
	 */
	@Override
	public int compareTo(LdapItem o) { return this.dn.compareToIgnoreCase(o.dn); }
}
