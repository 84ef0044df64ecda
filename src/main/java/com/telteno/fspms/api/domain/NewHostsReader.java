package com.telteno.fspms.api.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the new hosts from the server: hosts that reported to the server but are not placed in
 * the domain tree yet.
 */
public class NewHostsReader {

    private final DomainTree domainTree;

    public NewHostsReader(DomainTree domainTree) {
        this.domainTree = domainTree;
    }

    /**
     * @return a new, modifiable list of the new hosts
     */
    public List<Host> getObjects() {
        return new ArrayList<Host>(domainTree.getNewHosts());
    }
}
