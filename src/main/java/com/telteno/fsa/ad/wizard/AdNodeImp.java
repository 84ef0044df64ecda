/*
 * Shared base for wizard tree nodes that wrap an LdapItem: name, DN, description and the computers
 * flag are read straight from the item, and children are turned into nodes on first request and
 * cached. The factory picks DomainNodeImpl for domain items and ContainerNodeImpl for anything
 * else.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdChildrenNotAvailableException;
import com.telteno.fsa.ad.wizard.tree.AdNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for directory service nodes
 */
abstract class AdNodeImp implements AdNode {
    protected final Wizard wizard;

    /**
     * Get underlying ldap item.
     *
     * @return underlying ldap item
     */
    protected LdapItem getItem() {
        return item;
    }

    public AdNodeImp(LdapItem item, AdNode parent, Wizard wizard) {
        this.item = item;
        this.wizard = wizard;
        this.parent = parent;
    }

    public AdNode getParent() {
        return parent;
    }

    public String getName() {
        return item.getName();
    }

    public String getDn() {
        return item.getDn();
    }

    public boolean thisNodeOrDescendantsHasComputers() {
        return item.hasComputers();
    }

    public List<AdNode> queryChildren() throws AdChildrenNotAvailableException {
        // Built once; later calls return the same list and node objects, so state kept in child
        // nodes survives repeated queries.
        if (children == null) {
            List<AdNode> list = new ArrayList<AdNode>();
            for (LdapItem ii : item.getChildren()) 
                list.add(CreateNodeFromLdapItem(ii, this, wizard));
            children = list;
        }
        return children;
    }
    
    public String getDescription() {
        return item.getDescription();
    }

    static protected AdNodeImp CreateNodeFromLdapItem(LdapItem item, AdNode parent, Wizard wizard) {
        // A null item yields null, which queryChildren adds to the list as is.
        if (item == null) {
            return null;
        }
        if (item.isDomain()) {
            return new DomainNodeImpl(item, parent, true, wizard);
        }
        return new ContainerNodeImpl(item, parent, wizard);
    }

    private AdNode parent;
    private LdapItem item;
    private List<AdNode> children;

}
