/*
 * Walks an existing tree and builds a parallel copy: each composite domain and host is rebuilt
 * through its copy constructor and linked to the copy of its old parent, found by the parent's id
 * in the map of copies. The first composite visited becomes the root and gets no parent. This
 * relies on parents being visited before their children, since otherwise the parent lookup finds
 * no copy.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.LongUtils;
import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.util.HashMap;
import java.util.Map;

/**
 * A domain visitor implementation that builds a copy of a domain tree.
 */
final class DomainTreeCopyBuilder extends AbstractDomainVisitor {

    private final Map<Long, Domain> idToDomainMap = new HashMap<Long, Domain>();
    /**
     * Holds the root's id rather than the domain, so getNewRootDomain returns whatever the map
     * holds for that id at call time.
     */
    private Long newRootDomain;

    @Override
    public void visitCompositeDomain(final CompositeDomain oldDomain) {

        final CompositeDomain newDomain = new CompositeDomain(oldDomain);

        if (newRootDomain == null) {
            newRootDomain = LongUtils.asLong( newDomain.getId() );
        }
        else {
            setParent(oldDomain, newDomain);
        }

        putToMap(newDomain);
    }

    @Override
    public void visitHost(final Host oldHost) {

        final Host newHost = new Host(oldHost);
        setParent(oldHost, newHost);
        putToMap(newHost);
    }

    private void setParent(final Domain oldDomain, final Domain newDomain) {

        newDomain.setParent(
            idToDomainMap.get( LongUtils.asLong( oldDomain.getParent().getId() ) )
        );
    }

    private void putToMap(final Domain newDomain) {

        idToDomainMap.put( LongUtils.asLong( newDomain.getId() ), newDomain );
    }

    public Domain getNewRootDomain() {

        return idToDomainMap.get(newRootDomain);
    }

    public Map<Long, Domain> getIdToDomainMap() {

        return idToDomainMap;
    }
}
