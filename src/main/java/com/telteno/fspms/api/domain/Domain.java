package com.telteno.fspms.api.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the policy domain tree: a CompositeDomain (a policy domain, which holds domains and
 * hosts) or a Host (a leaf). Ids are given by the server (positive); a domain not yet added has id
 * 0. Domains are equal when they are of the same class and have the same id (an unsaved domain
 * only equals itself), so a clone for update equals its original. Children are ordered composite
 * domains first, then hosts, each by display name (see compareTo).
 * <p>
 * The links between parent and children are not serialized: a domain travels to and from the
 * server alone, and the tree is put together with setParent.
 */
public abstract class Domain implements Serializable, Comparable<Domain> {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String comment;
    private String policyCounter;

    private transient Domain parent;

    protected Domain() {
    }

    /**
     * Copies the id and the properties of another domain, not its links.
     */
    protected Domain(Domain copyFrom) {
        this.id = copyFrom.id;
        this.name = copyFrom.name;
        this.comment = copyFrom.comment;
        this.policyCounter = copyFrom.policyCounter;
    }

    /**
     * @return the id given by the server; 0 for a domain not added yet
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id; done by the server when it stores the domain.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the name, or null if none is set
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the comment, or null if none is set
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the policy counter (the revision of the policy made for the domain), or null
     */
    public String getPolicyCounter() {
        return policyCounter;
    }

    public void setPolicyCounter(String policyCounter) {
        this.policyCounter = policyCounter;
    }

    /**
     * @return the cached status value with the OID, or null; only hosts have status
     */
    public String getStatusInfo(String oid) {
        return null;
    }

    /**
     * @return true if the full status of the domain can be read from the server (hosts that
     *         report it)
     */
    public boolean isFullStatus() {
        return false;
    }

    /**
     * @return the time (ms since the epoch) the host last reported, or null if it never did or it
     *         is not a host
     */
    public Long getLastConnectionTime() {
        return null;
    }

    /**
     * @return the parent, or null for the root (and for a domain not in a tree)
     */
    public Domain getParent() {
        return parent;
    }

    /**
     * @return true if the domain has no parent
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * @return true if the domain belongs to a tree loaded from the server: each domain on its path
     *         is a child of the next one and the top one is a stored root
     */
    public boolean isInTree() {
        Domain domain = this;
        while (domain.parent != null) {
            if (domain.parent.indexOfSame(domain) < 0) {
                return false;
            }
            domain = domain.parent;
        }
        return domain.id != 0;
    }

    /**
     * Moves the domain under another parent: it is removed from the children of its present
     * parent and inserted among the children of the new one at its sorted position.
     *
     * @param newParent a CompositeDomain, or null to detach the domain
     */
    public void setParent(Domain newParent) {
        if (newParent != null && !(newParent instanceof CompositeDomain)) {
            throw new IllegalArgumentException("Only a composite domain can have children: " + newParent);
        }
        if (parent != null) {
            ((CompositeDomain) parent).removeChild(this);
        }
        parent = newParent;
        if (newParent != null) {
            ((CompositeDomain) newParent).insertChild(this);
        }
    }

    /**
     * Gives a domain that is about to be added the parent it is going to be added to, without
     * making it a child of the parent: it is not in the tree (isInTree() is false) until the server
     * has added it and the tree is reloaded.
     */
    public void initParent(Domain newParent) {
        parent = newParent;
    }

    public int getChildCount() {
        return 0;
    }

    /**
     * @throws IndexOutOfBoundsException if there is no child at the index
     */
    public Domain getChildAt(int index) {
        throw new IndexOutOfBoundsException("No child at " + index + " in " + this);
    }

    /**
     * @return a new array of the children
     */
    public Domain[] getChildren() {
        return new Domain[0];
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    /**
     * @return the position of the child (a domain equal to it), or -1 if it is not a child
     */
    public int indexOf(Domain child) {
        return -1;
    }

    /**
     * @return the number of the children that are composite domains; they come first among the
     *         children
     */
    public int getCompositeDomainChildCount() {
        return 0;
    }

    /**
     * @return the position of this very object among the children, or -1
     */
    int indexOfSame(Domain child) {
        return -1;
    }

    /**
     * @return the domains from the root down to this domain, root first
     */
    public Domain[] getPathToRoot() {
        int depth = 0;
        for (Domain d = this; d != null; d = d.parent) {
            depth++;
        }
        Domain[] path = new Domain[depth];
        for (Domain d = this; d != null; d = d.parent) {
            path[--depth] = d;
        }
        return path;
    }

    /**
     * @return the domain with the id in the subtree of this domain (this domain included), or null
     */
    public Domain findDescendant(long domainId) {
        if (id == domainId) {
            return this;
        }
        for (Domain child : getChildren()) {
            Domain found = child.findDescendant(domainId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Appends this domain and then all the domains below it (parents before their children).
     */
    public void addDescendantsAndSelf(List<Domain> domains) {
        domains.add(this);
        for (Domain child : getChildren()) {
            child.addDescendantsAndSelf(domains);
        }
    }

    /**
     * Appends the hosts of the subtree of this domain (this domain if it is a host).
     *
     * @param hosts the list to append to, or null for a new list
     * @return the list the hosts were appended to
     */
    public List<Host> getDescendantHosts(List<Host> hosts) {
        List<Host> result = hosts != null ? hosts : new ArrayList<Host>();
        for (Domain child : getChildren()) {
            child.getDescendantHosts(result);
        }
        return result;
    }

    /**
     * Visits this domain and then the domains below it, parents before their children.
     */
    public abstract void accept(DomainVisitor visitor);

    /**
     * @return a copy with the same id and properties and no links, to be changed and sent to
     *         DomainTree.update without touching this domain
     */
    public abstract Domain cloneForUpdate();

    /**
     * Orders composite domains before hosts, then by display name (ignoring case first), then by
     * id; 0 only for equal domains.
     */
    public int compareTo(Domain other) {
        int result = Boolean.compare(this instanceof Host, other instanceof Host);
        if (result == 0) {
            result = String.CASE_INSENSITIVE_ORDER.compare(toString(), other.toString());
        }
        if (result == 0) {
            result = toString().compareTo(other.toString());
        }
        if (result == 0) {
            result = Long.compare(id, other.id);
        }
        if (result == 0 && !equals(other)) {
            result = Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Domain other = (Domain) o;
        return id != 0 && id == other.id;
    }

    @Override
    public int hashCode() {
        return id != 0 ? Long.hashCode(id) : System.identityHashCode(this);
    }

    /**
     * @return the display name: the name, or an empty text if there is none
     */
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
