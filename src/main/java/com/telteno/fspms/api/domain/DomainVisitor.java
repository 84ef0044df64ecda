package com.telteno.fspms.api.domain;

/**
 * Visits the domains of a tree (see Domain.accept): visitCompositeDomain for each composite
 * domain and visitHost for each host, parents before their children.
 */
public interface DomainVisitor {

    /**
     * Visits a domain of any kind.
     */
    void visitDomain(Domain domain);

    void visitCompositeDomain(CompositeDomain domain);

    void visitHost(Host host);
}
