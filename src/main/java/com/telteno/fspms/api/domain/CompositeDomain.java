package com.telteno.fspms.api.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A policy domain: a node of the domain tree that holds other domains and hosts. The root of the
 * tree is a composite domain.
 */
public class CompositeDomain extends Domain {

    private static final long serialVersionUID = 1L;

    /** Sorted by Domain.compareTo: composite domains first, then hosts. Not serialized. */
    private transient List<Domain> children;

    public CompositeDomain() {
    }

    /**
     * Copies the id and the properties, not the parent and the children.
     */
    public CompositeDomain(CompositeDomain copyFrom) {
        super(copyFrom);
    }

    public CompositeDomain(String name, String comment) {
        setName(name);
        setComment(comment);
    }

    @Override
    public int getChildCount() {
        return children().size();
    }

    @Override
    public Domain getChildAt(int index) {
        return children().get(index);
    }

    @Override
    public Domain[] getChildren() {
        return children().toArray(new Domain[children().size()]);
    }

    @Override
    public int indexOf(Domain child) {
        return children().indexOf(child);
    }

    @Override
    public int getCompositeDomainChildCount() {
        int count = 0;
        for (Domain child : children()) {
            if (child instanceof CompositeDomain) {
                count++;
            }
        }
        return count;
    }

    @Override
    int indexOfSame(Domain child) {
        List<Domain> list = children();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts a child at its sorted position; called by Domain.setParent.
     */
    void insertChild(Domain child) {
        List<Domain> list = children();
        int index = Collections.binarySearch(list, child);
        list.add(index < 0 ? -index - 1 : index, child);
    }

    /**
     * Removes this very child object; called by Domain.setParent.
     */
    void removeChild(Domain child) {
        int index = indexOfSame(child);
        if (index >= 0) {
            children().remove(index);
        }
    }

    @Override
    public void accept(DomainVisitor visitor) {
        visitor.visitCompositeDomain(this);
        for (Domain child : getChildren()) {
            child.accept(visitor);
        }
    }

    @Override
    public Domain cloneForUpdate() {
        return new CompositeDomain(this);
    }

    private List<Domain> children() {
        if (children == null) {
            children = new ArrayList<Domain>();
        }
        return children;
    }
}
