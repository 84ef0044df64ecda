package com.telteno.fspms.api.domain;

/**
 * A visitor that passes every visit on to several visitors, in the order given, so one walk
 * through a tree serves them all.
 */
public class DomainVisitorChain implements DomainVisitor {

    private final DomainVisitor[] visitors;

    public DomainVisitorChain(DomainVisitor[] visitors) {
        this.visitors = visitors.clone();
    }

    public void visitDomain(Domain domain) {
        for (DomainVisitor visitor : visitors) {
            visitor.visitDomain(domain);
        }
    }

    public void visitCompositeDomain(CompositeDomain domain) {
        for (DomainVisitor visitor : visitors) {
            visitor.visitCompositeDomain(domain);
        }
    }

    public void visitHost(Host host) {
        for (DomainVisitor visitor : visitors) {
            visitor.visitHost(host);
        }
    }
}
