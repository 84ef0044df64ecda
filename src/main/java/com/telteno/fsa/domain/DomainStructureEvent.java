package com.telteno.fsa.domain;

import com.telteno.common.util.FCollections;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;

/**
 * Class of events that occur when domain structure changes.
 */
public final class DomainStructureEvent extends EventObject {

    private static final long serialVersionUID = -113145506589380657L;

    private final Domain parent;
    private final List<Domain> children;

    /**
     * Creates an instance of this class.
     *
     * @param source The object on which the event occurred.
     * @param parent Parent of the changed domains.
     * @param children Changed domains. Can be <code>null</code>.
     */
    public DomainStructureEvent(
        final Object source, final Domain parent, final Collection<? extends Domain> children
    ) {

        super(source);
        this.parent = parent;
        // Children are copied into an unmodifiable list, so later changes to the caller's
        // collection do not show in the event. Null stays null.
        this.children = children != null ? FCollections.unmodifiableListCopy(children) : null;
    }

    /**
     * Returns parent of the changed domains.
     *
     * @return Parent of the changed domains.
     */
    public Domain getParent() {

        return parent;
    }

    /**
     * Returns changed domains.
     *
     * @return Changed domains.
     */
    public List<Domain> getChildren() {

        // Null is passed through as given.
        if (children == null) {
            return null;
        }

        // No need to create unmodifiable copy here.
        return children;
    }
}
