package com.telteno.fspms.api.domain;

import java.util.Collection;

/**
 * A property of domains and hosts that can be shown, searched, matched by import rules and (some)
 * edited.
 */
public interface DomainProperty {

    /**
     * @return the stable id of the property (import rules and saved table layouts refer to it)
     */
    String getId();

    /**
     * @return the localized name of the property
     */
    String getName();

    /**
     * @return the value of the property of the domain, or null if it has none or the property
     *         does not apply to it
     */
    Object getValue(Domain domain);

    /**
     * @return the value as text for the user, or null if the domain has none or the property
     *         does not apply to it
     */
    String getVisualRepresentation(Domain domain);

    /**
     * Sets the value of the property of the domain.
     *
     * @return false if the property cannot be set on the domain or the value is not accepted
     */
    boolean setValue(Domain domain, Object value);

    /**
     * @return the OIDs of the status values the property is read from; empty for a property kept
     *         with the domain itself
     */
    Collection<String> getOids();
}
