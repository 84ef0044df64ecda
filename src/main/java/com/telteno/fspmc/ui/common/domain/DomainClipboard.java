package com.telteno.fspmc.ui.common.domain;

import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * Holds the ids of domains marked as cut, and notifies listeners when the content changes.
 */
public interface DomainClipboard {
    /**
     * Returns {@code true} if the clipboard contains the given domain or
     * any of its parents.
     */
    boolean isCut(Domain domain);

    Set<Long> getContent();
    
    void setContent(Collection<Long> domainIds);
    
    void clear();

    void addChangeListener(ChangeListener listener);
    void removeChangeListener(ChangeListener listener);
}
