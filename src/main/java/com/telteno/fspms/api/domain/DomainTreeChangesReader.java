package com.telteno.fspms.api.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads from the server (DomainTree.getChanges) the changes of the domain tree since a revision
 * the console has. The changes are read when the reader is made.
 */
public class DomainTreeChangesReader {

    private final DomainTree.TreeChanges changes;
    private final Map<Long, List<Domain>> parentIdToNewAndUpdatedDomains;

    /**
     * @param baseRevision the revision of the tree the console has
     * @param maxLastConnectionTime the latest last connection time the console knows of, or null
     * @throws BaseRevisionExpiredException if the server no longer knows the changes since
     *         baseRevision; the whole tree must be read then
     */
    public DomainTreeChangesReader(DomainTree domainTree, long baseRevision, Long maxLastConnectionTime)
            throws BaseRevisionExpiredException {
        this.changes = domainTree.getChanges(baseRevision, maxLastConnectionTime);
        this.parentIdToNewAndUpdatedDomains = parentsFirst(changes.getParentIdToNewAndUpdatedDomains());
    }

    /**
     * @return true if domains or hosts were added, changed, moved or deleted
     */
    public boolean isDomainTreeUpdated() {
        return !parentIdToNewAndUpdatedDomains.isEmpty() || !changes.getDeletedDomainIds().isEmpty();
    }

    /**
     * @return the id of the (new) parent to the domains and hosts that were added, changed or
     *         moved (without children); an entry whose key is the id of a domain listed here comes
     *         after the entry that lists that domain
     */
    public Map<Long, List<Domain>> getParentIdToNewAndUpdatedDomains() {
        return parentIdToNewAndUpdatedDomains;
    }

    /**
     * @return the ids of the domains and hosts that were deleted or left the tree
     */
    public Collection<Long> getDeletedDomainIds() {
        return changes.getDeletedDomainIds();
    }

    /**
     * @return host id to its new last connection time
     */
    public Map<Long, Long> getLastConnectionTimeChanges() {
        return changes.getLastConnectionTimeChanges();
    }

    /**
     * @return the revision the changes lead to
     */
    public long getRevision() {
        return changes.getRevision();
    }

    /**
     * @return the number of new hosts (not placed in the tree)
     */
    public int getNewHostCount() {
        return changes.getNewHostCount();
    }

    /**
     * Orders the entries so that the entry listing a domain comes before the entry whose key is
     * that domain's id, since the parents are looked up as the entries are applied.
     */
    private static Map<Long, List<Domain>> parentsFirst(Map<Long, List<Domain>> map) {
        Set<Long> listedIds = new HashSet<Long>();
        for (List<Domain> domains : map.values()) {
            for (Domain domain : domains) {
                listedIds.add(Long.valueOf(domain.getId()));
            }
        }
        Map<Long, List<Domain>> ordered = new LinkedHashMap<Long, List<Domain>>();
        Set<Long> placedIds = new HashSet<Long>();
        List<Map.Entry<Long, List<Domain>>> pending = new ArrayList<Map.Entry<Long, List<Domain>>>(map.entrySet());
        while (!pending.isEmpty()) {
            boolean progress = false;
            for (int i = 0; i < pending.size(); i++) {
                Map.Entry<Long, List<Domain>> entry = pending.get(i);
                Long parentId = entry.getKey();
                if (parentId == null || !listedIds.contains(parentId) || placedIds.contains(parentId)) {
                    ordered.put(parentId, new ArrayList<Domain>(entry.getValue()));
                    for (Domain domain : entry.getValue()) {
                        placedIds.add(Long.valueOf(domain.getId()));
                    }
                    pending.remove(i--);
                    progress = true;
                }
            }
            if (!progress) {
                // A cycle cannot be ordered; the rest is kept in the server's order.
                for (Map.Entry<Long, List<Domain>> entry : pending) {
                    ordered.put(entry.getKey(), new ArrayList<Domain>(entry.getValue()));
                }
                break;
            }
        }
        return ordered;
    }
}
