/*
 * Keeps the set of domain ids marked as cut and notifies change listeners when the set is replaced
 * or cleared. A domain tree listener removes ids whose domain no longer exists, working on the
 * event dispatch thread. isCut treats a domain as cut when it or any of its ancestors is in the
 * set. dispose detaches the listener from the DomainManager.
 */
package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.lang.LongUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeAdapter;
import com.telteno.fsa.domain.DomainTreeListener;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PreDestroy;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DomainClipboardImpl implements DomainClipboard {
    private final DomainManager domainManager;
    private final Set<Long> content = new HashSet<Long>();
    private final DomainTreeListener domainTreeListener;
    /**
     * Copy-on-write list, so a listener may add or remove listeners while an event is being
     * delivered.
     */
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();

    public DomainClipboardImpl(final DomainManager domainManager) {
        this.domainManager = domainManager;
        this.domainManager.addDomainTreeListener(domainTreeListener = new DomainTreeAdapter() {
            public void domainTreeChanged() {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        // An empty set skips the lookups and sends no event.
                        if (!content.isEmpty()) {
                            final Iterator<Long> i = content.iterator();
                            while (i.hasNext()) {
                                final Long domainId = i.next();
                                if (domainManager.findDomain(domainId) == null) {
                                    i.remove();
                                }
                            }

                            // Notifies only when the removals emptied the set; removing some ids
                            // but not all sends no event.
                            if (content.isEmpty()) {
                                fireStateChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    @PreDestroy
    public void dispose() {
        domainManager.removeDomainTreeListener(domainTreeListener);
        changeListeners.clear();
    }
    
    public boolean isCut(Domain domain) {
        if (content.isEmpty()) {
            return false;
        }
        
        // Walks up the parent chain: with content {5}, a domain 9 whose parent is 5 counts as cut.
        for (Domain d = domain; d != null; d = d.getParent()) {
            if (content.contains(LongUtils.asLong(d.getId()))) {
                return true;
            }
        }
        return false;
    }

    public Set<Long> getContent() {
        // Read-only view that still reflects later changes to the content.
        return Collections.unmodifiableSet(content);
    }
    
    public void setContent(Collection<Long> cutDomainIds) {
        content.clear();
        content.addAll(cutDomainIds);
        // Fires even when the new ids equal the old ones.
        fireStateChanged();
    }

    public void clear() {
        content.clear();
        fireStateChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }
    
    private void fireStateChanged() {
        final ChangeEvent event = new ChangeEvent(this);
        for (final ChangeListener listener : changeListeners) {
            listener.stateChanged(event);
        }
    }
}
