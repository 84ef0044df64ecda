/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspm.platform.PlatformArchitecture;
import com.telteno.fspm.platform.PlatformType;
import com.telteno.fspms.api.domain.BaseRevisionExpiredException;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.DuplicateHostIdentityException;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.notification.FspmsDataChangeEvent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The policy domain tree (DomainTree): domains and hosts with their data and host status values,
 * the new hosts (known but not placed in the tree), revisions with their change lists, and the
 * disconnection settings. Every change of a domain or host makes a new revision that lists it;
 * the last {@value #KEPT_REVISIONS} revisions are kept for getChanges.
 * <p>
 * The hosts are simulated: an "online" host of the starting data reports every time
 * simulateHostReports runs (its last connection time becomes the present time), an "offline" one
 * keeps its last connection time, and one that never connected has none.
 */
final class DomainTreeService implements DomainTree {

    /** How many revisions getChanges can go back. */
    static final int KEPT_REVISIONS = 1000;

    /** The status value in which a host reports the counter of the policy it uses. */
    static final String REPORTED_POLICY_COUNTER_OID = "1.3.6.1.4.1.2213.11.2.14.5";

    /** The installed version of a product, &lt;product&gt;.2.1; group 1 is the product's OID. */
    private static final Pattern INSTALLED_VERSION_OID = Pattern.compile("(1\\.3\\.6\\.1\\.4\\.1\\.\\d+\\.\\d+)\\.2\\.1");

    /**
     * Told when domains or hosts are deleted, so that the data kept about them goes too.
     */
    interface DeletionListener {
        void domainsDeleted(Set<Long> domainIds);
    }

    private final Object lock;
    private final Notifier notifier;
    private final List<DeletionListener> deletionListeners = new CopyOnWriteArrayList<DeletionListener>();

    /** Every domain and host, the new hosts included, as data without links. */
    private final Map<Long, Domain> domains = new HashMap<Long, Domain>();
    /** The parent of every domain and host in the tree, the root excepted. */
    private final Map<Long, Long> parentIds = new HashMap<Long, Long>();
    private final Set<Long> newHostIds = new LinkedHashSet<Long>();
    /** The status values of each host, OID to value (a table as the JSON text of its rows). */
    private final Map<Long, Map<String, String>> hostStatus = new HashMap<Long, Map<String, String>>();
    private final Set<Long> onlineHostIds = new HashSet<Long>();
    private long rootId;
    private long nextId = 1;

    private long revision = 1;
    /** The ids changed by each kept revision, oldest first. */
    private final LinkedList<Map.Entry<Long, Set<Long>>> changes = new LinkedList<Map.Entry<Long, Set<Long>>>();
    /** The oldest base revision whose changes are known. */
    private long oldestBaseRevision = revision;

    private final long disconnectionAgeDefault;
    private final long removalDelayDefault;
    private final boolean autoremovalDefault;
    private long disconnectionAge;
    private long removalDelay;
    private boolean autoremoval;

    /**
     * @param data domains.json: the tree under "root" and the new hosts under "newHosts"
     * @param settings server.properties: the disconnection settings
     * @param now the time the relative times of the data are taken from
     */
    DomainTreeService(Object lock, Notifier notifier, JsonObject data, Properties settings, long now) {
        this.lock = lock;
        this.notifier = notifier;
        disconnectionAgeDefault = Long.parseLong(settings.getProperty("disconnectedHostTimeout.default"));
        removalDelayDefault = Long.parseLong(settings.getProperty("disconnectedHostRemovalDelay.default"));
        autoremovalDefault = Boolean.parseBoolean(settings.getProperty("autoremovalEnabled.default"));
        disconnectionAge = disconnectionAgeDefault;
        removalDelay = removalDelayDefault;
        autoremoval = autoremovalDefault;

        rootId = loadDomain(data.getAsJsonObject("root"), null, now);
        for (JsonElement host : DataFiles.getArray(data, "newHosts")) {
            newHostIds.add(Long.valueOf(loadHost(host.getAsJsonObject(), null, now)));
        }
    }

    void addDeletionListener(DeletionListener listener) {
        deletionListeners.add(listener);
    }

    // ---- DomainTree

    public TreeSnapshot getTree() {
        synchronized (lock) {
            Map<Long, List<Domain>> parentIdToDomains = new LinkedHashMap<Long, List<Domain>>();
            parentIdToDomains.put(null, Collections.singletonList(copy(rootId)));
            for (Long id : getSubtreeIds(rootId)) {
                List<Domain> children = new ArrayList<Domain>();
                for (Long childId : getChildIds(id)) {
                    children.add(copy(childId));
                }
                if (!children.isEmpty()) {
                    parentIdToDomains.put(id, children);
                }
            }
            return new TreeSnapshot(revision, newHostIds.size(), parentIdToDomains);
        }
    }

    public TreeChanges getChanges(long baseRevision, Long maxLastConnectionTime) throws BaseRevisionExpiredException {
        synchronized (lock) {
            if (baseRevision < oldestBaseRevision || baseRevision > revision) {
                throw new BaseRevisionExpiredException("The changes since revision " + baseRevision
                    + " are not known; the present revision is " + revision);
            }
            Set<Long> changedIds = new LinkedHashSet<Long>();
            for (Map.Entry<Long, Set<Long>> change : changes) {
                if (change.getKey().longValue() > baseRevision) {
                    changedIds.addAll(change.getValue());
                }
            }
            Map<Long, List<Domain>> parentIdToDomains = new LinkedHashMap<Long, List<Domain>>();
            List<Long> deletedIds = new ArrayList<Long>();
            for (Long id : changedIds) {
                if (isInTree(id.longValue())) {
                    Long parentId = parentIds.get(id);
                    List<Domain> list = parentIdToDomains.get(parentId);
                    if (list == null) {
                        list = new ArrayList<Domain>();
                        parentIdToDomains.put(parentId, list);
                    }
                    list.add(copy(id));
                } else {
                    deletedIds.add(id);
                }
            }
            Map<Long, Long> lastConnectionTimes = new LinkedHashMap<Long, Long>();
            for (Long id : getSubtreeIds(rootId)) {
                Long time = domains.get(id).getLastConnectionTime();
                if (time != null && (maxLastConnectionTime == null || time.longValue() > maxLastConnectionTime.longValue())) {
                    lastConnectionTimes.put(id, time);
                }
            }
            return new TreeChanges(revision, newHostIds.size(), parentIdToDomains, deletedIds, lastConnectionTimes);
        }
    }

    public List<Host> getNewHosts() {
        synchronized (lock) {
            List<Host> hosts = new ArrayList<Host>();
            for (Long id : newHostIds) {
                hosts.add((Host) copy(id));
            }
            return hosts;
        }
    }

    public Map<Long, long[]> add(Map<Long, List<Domain>> parentIdToNewDomains) throws DuplicateHostIdentityException {
        Map<Long, long[]> result = new LinkedHashMap<Long, long[]>();
        synchronized (lock) {
            Set<String> identities = new HashSet<String>();
            for (Map.Entry<Long, List<Domain>> entry : parentIdToNewDomains.entrySet()) {
                if (entry.getKey() == null || !(getDomainInTree(entry.getKey().longValue()) instanceof CompositeDomain)) {
                    throw new IllegalArgumentException("No policy domain " + entry.getKey() + " to add to");
                }
                for (Domain domain : entry.getValue()) {
                    if (domain instanceof Host) {
                        String identity = checkIdentity((Host) domain, 0);
                        if (!identities.add(identity.toLowerCase())) {
                            throw new DuplicateHostIdentityException("The identity " + identity + " is given twice");
                        }
                    }
                }
            }
            Set<Long> changed = new LinkedHashSet<Long>();
            for (Map.Entry<Long, List<Domain>> entry : parentIdToNewDomains.entrySet()) {
                long[] ids = new long[entry.getValue().size()];
                for (int i = 0; i < ids.length; i++) {
                    Domain domain = entry.getValue().get(i).cloneForUpdate();
                    ids[i] = store(domain, entry.getKey());
                    changed.add(Long.valueOf(ids[i]));
                }
                result.put(entry.getKey(), ids);
            }
            newRevision(changed);
        }
        notifier.publish(FspmsDataChangeEvent.DOMAIN_TREE_UPDATED);
        return result;
    }

    public void update(Collection<Domain> updatedDomains) throws DuplicateHostIdentityException {
        synchronized (lock) {
            for (Domain domain : updatedDomains) {
                Domain stored = domains.get(Long.valueOf(domain.getId()));
                if (stored == null || stored.getClass() != domain.getClass()) {
                    throw new IllegalArgumentException("No " + domain.getClass().getSimpleName() + " " + domain.getId());
                }
                if (domain instanceof Host) {
                    checkIdentity((Host) domain, domain.getId());
                }
            }
            Set<Long> changed = new LinkedHashSet<Long>();
            for (Domain domain : updatedDomains) {
                Domain stored = domains.get(Long.valueOf(domain.getId()));
                stored.setName(domain.getName());
                stored.setComment(domain.getComment());
                if (domain instanceof Host) {
                    ((Host) stored).setHostIdentity(((Host) domain).getHostIdentity().trim());
                }
                changed.add(Long.valueOf(domain.getId()));
            }
            newRevision(changed);
        }
        notifier.publish(FspmsDataChangeEvent.DOMAIN_TREE_UPDATED);
    }

    public void move(Map<Long, long[]> targetIdToDomainIds) {
        synchronized (lock) {
            for (Map.Entry<Long, long[]> entry : targetIdToDomainIds.entrySet()) {
                long targetId = entry.getKey().longValue();
                if (!(getDomainInTree(targetId) instanceof CompositeDomain)) {
                    throw new IllegalArgumentException("No policy domain " + targetId + " to move to");
                }
                for (long id : entry.getValue()) {
                    if (id == rootId || !domains.containsKey(Long.valueOf(id))) {
                        throw new IllegalArgumentException("Domain " + id + " cannot be moved");
                    }
                    if (getPathToRoot(targetId).contains(Long.valueOf(id))) {
                        throw new IllegalArgumentException("Domain " + id + " cannot be moved below itself");
                    }
                }
            }
            Set<Long> changed = new LinkedHashSet<Long>();
            for (Map.Entry<Long, long[]> entry : targetIdToDomainIds.entrySet()) {
                for (long id : entry.getValue()) {
                    newHostIds.remove(Long.valueOf(id));
                    parentIds.put(Long.valueOf(id), entry.getKey());
                    changed.add(Long.valueOf(id));
                }
            }
            newRevision(changed);
        }
        notifier.publish(FspmsDataChangeEvent.DOMAINS_MOVED);
    }

    public void delete(long[] domainIds) {
        Set<Long> deleted = new LinkedHashSet<Long>();
        synchronized (lock) {
            for (long id : domainIds) {
                if (id == rootId) {
                    throw new IllegalArgumentException("The root domain cannot be deleted");
                }
            }
            for (long id : domainIds) {
                Long key = Long.valueOf(id);
                if (newHostIds.remove(key)) {
                    deleted.add(key);
                } else if (isInTree(id)) {
                    deleted.addAll(getSubtreeIds(id));
                }
            }
            for (Long id : deleted) {
                domains.remove(id);
                parentIds.remove(id);
                hostStatus.remove(id);
                onlineHostIds.remove(id);
            }
            newRevision(deleted);
        }
        for (DeletionListener listener : deletionListeners) {
            listener.domainsDeleted(deleted);
        }
        notifier.publish(FspmsDataChangeEvent.DOMAIN_TREE_UPDATED);
    }

    public Map<Long, String> getPolicyCounters() {
        synchronized (lock) {
            Map<Long, String> counters = new HashMap<Long, String>();
            for (Long id : getSubtreeIds(rootId)) {
                counters.put(id, domains.get(id).getPolicyCounter());
            }
            return counters;
        }
    }

    public Map<String, String> getStatusInfo(long hostId, String oidPrefix) {
        synchronized (lock) {
            if (!(domains.get(Long.valueOf(hostId)) instanceof Host)) {
                throw new IllegalArgumentException("No host " + hostId);
            }
            Map<String, String> status = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> entry : getReportedStatus(Long.valueOf(hostId)).entrySet()) {
                String oid = entry.getKey();
                if (oidPrefix == null || oidPrefix.length() == 0 || oid.equals(oidPrefix) || oid.startsWith(oidPrefix + ".")) {
                    status.put(oid, entry.getValue());
                }
            }
            return status;
        }
    }

    public long getDisconnectedHostTimeout() {
        synchronized (lock) {
            return disconnectionAge;
        }
    }

    public long getDisconnectedHostTimeoutDefault() {
        return disconnectionAgeDefault;
    }

    public void setDisconnectionAge(long disconnectionAge) {
        if (disconnectionAge <= 0) {
            throw new IllegalArgumentException("The disconnection age must be positive: " + disconnectionAge);
        }
        synchronized (lock) {
            this.disconnectionAge = disconnectionAge;
        }
    }

    public long getDisconnectedHostRemovalDelay() {
        synchronized (lock) {
            return removalDelay;
        }
    }

    public long getDisconnectedHostRemovalDelayDefault() {
        return removalDelayDefault;
    }

    public void setRemovalDelay(long removalDelay) {
        if (removalDelay < 0) {
            throw new IllegalArgumentException("The removal delay must not be negative: " + removalDelay);
        }
        synchronized (lock) {
            this.removalDelay = removalDelay;
        }
    }

    public boolean isAutoremovalEnabled() {
        synchronized (lock) {
            return autoremoval;
        }
    }

    public boolean isAutoremovalEnabledDefault() {
        return autoremovalDefault;
    }

    public void setAutoremovalEnabled(boolean enabled) {
        synchronized (lock) {
            autoremoval = enabled;
        }
    }

    // ---- for the other parts of the stand-in (callers hold the lock or take it here)

    long getRootId() {
        return rootId;
    }

    /**
     * @return true if the domain or host is in the tree (not deleted, not a new host)
     */
    boolean isInTree(long id) {
        synchronized (lock) {
            return id == rootId || parentIds.containsKey(Long.valueOf(id));
        }
    }

    /**
     * @return the domain or host in the tree (data without links, not to be changed), or null
     */
    Domain getDomainInTree(long id) {
        synchronized (lock) {
            return isInTree(id) ? domains.get(Long.valueOf(id)) : null;
        }
    }

    /**
     * @return the ids from the root down to the domain, root first; empty if it is not in the tree
     */
    List<Long> getPathToRoot(long id) {
        synchronized (lock) {
            LinkedList<Long> path = new LinkedList<Long>();
            if (!isInTree(id)) {
                return path;
            }
            for (Long d = Long.valueOf(id); d != null; d = parentIds.get(d)) {
                path.addFirst(d);
            }
            return path;
        }
    }

    /**
     * @return the domain and every domain and host below it, parents first; empty if it is not
     *         in the tree
     */
    List<Long> getSubtreeIds(long id) {
        synchronized (lock) {
            List<Long> ids = new ArrayList<Long>();
            if (isInTree(id)) {
                ids.add(Long.valueOf(id));
                for (int i = 0; i < ids.size(); i++) {
                    ids.addAll(getChildIds(ids.get(i)));
                }
            }
            return ids;
        }
    }

    /**
     * @return the hosts in the tree in or below the domain (data, not to be changed)
     */
    List<Host> getHostsBelow(long id) {
        synchronized (lock) {
            List<Host> hosts = new ArrayList<Host>();
            for (Long d : getSubtreeIds(id)) {
                if (domains.get(d) instanceof Host) {
                    hosts.add((Host) domains.get(d));
                }
            }
            return hosts;
        }
    }

    /**
     * @param directHostsOnly true for the hosts directly in the domain, false for all below it
     * @return the hosts (data, not to be changed)
     */
    List<Host> getHosts(long id, boolean directHostsOnly) {
        synchronized (lock) {
            if (!directHostsOnly) {
                return getHostsBelow(id);
            }
            List<Host> hosts = new ArrayList<Host>();
            Domain domain = getDomainInTree(id);
            if (domain instanceof Host) {
                hosts.add((Host) domain);
            } else if (domain != null) {
                for (Long child : getChildIds(Long.valueOf(id))) {
                    if (domains.get(child) instanceof Host) {
                        hosts.add((Host) domains.get(child));
                    }
                }
            }
            return hosts;
        }
    }

    /**
     * @return the id of the host in the tree or among the new hosts with the identity, or null
     */
    Long findHostId(String identity) {
        synchronized (lock) {
            for (Domain domain : domains.values()) {
                if (domain instanceof Host && identity.equalsIgnoreCase(((Host) domain).getHostIdentity())) {
                    return Long.valueOf(domain.getId());
                }
            }
            return null;
        }
    }

    /**
     * @param path the names of the domains from below the root down to the domain, separated by
     *        '/'; empty or null for the root
     * @return the id of the policy domain (not host) with that path, or null
     */
    Long findDomainId(String path) {
        synchronized (lock) {
            Long id = Long.valueOf(rootId);
            if (path == null || path.trim().length() == 0) {
                return id;
            }
            for (String name : path.split("/")) {
                Long found = null;
                for (Long child : getChildIds(id)) {
                    Domain domain = domains.get(child);
                    if (domain instanceof CompositeDomain && name.trim().equals(domain.getName())) {
                        found = child;
                    }
                }
                if (found == null) {
                    return null;
                }
                id = found;
            }
            return id;
        }
    }

    /**
     * @return true if the host is one that the stand-in lets report regularly
     */
    boolean isOnline(long hostId) {
        synchronized (lock) {
            return onlineHostIds.contains(Long.valueOf(hostId));
        }
    }

    /**
     * @return true if the host reported within the disconnection age
     */
    boolean isConnected(Host host, long now) {
        synchronized (lock) {
            Long time = host.getLastConnectionTime();
            return time != null && time.longValue() > now - disconnectionAge;
        }
    }

    /**
     * Sets the policy counters of domains and hosts (a new revision lists them).
     */
    void setPolicyCounters(Map<Long, String> counters) {
        synchronized (lock) {
            for (Map.Entry<Long, String> entry : counters.entrySet()) {
                domains.get(entry.getKey()).setPolicyCounter(entry.getValue());
            }
            newRevision(counters.keySet());
        }
    }

    /**
     * @return the status values of the host, OID to value; the live map (empty for a domain)
     */
    Map<String, String> getStatus(long hostId) {
        synchronized (lock) {
            Map<String, String> status = hostStatus.get(Long.valueOf(hostId));
            return status != null ? status : new HashMap<String, String>();
        }
    }

    /**
     * Sets (null: removes) status values of hosts, as if they had reported them; a new revision
     * lists the hosts.
     *
     * @param changes host id to OID to value
     */
    void setStatusValues(Map<Long, Map<String, String>> changes) {
        synchronized (lock) {
            for (Map.Entry<Long, Map<String, String>> change : changes.entrySet()) {
                Map<String, String> status = hostStatus.get(change.getKey());
                for (Map.Entry<String, String> value : change.getValue().entrySet()) {
                    if (value.getValue() == null) {
                        status.remove(value.getKey());
                    } else {
                        status.put(value.getKey(), value.getValue());
                    }
                }
            }
            newRevision(changes.keySet());
        }
    }

    /**
     * The online hosts report: their last connection time becomes the given time, and they take
     * the policy they were given (they report its counter). Disconnected hosts whose removal time
     * has come are removed when autoremoval is on (which announces itself).
     *
     * @return true if host status changed
     */
    boolean simulateHostReports(long now) {
        Set<Long> changed = new LinkedHashSet<Long>();
        long[] removed;
        synchronized (lock) {
            for (Long id : onlineHostIds) {
                Host host = (Host) domains.get(id);
                host.setLastConnectionTime(Long.valueOf(now));
                String counter = host.getPolicyCounter();
                if (counter != null && !counter.equals(hostStatus.get(id).get(REPORTED_POLICY_COUNTER_OID))) {
                    hostStatus.get(id).put(REPORTED_POLICY_COUNTER_OID, counter);
                    changed.add(id);
                }
            }
            newRevision(changed);
            List<Long> expired = new ArrayList<Long>();
            if (autoremoval) {
                for (Host host : getHostsBelow(rootId)) {
                    Long time = host.getLastConnectionTime();
                    if (time != null && time.longValue() < now - disconnectionAge - removalDelay) {
                        expired.add(Long.valueOf(host.getId()));
                    }
                }
            }
            removed = new long[expired.size()];
            for (int i = 0; i < removed.length; i++) {
                removed[i] = expired.get(i).longValue();
            }
        }
        if (removed.length > 0) {
            delete(removed);
        }
        return !changed.isEmpty();
    }

    /**
     * Records a new revision that lists the changed domains (none: no new revision).
     */
    private void newRevision(Collection<Long> changedIds) {
        if (changedIds.isEmpty()) {
            return;
        }
        revision++;
        changes.add(new AbstractMap.SimpleEntry<Long, Set<Long>>(Long.valueOf(revision),
                new HashSet<Long>(changedIds)));
        while (changes.size() > KEPT_REVISIONS) {
            oldestBaseRevision = changes.removeFirst().getKey().longValue();
        }
    }

    private List<Long> getChildIds(Long parentId) {
        List<Long> children = new ArrayList<Long>();
        for (Map.Entry<Long, Long> entry : parentIds.entrySet()) {
            if (entry.getValue().equals(parentId)) {
                children.add(entry.getKey());
            }
        }
        Collections.sort(children);
        return children;
    }

    /**
     * @return a copy of the domain's data with its status values, without links
     */
    private Domain copy(Long id) {
        Domain copy = domains.get(id).cloneForUpdate();
        if (copy instanceof Host) {
            for (Map.Entry<String, String> entry : getReportedStatus(id).entrySet()) {
                ((Host) copy).setStatusInfo(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    /**
     * @return the status values of the host as it reports them: the stored ones, and each
     *         installed product (one with an installed version, &lt;product&gt;.2.1) under the
     *         product's own OID, with that version
     */
    private Map<String, String> getReportedStatus(Long hostId) {
        Map<String, String> status = new LinkedHashMap<String, String>(hostStatus.get(hostId));
        for (Map.Entry<String, String> entry : hostStatus.get(hostId).entrySet()) {
            Matcher installedVersion = INSTALLED_VERSION_OID.matcher(entry.getKey());
            if (installedVersion.matches() && !status.containsKey(installedVersion.group(1))) {
                status.put(installedVersion.group(1), entry.getValue());
            }
        }
        return status;
    }

    /**
     * Checks that a host has an identity that no other host has.
     *
     * @param ownId the id of the host itself, 0 for a new one
     * @return the trimmed identity
     */
    private String checkIdentity(Host host, long ownId) throws DuplicateHostIdentityException {
        String identity = host.getHostIdentity() != null ? host.getHostIdentity().trim() : "";
        if (identity.length() == 0) {
            throw new IllegalArgumentException("A host needs an identity");
        }
        Long other = findHostId(identity);
        if (other != null && other.longValue() != ownId) {
            throw new DuplicateHostIdentityException("Another host has the identity " + identity);
        }
        return identity;
    }

    /**
     * Gives the domain an id and keeps it under the parent (null: the root, or a new host when
     * the domain is a host).
     */
    private long store(Domain domain, Long parentId) {
        long id = nextId++;
        domain.setId(id);
        if (domain instanceof Host) {
            ((Host) domain).setHostIdentity(((Host) domain).getHostIdentity().trim());
        }
        domains.put(Long.valueOf(id), domain);
        if (domain instanceof Host) {
            hostStatus.put(Long.valueOf(id), new LinkedHashMap<String, String>());
        }
        if (parentId != null) {
            parentIds.put(Long.valueOf(id), parentId);
        }
        return id;
    }

    private long loadDomain(JsonObject json, Long parentId, long now) {
        CompositeDomain domain = new CompositeDomain(DataFiles.getString(json, "name"), DataFiles.getString(json, "comment"));
        domain.setPolicyCounter(DataFiles.getString(json, "policyCounter"));
        long id = store(domain, parentId);
        for (JsonElement child : DataFiles.getArray(json, "domains")) {
            loadDomain(child.getAsJsonObject(), Long.valueOf(id), now);
        }
        for (JsonElement host : DataFiles.getArray(json, "hosts")) {
            loadHost(host.getAsJsonObject(), Long.valueOf(id), now);
        }
        return id;
    }

    private long loadHost(JsonObject json, Long parentId, long now) {
        Host host = new Host();
        host.setHostIdentity(DataFiles.getString(json, "identity"));
        host.setUid(DataFiles.getString(json, "uid"));
        host.setName(DataFiles.getString(json, "name"));
        host.setComment(DataFiles.getString(json, "comment"));
        host.setWinsName(DataFiles.getString(json, "wins"));
        host.setDnsNameList(DataFiles.getString(json, "dns"));
        host.setIpAddressList(DataFiles.getString(json, "ip"));
        String platformId = DataFiles.getString(json, "platformId");
        host.setPlatformId(Integer.valueOf(platformId != null ? platformId : "0"));
        host.setPlatformVersion(DataFiles.getString(json, "platformVersion"));
        String type = DataFiles.getString(json, "platformType");
        host.setPlatformType(type != null ? PlatformType.valueOf(type) : null);
        String architecture = DataFiles.getString(json, "platformArchitecture");
        host.setPlatformArchitecture(architecture != null ? PlatformArchitecture.valueOf(architecture) : null);
        host.setPolicyCounter(DataFiles.getString(json, "policyCounter"));
        host.setLastConnectionTime(DataFiles.getTime(json, "lastConnection", now));
        host.setFullStatus(DataFiles.getBoolean(json, "fullStatus", true));
        JsonObject custom = json.getAsJsonObject("customProperties");
        if (custom != null) {
            for (Map.Entry<String, JsonElement> entry : custom.entrySet()) {
                host.getCustomProperties().put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        long id = store(host, parentId);
        JsonObject status = json.getAsJsonObject("status");
        if (status != null) {
            for (Map.Entry<String, JsonElement> entry : status.entrySet()) {
                JsonElement value = entry.getValue();
                // A table is a JSON array of rows; it is kept as its JSON text.
                hostStatus.get(Long.valueOf(id)).put(entry.getKey(),
                        DataFiles.expand(value.isJsonPrimitive() ? value.getAsString() : value.toString(), now));
            }
        }
        if (DataFiles.getBoolean(json, "online", false)) {
            onlineHostIds.add(Long.valueOf(id));
        }
        return id;
    }
}
