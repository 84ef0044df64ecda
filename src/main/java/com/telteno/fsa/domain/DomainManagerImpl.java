/*
 * Keeps a client-side snapshot of the domain tree served by DomainTree: the root domain, an
 * id-to-domain map, per-host connection status, the tree revision, the latest last-connection time
 * and the count of new hosts. loadDomainTree must run first, because the lookups and incremental
 * updates read the maps and root it fills. It reads the whole tree and then starts a session
 * thread for connection polling. updateDomainTree afterwards fetches only the changes since the
 * stored revision, applies structural changes to a copy of the tree rather than the live one, and
 * reloads everything when the revision has expired. Loads, updates and status polls run under
 * domainTreeLock and publish through volatile fields, while lookups read those fields without
 * locking. The add, update, remove and move operations call the server and then refresh the
 * snapshot, and listeners are notified outside the lock.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspms.api.domain.BaseRevisionExpiredException;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.DomainTreeChangesReader;
import com.telteno.fspms.api.domain.DomainTreeReader;
import com.telteno.fspms.api.domain.DomainTreeUtils;
import com.telteno.fspms.api.domain.DomainVisitor;
import com.telteno.fspms.api.domain.DomainVisitorChain;
import com.telteno.fspms.api.domain.DuplicateHostIdentityException;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.domain.NewHostsReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteAccessException;

/**
 * Implementation of {@link DomainManager}.
 */
public final class DomainManagerImpl implements DomainManager {

