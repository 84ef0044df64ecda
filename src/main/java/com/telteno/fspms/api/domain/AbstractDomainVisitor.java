package com.telteno.fspms.api.domain;

/**
 * A domain visitor whose methods do nothing by default, except that visitCompositeDomain and
 * visitHost pass the domain on to visitDomain, so a visitor that treats all domains alike
 * overrides visitDomain alone.
 */
public abstract class AbstractDomainVisitor implements DomainVisitor {

    public void visitDomain(Domain domain) {
    }

    public void visitCompositeDomain(CompositeDomain domain) {
        visitDomain(domain);
    }

    public void visitHost(Host host) {
        visitDomain(host);
    }
}
