/*
 * Base class for host table columns. It holds localized Yes, No, NA and Unknown labels shared by
 * all subclasses, plus an optional FspmcApi handle. Subclasses pick the constructor that matches
 * whether they need that handle.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.status.AbstractStatusInfoHostProperty;
import com.telteno.fspms.api.domain.Host;

public abstract class AbstractHostProperty extends AbstractItemProperty<Host>
{
    /**
     * These labels are resolved once, when the class loads, from the resources of
     * AbstractStatusInfoHostProperty rather than this class.
     */
    protected static final String YES = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "Yes");
    protected static final String NO = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "No");
    protected static final String NA = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "NA");
    protected static final String UNKNOWN = ResourceUtils.getResourceString(AbstractStatusInfoHostProperty.class, "Unknown");
    
    protected final FspmcApi fspmc;
    
    /**
     * Leaves fspmc null, so subclasses built through this constructor must not use the inherited
     * field.
     */
    protected AbstractHostProperty(String name, String id)
    {
        super(name, id);
        this.fspmc = null;
    }
    
    /**
     * Passes fspmc to a non-null check before storing it.
     */
    protected AbstractHostProperty(FspmcApi fspmc, String name, String id)
    {
        super(name, id);
        AssertUtils.checkParamIsNotNull(fspmc);
        this.fspmc = fspmc;
    }
}