    /**
     * Ten minutes in milliseconds; updateTimeout picks it when the server's disconnected-host
     * timeout is one day or longer.
     */
    public static final long DEFAULT_POLLING_PERIOD = 10 * 60 * 1000;
    /**
     * Five seconds in milliseconds; updateTimeout uses it as the polling period when the
     * disconnected-host timeout is under one day.
     */
    public static final long MINIMUM_DEFAULT_POLLING_PERIOD = 5 * 1000;
    private static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);

    private final Logger logger = LoggerFactory.getLogger( ClassUtils.thisClass() );

    private SessionManagerPrv sessionManager;
    private DomainTree domainTree;
    private PolicyChangeNotifier policyChangeNotifier;

    /**
     * The listener lists are copy-on-write, so the fire methods can iterate while other threads
     * add or remove listeners, without locking and without ConcurrentModificationException.
     */
    private final List<DomainTreeListener> domainTreeListeners =
        new CopyOnWriteArrayList<DomainTreeListener>();
    private final List<HostConnectionStatusListener> hostConnectionStatusListeners =
        new CopyOnWriteArrayList<HostConnectionStatusListener>();
    private final List<NewHostCountListener> newHostCountListeners =
        new CopyOnWriteArrayList<NewHostCountListener>();
    /**
     * synchronizes operations that either load or update domain tree
     */
    private final Object domainTreeLock = new Object();

    /**
     * Null until the first load succeeds; getRootDomain and updateHostConnectionStatus read it
     * without taking the lock.
     */
    private volatile Domain rootDomain = null;
    /** (id[Long] -> domain[Domain]) */
    private volatile Map<Long, Domain> idToDomainMap;
    /**
     * Server revision of the snapshot, sent with each change request; it is only read and written
     * under domainTreeLock, so it is not volatile.
     */
    private long domainTreeRevision;
    /**
     * Volatile because getNewHosts writes it outside the lock while refreshes write it inside.
     */
    private volatile int newHostCount;

    /**
     * Both values are refreshed from the server by updateTimeout. The polling period starts at 0,
     * so the first refresh always counts as a change.
     */
    private final AtomicLong disconnectedHostTimeout = new AtomicLong();
    private final AtomicLong hostConnectionStatusPollingPeriod = new AtomicLong();
    /**
     * Carried from one refresh to the next and handed to the changes reader together with the
     * revision; null before the first load.
     */
    private Long maxLastConnectionTime = null;
    /** (id[Long] -> status[HostConnectionStatus]) */
    private volatile Map<Long, HostConnectionStatus> idToConnectionStatusMap;
    /**
     * A thread that periodically updates host connection status.
     */
    private volatile Thread hostConnectionStatusUpdateThread;

    /**
     * Sets session manager.
     *
     * @param sessionManager The session manager.
     */
    @Inject
    public void setSessionManager(final SessionManagerPrv sessionManager) {

        this.sessionManager = sessionManager;
    }

    /**
     * Sets domain tree.
     *
     * @param domainTree Domain tree.
     */
    @Inject
    public void setDomainTree(final DomainTree domainTree) {

        this.domainTree = domainTree;
    }

    /**
     * Sets policy change source.
     *
     * @param policyChangeSource Policy change source.
     */
    @Inject
    public void setPolicyChangeNotifier(final PolicyChangeNotifier policyChangeSource) {

        this.policyChangeNotifier = policyChangeSource;
    }

    /*
     * com.telteno.fsa.domain.DomainManager methods.
     */

    @Override
    public void addDomainTreeListener(final DomainTreeListener listener) {

        domainTreeListeners.add(listener);
    }

    @Override
    public void removeDomainTreeListener(final DomainTreeListener listener) {

        domainTreeListeners.remove(listener);
    }

    @Override
    public void addHostConnectionStatusListener(final HostConnectionStatusListener listener) {

        hostConnectionStatusListeners.add(listener);
    }

    @Override
    public void removeHostConnectionStatusListener(final HostConnectionStatusListener listener) {

        hostConnectionStatusListeners.remove(listener);
    }

    @Override
    public void addNewHostCountListener(final NewHostCountListener l) {

        newHostCountListeners.add(l);
    }

    @Override
    public void removeNewHostCountListener(final NewHostCountListener l) {

        newHostCountListeners.remove(l);
    }

    @Override
    public Domain getRootDomain() {

        return rootDomain;
    }

    @Override
    public Domain findDomain(final long id) {

        // Reads the snapshot map without the lock and returns null for an unknown id; before the
        // first load the map is still null, so this throws NullPointerException.
        return idToDomainMap.get( LongUtils.asLong(id) );
    }

    @Override
    public void loadDomainTree() throws DomainTreeOperationException {

        try {
            // The lock keeps the full load from interleaving with incremental updates or status
            // polls that read and replace the same fields.
            synchronized (domainTreeLock) {
                loadFullDomainTree();
            }

            // Started only after the tree is loaded, so a remote failure while loading never
            // reaches this call.
            hostConnectionStatusUpdateThread = sessionManager.getSession().startSessionThread(
                new HostConnectionStatusUpdateThread(this)
            );
        }
        catch (final RemoteAccessException e) {
            logger.error("Cannot load domain tree", e);

            throw new DomainTreeOperationException(
                ResourceUtils.getResourceString("cannotLoadDomainTree", new Object[]{e}),
                e,
                ResourceUtils.getDefaultResourceString("cannotLoadDomainTree", new Object[]{e})
            );
        }
    }

    /**
     * Replaces the whole snapshot from a fresh server read; callers must hold domainTreeLock. The
     * timeout is refreshed before the status builder is created, so statuses use the current
     * server timeout. A single walk with the chained visitors fills the id map, the maximum
     * last-connection time and the status map, and the fields are assigned only after the walk
     * finishes.
     */
    private void loadFullDomainTree() {

        final DomainTreeReader reader = new DomainTreeReader(domainTree);
        final Domain newRootDomain = reader.getTree();
        updateTimeout();

        final DomainMapBuilder domainMapBuilder = new DomainMapBuilder();
        final MaxLastConnectionTimeUpdater maxLastConnectionTimeUpdater =
            new MaxLastConnectionTimeUpdater(this.maxLastConnectionTime);
        final ConnectionStatusBuilder connectionStatusBuilder = new ConnectionStatusBuilder(
            System.currentTimeMillis(),
            disconnectedHostTimeout.get()
        );

        newRootDomain.accept(
            new DomainVisitorChain(
                new DomainVisitor[]{domainMapBuilder, maxLastConnectionTimeUpdater, connectionStatusBuilder}
            )
        );

        idToDomainMap = domainMapBuilder.getIdToDomainMap();
        maxLastConnectionTime = maxLastConnectionTimeUpdater.getMaxLastConnectionTime();
        idToConnectionStatusMap = connectionStatusBuilder.getIdToConnectionStatusMap();
        domainTreeRevision = reader.getRevision();
        rootDomain = newRootDomain;
        newHostCount = reader.getNewHostCount();
    }

    @Override
    public void updateDomainTree() {

        try {
            // Read before the update so the count can be compared afterwards and listeners told
            // only when it changed.
            final int previousNewHostCount = newHostCount;

            synchronized (domainTreeLock) {
                try {
                    updateDomainTreeImpl();
                }
                catch (final BaseRevisionExpiredException ex) {
                    loadFullDomainTree();
                }
            }

            // Notifications run after the lock is released, so listener code runs without holding
            // it; the policy notifier is told before the tree listeners, and the new-host count is
            // checked last.
            policyChangeNotifier.firePolicyWillBeChanged();
            fireDomainTreeChanged();
            fireNewHostCountChangedIfNeeded(previousNewHostCount);
        }
        catch (final RemoteAccessException ex) {
            // A remote failure is only logged, and none of the notifications are sent.
            logger.error("Cannot update domain tree", ex);
        }
    }

    /**
     * Applies the changes since domainTreeRevision; callers must hold domainTreeLock. When the
     * structure changed, the current tree is copied and the changes go into the copy, so the tree
     * under the old rootDomain keeps its shape while the new one is built; otherwise the current
     * root is reused. Either way the resulting tree is walked again to rebuild the id map, the
     * maximum time and the statuses.
     */
    private void updateDomainTreeImpl()
        throws BaseRevisionExpiredException {

        final DomainTreeChangesReader reader = new DomainTreeChangesReader(
            domainTree, domainTreeRevision, maxLastConnectionTime
        );

        Domain newRootDomain;

        if ( reader.isDomainTreeUpdated() ) {
            final DomainTreeCopyBuilder domainTreeCopyBuilder = new DomainTreeCopyBuilder();
            rootDomain.accept(domainTreeCopyBuilder);
            applyDomainTreeChanges(reader, domainTreeCopyBuilder.getIdToDomainMap());
            // getNewRootDomain looks the root id up in the map after the changes were applied, so
            // if the root itself was replaced by an updated domain, the replacement is returned.
            newRootDomain = domainTreeCopyBuilder.getNewRootDomain();
        }
        else {
            newRootDomain = rootDomain;
        }

        final DomainMapBuilder domainMapBuilder = new DomainMapBuilder();
        final MaxLastConnectionTimeUpdater maxLastConnectionTimeUpdater =
            new MaxLastConnectionTimeUpdater(this.maxLastConnectionTime);
        final ConnectionStatusBuilder connectionStatusBuilder = new ConnectionStatusBuilder(
            System.currentTimeMillis(),
            disconnectedHostTimeout.get()
        );

        // Unlike the full load, this walk also applies the last-connection-time changes reported
        // by the reader.
        newRootDomain.accept(
            new DomainVisitorChain(
                new DomainVisitor[]{
                    domainMapBuilder,
                    new LastConnectionTimeUpdater( reader.getLastConnectionTimeChanges() ),
                    maxLastConnectionTimeUpdater,
                    connectionStatusBuilder
                }
            )
        );

        idToDomainMap = domainMapBuilder.getIdToDomainMap();
        maxLastConnectionTime = maxLastConnectionTimeUpdater.getMaxLastConnectionTime();
        idToConnectionStatusMap = connectionStatusBuilder.getIdToConnectionStatusMap();
        domainTreeRevision = reader.getRevision();
        rootDomain = newRootDomain;
        newHostCount = reader.getNewHostCount();
    }

    /**
     * Works on the copied map from DomainTreeCopyBuilder, so lookups return the copies. New and
     * updated domains are attached under the copy of their parent, found by id; a null parent id,
     * or one missing from the map, gives a null parent. Deletions run after all inserts: each
     * deleted id is removed from the map and its domain has its parent cleared.
     */
    private void applyDomainTreeChanges(
        final DomainTreeChangesReader reader, final Map<Long, Domain> idToDomainMap
    )
        throws BaseRevisionExpiredException {

        for ( final Map.Entry<Long, List<Domain>> entry :
                  reader.getParentIdToNewAndUpdatedDomains().entrySet() ) {

            final Long parentDomainId = entry.getKey();
            final Domain newParentDomain =
                parentDomainId != null ? idToDomainMap.get(parentDomainId) : null;

            for ( final Domain newOrUpdatedDomain : entry.getValue() ) {
                insertOrUpdateDomain(newParentDomain, newOrUpdatedDomain, idToDomainMap);
            }
        }

        for ( final Long deletedDomainId : reader.getDeletedDomainIds() ) {

            final Domain existingDomain = idToDomainMap.remove(deletedDomainId);

            if ( existingDomain != null ) {
                existingDomain.setParent(null);
            }
        }
    }

    /**
     * Adds or replaces one domain in the copied tree. When the id is already present, the old
     * instance is detached and each of its children is moved onto the incoming domain, so the
     * subtree survives the replacement; for example, if domain 7 with children 8 and 9 arrives
     * updated, 8 and 9 end up under the new 7. The incoming domain is then attached to the given
     * parent and takes over the map entry.
     */
    private void insertOrUpdateDomain(
        final Domain newParentDomain, final Domain newOrUpdatedDomain,
        final Map<Long, Domain> idToDomainMap
    ) {

        final Long domainId = LongUtils.asLong( newOrUpdatedDomain.getId() );
        final Domain existingDomain = idToDomainMap.get(domainId);

        if (existingDomain != null) {
            existingDomain.setParent(null);
            final Domain[] children = existingDomain.getChildren();

            for (final Domain child : children) {
                child.setParent( newOrUpdatedDomain );
            }
        }
        newOrUpdatedDomain.setParent(newParentDomain);
        idToDomainMap.put(domainId, newOrUpdatedDomain);
    }

    @Override
    public void updateHostPolicyCounters() {

        // Holding domainTreeLock means the domains found by id belong to the snapshot that is
        // current while the counters are written.
        synchronized (domainTreeLock) {
            final Map<Long, String> counters = domainTree.getPolicyCounters();

            for ( final Map.Entry<Long, String> entry : counters.entrySet() ) {

                final long domainId = entry.getKey();
                final Domain domain = findDomain(domainId);

                // Ids that the snapshot does not contain are skipped.
                if (domain != null) {
                    domain.setPolicyCounter( entry.getValue() );
                }
            }
        }
    }

    @Override
    public int getNewHostCount() {

        return newHostCount;
    }

    @Override
    public List<Host> getNewHosts() {

        // The list is read from the server outside domainTreeLock and the count is set to its
        // size; listeners hear of it only if the count changed.
        final int previousNewHostCount = newHostCount;
        final List<Host> newHosts = new NewHostsReader(domainTree).getObjects();
        newHostCount = newHosts.size();
        fireNewHostCountChangedIfNeeded(previousNewHostCount);

        return newHosts;
    }

    @Override
    public void updateDomains(final UpdateDomainsOperation operation)
        throws DomainTreeOperationException {

        // Each domain is cloned and the operation's changes go into the clone, not the domain
        // itself; the new state reaches the snapshot only through the refresh that follows. An
        // empty set sends nothing and skips the refresh.
        final Set<Domain> domainsToUpdate = operation.getDomainsToUpdate();
        final int domainsToUpdateCount = domainsToUpdate.size();

        if (domainsToUpdateCount > 0) {
            final Collection<Domain> domainClonesForUpdate = new ArrayList<Domain>(domainsToUpdateCount);

            for ( final Domain domain : operation.getDomainsToUpdate() ) {
                final Domain clone = domain.cloneForUpdate();
                operation.applyChanges(clone);
                domainClonesForUpdate.add(clone);
            }

            try {
                domainTree.update(domainClonesForUpdate);
            }
            catch (final RemoteAccessException e) {
                logger.error("Cannot update domains", e);
                updateDomainTree(); // update domain tree with any partial changes

                throw new DomainTreeOperationException(e);
            }
            catch (final DuplicateHostIdentityException e) {
                logger.error("Cannot update domains", e);
                // A duplicate host identity becomes a message built from a resource key; the
                // finally block still refreshes the snapshot.
                throw new DomainTreeOperationException(
                    ResourceUtils.getResourceString("duplicateHostIdentity"),
                    e,
                    ResourceUtils.getDefaultResourceString("duplicateHostIdentity")
                );
            }
            finally {
                // Runs after success and after either failure, so on a remote failure the tree is
                // refreshed twice, once before the exception is built and once here.
                updateDomainTree();
            }
        }
    }

    @Override
    public int getHostsCount(final List<? extends Domain> domains) {

        int hostsCount = 0;

        for ( final Domain domain : domains ) {
            hostsCount += getHostsCount(domain);
        }

        return hostsCount;
    }

    /**
     * Counts hosts recursively; a Host counts as 1 and its children are not visited. Example: a
     * domain holding two hosts and a subdomain with one host gives 1 + 1 + 1 = 3. Children are
     * visited from last to first, which does not change the sum.
     */
    private int getHostsCount(final Domain domain) {

        if ( domain instanceof Host ) {
            return 1;
        }

        int hostsCount = 0;

        int i = domain.getChildCount();
        while (--i >= 0) {
            hostsCount += getHostsCount( domain.getChildAt(i) );
        }

        return hostsCount;
    }

    @Override
    public List<Domain> addDomains(final AddDomainsOperation operation)
        throws DomainTreeOperationException {

        // Returns without calling the server or refreshing.
        if ( operation.getDomainsToAddCount() == 0 ) {
            return Collections.emptyList();
        }

        try {
            final Map<Long, long[]> parentIdToChildIds = domainTree.add(
                operation.getTargetIdToDomainListMap()
            );
            // The refresh must come before the lookup, because the new ids are looked up in the
            // refreshed map; ids the refresh did not bring in are left out of the result.
            updateDomainTree();

            return collectNewlyAddedDomains(parentIdToChildIds);
        }
        catch (final RemoteAccessException e) {
            logger.error("Cannot add domains", e);
            updateDomainTree();       // update domain tree with any partial changes
            throw new DomainTreeOperationException(e);
        }
        catch (final DuplicateHostIdentityException e) {
            logger.error("Cannot add domains", e);

            throw new DomainTreeOperationException(
                ResourceUtils.getResourceString("duplicateHostIdentity"),
                e,
                ResourceUtils.getDefaultResourceString("duplicateHostIdentity")
            );
        }
    }

    /**
     * Resolves the server's new child ids against the current snapshot; the order follows the
     * map's iteration over its values.
     */
    private List<Domain> collectNewlyAddedDomains(final Map<Long, long[]> parentIdToChildIds) {

        final List<Domain> newDomains = new ArrayList<Domain>();

        for ( final long[] domainIds : parentIdToChildIds.values() ) {
            for ( final long domainId : domainIds ) {

                final Domain newDomain = findDomain(domainId);

                if (newDomain != null) {
                    newDomains.add(newDomain);
                }
            }
        }

        return newDomains;
    }

    @Override
    public void removeDomains(final Collection<? extends Domain> domains) {

        // Null collections, null elements and the root domain are rejected through AssertUtils
        // before any server call is made.
        AssertUtils.checkParamIsNotNull(domains);
        AssertUtils.checkContainsNoNulls(domains);

        for ( final Domain domain : domains ) {
            AssertUtils.checkParam(domain != rootDomain);
        }

        try {
            domainTree.delete( DomainTreeUtils.getDomainIdArray(domains) );
        }
        finally {
            // Runs whether or not the delete succeeded; a RemoteAccessException from the delete
            // still propagates to the caller.
            updateDomainTree();
        }
    }

    @Override
    public void moveDomains(final Map<Long, long[]> targetDomainsToChildren) {

        try {
            domainTree.move(targetDomainsToChildren);
        }
        finally {
            // Policy counters are refreshed first, on the domains of the snapshot as it stands
            // before the structure refresh.
            updateHostPolicyCounters();
            updateDomainTree();
        }
    }

    /**
     * Recomputes connection status at the current time and reports the hosts that differ from the
     * previous map. Under the lock the timeout is refreshed first, then the status builder and the
     * change detector share one walk of the current root; the detector gets both the previous map
     * and the new builder's map. The new map replaces the old one only after the walk, and
     * listeners are notified once the lock is released.
     */
    @Override
    public void updateHostConnectionStatus() {

        try {
            final List<Host> hostsWithChangedStatus;

            synchronized (domainTreeLock) {
                updateTimeout();
                final ConnectionStatusBuilder connectionStatusBuilder = new ConnectionStatusBuilder(
                    System.currentTimeMillis(),
                    disconnectedHostTimeout.get()
                );
                final ChangedConnectionStatusBuilder changedConnectionStatusBuilder =
                    new ChangedConnectionStatusBuilder(
                        idToConnectionStatusMap,
                        connectionStatusBuilder.getIdToConnectionStatusMap()
                    );

                getRootDomain().accept(
                    new DomainVisitorChain(
                        new DomainVisitor[]{connectionStatusBuilder, changedConnectionStatusBuilder}
                    )
                );
                hostsWithChangedStatus = changedConnectionStatusBuilder.getHostsWithChangedStatus();
                idToConnectionStatusMap = connectionStatusBuilder.getIdToConnectionStatusMap();
            }

            fireHostConnectionStatusEvent(hostsWithChangedStatus);
        }
        catch (final RemoteAccessException e) {
            // Any remote failure happens before the map is replaced, so the old status map stays
            // and no event is fired.
            logger.warn("Error while updating host connection status", e);
        }
    }

    /**
     * FALSE means disconnected and null means never connected, as getDisconnectedHosts and
     * getNeverConnectedHosts select hosts by those values. A host missing from the status map has
     * its status computed on the spot from the current time and timeout.
     */
    @Override
    public Boolean isHostConnected(final Host host) {

        final Long hostId = LongUtils.asLong( host.getId() );
        HostConnectionStatus connectedStatus = idToConnectionStatusMap.get(hostId);

        if (connectedStatus == null) {
            connectedStatus = HostConnectionStatus.getHostConnectionStatus(
                host, System.currentTimeMillis(), disconnectedHostTimeout.get()
            );
        }

        return connectedStatus.getConnected();
    }

    /**
     * Updates {@link #disconnectedHostTimeout} and
     * {@link #hostConnectionStatusPollingPeriod} and interrupts the polling thread
     * if <code>hostConnectionStatusPollingPeriod</code> is changed.
     * Should be invoked while holding the {@link #domainTreeLock} lock.
     */
    private void updateTimeout() {

        final long disconnectedHostTimeout = domainTree.getDisconnectedHostTimeout();
        this.disconnectedHostTimeout.set(disconnectedHostTimeout);

        // Example: a timeout of 1 hour is under ONE_DAY and gives 5000 ms; a timeout of 2 days
        // gives 600000 ms.
        final long pollingPeriod = disconnectedHostTimeout < ONE_DAY ?
                                       MINIMUM_DEFAULT_POLLING_PERIOD :
                                       DEFAULT_POLLING_PERIOD;

        if ( hostConnectionStatusPollingPeriod.get() != pollingPeriod ) {
            hostConnectionStatusPollingPeriod.set(pollingPeriod);
            // The thread reference is copied to a local, so the null check and the interrupt see
            // the same value even if the field is written concurrently.
            final Thread updateThread = hostConnectionStatusUpdateThread;

            // Null during the first load, because loadDomainTree starts the thread only after the
            // load.
            if (updateThread != null) {
                updateThread.interrupt();
            }
        }
    }

    @Override
    public long getHostConnectionStatusPollingPeriod() {

        return hostConnectionStatusPollingPeriod.get();
    }

    @Override
    public long getDisconnectedHostTimeout() {

        return disconnectedHostTimeout.get();
    }

    @Override
    public List<Host> getDisconnectedHosts(final Collection<? extends Domain> domains) {

        final List<Host> hosts = new ArrayList<Host>();

        for ( final Domain domain : domains ) {
            getHostsHavingState(domain, hosts, Boolean.FALSE);
        }

        return hosts;
    }

    @Override
    public List<Host> getNeverConnectedHosts(final Collection<? extends Domain> domains) {

        final List<Host> hosts = new ArrayList<Host>();

        for ( final Domain domain : domains ) {
            getHostsHavingState(domain, hosts, null);
        }

        return hosts;
    }

    /**
     * Adds each Host whose isHostConnected value equals connected in depth-first order, using
     * ObjectUtils.equal for the comparison. Unlike getHostsCount, it also descends into a Host's
     * children.
     */
    private void getHostsHavingState(
        final Domain domain, final List<Host> hosts, final Boolean connected
    ) {

        if ( domain instanceof Host ) {
            final Host host = (Host) domain;

            if ( ObjectUtils.equal( isHostConnected(host), connected ) ) {
                hosts.add(host);
            }
        }

        for ( int i = 0; i < domain.getChildCount(); i++ ) {
            getHostsHavingState( domain.getChildAt(i), hosts, connected );
        }
    }

    @Override
    public int getNeverConnectedHostCount(final Collection<? extends Domain> domains) {

        int count = 0;

        for ( final Domain domain : domains ) {
            count += getNeverConnectedHostCount(domain);
        }

        return count;
    }

    /**
     * Counts hosts whose status is null; like getHostsHavingState, it still visits a Host's
     * children.
     */
    private int getNeverConnectedHostCount(final Domain domain) {

        int count = 0;

        if ( ( domain instanceof Host ) && ( isHostConnected( (Host) domain ) == null ) ) {
            count++;
        }

        for ( int i = 0; i < domain.getChildCount(); i++ ) {
            count += getNeverConnectedHostCount( domain.getChildAt(i) );
        }

        return count;
    }

    /**
     * A RuntimeException from one listener is logged, and the remaining listeners are still
     * called.
     */
    private void fireDomainTreeChanged() {

        for ( final DomainTreeListener listener : domainTreeListeners ) {
            try {
                listener.domainTreeChanged();
            }
            catch (final RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    /**
     * One event carries all hosts whose status changed and is fired even when that collection is
     * empty; listener failures are logged and skipped.
     */
    private void fireHostConnectionStatusEvent(final Collection<Host> hosts) {

        final HostConnectionStatusEvent event = new HostConnectionStatusEvent(this, hosts);

        for ( final HostConnectionStatusListener hostConnectionStatusListener :
                  hostConnectionStatusListeners ) {

            try {
                hostConnectionStatusListener.hostConnectionStatusChanged(event);
            }
            catch (final RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    private void fireNewHostCountChangedIfNeeded(final int previousNewHostCount) {

        // Read once, so the comparison and every listener use the same value even if another
        // thread changes the field meanwhile; listeners receive the new count first, then the
        // previous one.
        final int newHostCount = this.newHostCount;

        if (newHostCount != previousNewHostCount) {
            for ( final NewHostCountListener listener : newHostCountListeners ) {
                try {
                    listener.newHostCountChanged(newHostCount, previousNewHostCount);
                }
                catch (final RuntimeException ex) {
                    ErrorLog.log(ex);
                }
            }
        }
    }
}
