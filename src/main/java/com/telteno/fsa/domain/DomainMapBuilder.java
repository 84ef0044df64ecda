/*
 * Collects each domain passed to visitDomain into a map keyed by its id as a Long, so a later
 * domain with the same id replaces the earlier entry; the manager reads the map after the walk for
 * lookups by id.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.LongUtils;
import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.Domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A domain visitor that builds a map of domain ids to domains.
 */
final class DomainMapBuilder extends AbstractDomainVisitor {

    private final Map<Long, Domain> idToDomainMap = new HashMap<Long, Domain>();

    @Override
    public void visitDomain(final Domain domain) {

        idToDomainMap.put( LongUtils.asLong( domain.getId() ), domain );
    }

    public Map<Long, Domain> getIdToDomainMap() {

        return idToDomainMap;
    }
}
