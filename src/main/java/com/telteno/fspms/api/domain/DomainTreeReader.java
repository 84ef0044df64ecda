package com.telteno.fspms.api.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the whole domain tree from the server (DomainTree.getTree) and links it together. The
 * tree is read when the reader is made.
 */
public class DomainTreeReader {

    private final Domain tree;
    private final long revision;
    private final int newHostCount;

    /**
     * @throws IllegalStateException if the server's tree has no root
     */
    public DomainTreeReader(DomainTree domainTree) {
        DomainTree.TreeSnapshot snapshot = domainTree.getTree();
        Map<Long, List<Domain>> parentIdToDomains = snapshot.getParentIdToDomains();

        Map<Long, Domain> idToDomain = new HashMap<Long, Domain>();
        for (List<Domain> domains : parentIdToDomains.values()) {
            for (Domain domain : domains) {
                idToDomain.put(Long.valueOf(domain.getId()), domain);
            }
        }

        Domain root = null;
        for (Map.Entry<Long, List<Domain>> entry : parentIdToDomains.entrySet()) {
            if (entry.getKey() == null) {
                if (!entry.getValue().isEmpty()) {
                    root = entry.getValue().get(0);
                }
                continue;
            }
            Domain parent = idToDomain.get(entry.getKey());
            if (parent == null) {
                throw new IllegalStateException("Unknown parent domain " + entry.getKey() + " in the domain tree");
            }
            for (Domain domain : entry.getValue()) {
                domain.setParent(parent);
            }
        }
        if (root == null) {
            throw new IllegalStateException("The domain tree has no root");
        }

        this.tree = root;
        this.revision = snapshot.getRevision();
        this.newHostCount = snapshot.getNewHostCount();
    }

    /**
     * @return the root of the tree
     */
    public Domain getTree() {
        return tree;
    }

    /**
     * @return the revision of the tree that was read
     */
    public long getRevision() {
        return revision;
    }

    /**
     * @return the number of new hosts (not placed in the tree) when the tree was read
     */
    public int getNewHostCount() {
        return newHostCount;
    }
}
