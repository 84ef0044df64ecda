/*
 * Adapts a domain property into a host column. Both the raw value and the display text come from
 * the property, with the shared NA label replacing null display text.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

/**
 * Provides a host property that wraps a domain property.
 */
final class DomainPropertyHostProperty extends AbstractHostProperty
{
    private final DomainProperty domainProperty;
    
    DomainPropertyHostProperty(String name, String id, DomainProperty domainProperty)
    {
        // A null name falls back to the domain property's own name, which requires domainProperty
        // to be non-null.
        super(name != null ? name : domainProperty.getName(), id);
        this.domainProperty = domainProperty;
    }
    
    @Override
    public Object getValue(Host host)
    {
        return domainProperty.getValue(host);
    }
    
    @Override
    public String getVisualValueRepresentation(Host host)
    {
        String value = domainProperty.getVisualRepresentation(host);
        return (value != null) ? value : AbstractHostProperty.NA;
    }
}
