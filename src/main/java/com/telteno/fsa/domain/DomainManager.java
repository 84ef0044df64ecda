/*
 * Contract for managing the domain tree: loading and updating it, listeners for tree, connection
 * status and new-host count changes, host counts, and adding, removing, moving and updating
 * domains. It also covers queries and polling settings for host connection status.
 */
package com.telteno.fsa.domain;

import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DomainManager {

    public static final String METAINFO_IDENTITY = "0";
    
    void addDomainTreeListener(DomainTreeListener domainTreeListener);
    
    void removeDomainTreeListener(DomainTreeListener domainTreeListener); 

    void addHostConnectionStatusListener(HostConnectionStatusListener connStatusListener);

    void removeHostConnectionStatusListener(HostConnectionStatusListener connStatusListener);    

    Domain getRootDomain();
    
    Domain findDomain(long id);
    
    void loadDomainTree() throws DomainTreeOperationException;
    
    void updateDomainTree();
    
    void updateHostPolicyCounters();

    int getNewHostCount();

    List<Host> getNewHosts();

    void addNewHostCountListener(NewHostCountListener listener);

    void removeNewHostCountListener(NewHostCountListener listener);
    
    int getHostsCount(List<? extends Domain> domains);

    /**
     * Takes the per-target grouping built with AddDomainsOperation.domainsToAdd.
     */
    List<Domain> addDomains(AddDomainsOperation addDomains) throws DomainTreeOperationException;
    
    void removeDomains(Collection<? extends Domain> domainsTo);
    
    /**
     * Expects the shape produced by AddDomainsOperation.getTargetIdToDomainIdsMap: target id to
     * the ids of the domains to move under it.
     */
    void moveDomains(Map<Long, long[]> targetIdToDomainIdsMap);
    
    void updateDomains(UpdateDomainsOperation updateDomains) throws DomainTreeOperationException;
    
    List<Host> getDisconnectedHosts(Collection<? extends Domain> domains);

    List<Host> getNeverConnectedHosts(Collection<? extends Domain> domains);    
    
    int getNeverConnectedHostCount(Collection<? extends Domain> domains);
    
    /**
     * The boxed return type lets an implementation answer null as well as true or false.
     */
    Boolean isHostConnected(Host host);
    
    void updateHostConnectionStatus();
        
    long getHostConnectionStatusPollingPeriod();
        
    long getDisconnectedHostTimeout();
    
}
