package com.telteno.fspms.api.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote interface of the management server that keeps the policy domain tree: the domains, the
 * hosts placed in them, and the new hosts (hosts that reported to the server but are not placed in
 * the tree yet). Every change of the tree (of its structure or of a domain's properties or status)
 * makes a new revision, so that a console can ask for the changes since the revision it has.
 * Times are in milliseconds.
 * <p>
 * Domains travel without their links: the tree is handed out as lists of domains under the ids of
 * their parents (the root under the key null), and the console puts it together (DomainTreeReader,
 * DomainTreeChangesReader).
 */
public interface DomainTree {

    /** The OID prefix for getStatusInfo that selects every status value of the host. */
    String FULL_STATUS = "";

    /**
     * @return the whole tree at its present revision
     */
    TreeSnapshot getTree();

    /**
     * @param baseRevision the revision the console has
     * @param maxLastConnectionTime the latest last connection time the console knows of, or null
     *        if it knows of none
     * @return the changes made after baseRevision, and the last connection times later than
     *         maxLastConnectionTime
     * @throws BaseRevisionExpiredException if the changes since baseRevision are no longer known
     */
    TreeChanges getChanges(long baseRevision, Long maxLastConnectionTime) throws BaseRevisionExpiredException;

    /**
     * @return the new hosts (not placed in the tree), with their data
     */
    List<Host> getNewHosts();

    /**
     * Adds new domains and hosts (with id 0) under the given parents.
     *
     * @param parentIdToNewDomains parent id to the domains to add under it
     * @return parent id to the ids given to the added domains, in the same order
     * @throws DuplicateHostIdentityException if a host's identity is taken; nothing is added then
     */
    Map<Long, long[]> add(Map<Long, List<Domain>> parentIdToNewDomains) throws DuplicateHostIdentityException;

    /**
     * Stores the properties (name, comment, identity) of existing domains and hosts.
     *
     * @throws DuplicateHostIdentityException if a host's identity is taken; nothing is changed then
     */
    void update(Collection<Domain> domains) throws DuplicateHostIdentityException;

    /**
     * Moves domains and hosts (also new hosts, which are placed in the tree so) under other
     * domains.
     *
     * @param targetIdToDomainIds the id of the target domain to the ids of the domains to move
     *        under it
     */
    void move(Map<Long, long[]> targetIdToDomainIds);

    /**
     * Deletes domains with everything below them, and hosts (also new hosts).
     */
    void delete(long[] domainIds);

    /**
     * @return the policy counter of each domain and host, by id
     */
    Map<Long, String> getPolicyCounters();

    /**
     * @param hostId the id of a host
     * @param oidPrefix the status values wanted: those whose OID is the prefix or starts with the
     *        prefix and a dot; FULL_STATUS for all
     * @return the status values of the host reported most recently, OID to value
     */
    Map<String, String> getStatusInfo(long hostId, String oidPrefix);

    /**
     * @return the time after the last report when a host counts as disconnected
     */
    long getDisconnectedHostTimeout();

    long getDisconnectedHostTimeoutDefault();

    /**
     * Sets the time after the last report when a host counts as disconnected.
     */
    void setDisconnectionAge(long disconnectionAge);

    /**
     * @return the time after which a disconnected host is removed, when autoremoval is on
     */
    long getDisconnectedHostRemovalDelay();

    long getDisconnectedHostRemovalDelayDefault();

    void setRemovalDelay(long removalDelay);

    /**
     * @return true if disconnected hosts are removed after the removal delay
     */
    boolean isAutoremovalEnabled();

    boolean isAutoremovalEnabledDefault();

    void setAutoremovalEnabled(boolean enabled);

    /**
     * The whole domain tree at one revision.
     */
    final class TreeSnapshot implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long revision;
        private final int newHostCount;
        private final LinkedHashMap<Long, List<Domain>> parentIdToDomains;

        /**
         * @param revision the revision of the tree
         * @param newHostCount the number of new hosts
         * @param parentIdToDomains every domain and host under the id of its parent, the root
         *        under null
         */
        public TreeSnapshot(long revision, int newHostCount, Map<Long, List<Domain>> parentIdToDomains) {
            this.revision = revision;
            this.newHostCount = newHostCount;
            this.parentIdToDomains = copy(parentIdToDomains);
        }

        public long getRevision() {
            return revision;
        }

        public int getNewHostCount() {
            return newHostCount;
        }

        public Map<Long, List<Domain>> getParentIdToDomains() {
            return Collections.unmodifiableMap(parentIdToDomains);
        }
    }

    /**
     * The changes of the domain tree from one revision to a later one.
     */
    final class TreeChanges implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long revision;
        private final int newHostCount;
        private final LinkedHashMap<Long, List<Domain>> parentIdToNewAndUpdatedDomains;
        private final ArrayList<Long> deletedDomainIds;
        private final LinkedHashMap<Long, Long> lastConnectionTimeChanges;

        /**
         * @param revision the revision the changes lead to
         * @param newHostCount the number of new hosts
         * @param parentIdToNewAndUpdatedDomains the domains and hosts that were added, changed or
         *        moved, under the id of their (new) parent
         * @param deletedDomainIds the ids of the deleted domains and hosts (and of those that left
         *        the tree)
         * @param lastConnectionTimeChanges host id to its last connection time, for the hosts that
         *        reported later than the console knew
         */
        public TreeChanges(long revision, int newHostCount, Map<Long, List<Domain>> parentIdToNewAndUpdatedDomains,
                Collection<Long> deletedDomainIds, Map<Long, Long> lastConnectionTimeChanges) {
            this.revision = revision;
            this.newHostCount = newHostCount;
            this.parentIdToNewAndUpdatedDomains = copy(parentIdToNewAndUpdatedDomains);
            this.deletedDomainIds = new ArrayList<Long>(deletedDomainIds);
            this.lastConnectionTimeChanges = new LinkedHashMap<Long, Long>(lastConnectionTimeChanges);
        }

        public long getRevision() {
            return revision;
        }

        public int getNewHostCount() {
            return newHostCount;
        }

        public Map<Long, List<Domain>> getParentIdToNewAndUpdatedDomains() {
            return Collections.unmodifiableMap(parentIdToNewAndUpdatedDomains);
        }

        public List<Long> getDeletedDomainIds() {
            return Collections.unmodifiableList(deletedDomainIds);
        }

        public Map<Long, Long> getLastConnectionTimeChanges() {
            return Collections.unmodifiableMap(lastConnectionTimeChanges);
        }
    }

    /**
     * @return a serializable copy of a map of domain lists
     */
    private static LinkedHashMap<Long, List<Domain>> copy(Map<Long, List<Domain>> map) {
        LinkedHashMap<Long, List<Domain>> copy = new LinkedHashMap<Long, List<Domain>>();
        for (Map.Entry<Long, List<Domain>> entry : map.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<Domain>(entry.getValue()));
        }
        return copy;
    }
}
