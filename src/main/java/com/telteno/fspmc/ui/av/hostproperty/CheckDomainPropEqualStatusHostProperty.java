/*
 * Answers true when a host's status info, looked up by the oid's numbered string, equals the
 * domain property's visual representation for that host. It then shows the result as one of two
 * caller-supplied statements. getVisualValueRepresentation calls getValue, which in turn calls
 * getStatus.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

/**
 * A general abstraction of a host property that is true if and only if status info of a given type
 * has the same value as the specified domain property.
 */
public class CheckDomainPropEqualStatusHostProperty extends AbstractHostProperty
{
    private final DomainProperty  domainProperty;
    private final Oid oid;
    private final String positiveStatement;
    private final String negativeStatement;
    
    protected CheckDomainPropEqualStatusHostProperty(FspmcApi fspmc, String name, String id, DomainProperty domainProperty,
                                                     Oid oid, String positiveStatement, String negativeStatement)
    {
        super(fspmc, name, id);
        this.domainProperty = domainProperty;
        this.oid = oid;
        this.positiveStatement = positiveStatement;
        this.negativeStatement = negativeStatement;
    }

    @Override
    public Boolean getValue(Host host)
    {
        // A null representation gives false whatever the status is. For example, representation
        // "on" with status "on" gives true, while an empty status becomes null and so compares
        // unequal.
        if(domainProperty.getVisualRepresentation(host) != null)
        {
            return domainProperty.getVisualRepresentation(host).equals(getStatus(host));
        }
        
        return Boolean.FALSE;
    }

    @Override
    public String getVisualValueRepresentation(Host host)
    {
        // getValue never returns null, so unboxing it here always succeeds.
        return getValue(host) ? positiveStatement : negativeStatement;
    }

    /**
     * Turns an empty status string into null, so getValue's equals check is false for it.
     */
    private String getStatus(Host host)
    {
        final String value = host.getStatusInfo(oid.getNumberedString());
        
        if(!StringUtils.isNullOrEmpty(value))
        {
            return value;
        }
        
        return null;
    }
}
