package com.telteno.fspmc.ui;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the bare necessities of an object needed to specify navigation
 * actions, namely the active Gui mode, selected domains, and the active
 * view.
 */
final class HistoryElement
{
    /**
     * The Gui mode.
     */
    final String guiMode;
    /**
     * The domains. Can be null.
     */
    final Set<Domain> domains;
    /**
     * The view id.
     */
    String viewId;
    /**
     * The view item, eg. node in policy tree.
     */
    String viewItem;
    
    /**
     * The only constructor.
     */
    HistoryElement(String guiMode, Collection<? extends Domain> domains, String viewId, String viewItem)
    {
        this.guiMode = guiMode;
        // The domains are copied, so later changes to the caller's collection do not affect this
        // element. Order and duplicates are dropped, and null stays null.
        this.domains = (domains != null) ? new HashSet<Domain>(domains) : null;
        this.viewId = viewId;
        this.viewItem = viewItem;
    }
    
    /**
     * All four fields are compared with null-safe equality. viewId and viewItem are mutable, so
     * the result can change after construction.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj instanceof HistoryElement)
        {
            HistoryElement that = (HistoryElement) obj;
            return (ObjectUtils.equal(this.guiMode, that.guiMode)) &&
                    (ObjectUtils.equal(this.viewId, that.viewId)) &&
                    (ObjectUtils.equal(this.viewItem, that.viewItem)) &&
                    (ObjectUtils.equal(this.domains, that.domains));
        }
        return false;
    }
    
    @Override
    public String toString()
    {
        return "HistoryElement [guiMode=" + this.guiMode
                + ", domains=" + this.domains + ", viewId=" + this.viewId
                + ", viewItem=" + this.viewItem + ']';
    }
}
