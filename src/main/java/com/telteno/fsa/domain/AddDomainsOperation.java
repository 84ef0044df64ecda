/*
 * Gathers, for each target domain, the domains to be added under it. Repeated calls for an equal
 * target append to the same list. The grouping can be read as the internal map keyed by Domain, as
 * a new map from target id to the list, or as a new map from target id to an array of domain ids.
 * It can also be read as a flattened live collection over all lists. The maps are HashMaps, so
 * target order is unspecified and grouping relies on Domain's equals and hashCode.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fspms.api.domain.Domain;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class AddDomainsOperation {
    
    public AddDomainsOperation() {
    }
    
    /**
     * The first call for a target stores a list built from the collection; later calls append.
     * Duplicates are kept.
     */
    public void domainsToAdd(Domain target, Collection<? extends Domain> domainsToAdd) {
        AssertUtils.checkParamIsNotNull(target);
        AssertUtils.checkParamIsNotNull(domainsToAdd);

        List<Domain> children = targetsToDomains.get(target);
        if (children == null) {
            children = FCollections.modifiableListCopy(domainsToAdd);
            targetsToDomains.put(target, children);
        } else {
            children.addAll(domainsToAdd);
        }
    }
        
    /**
     * Sums every list afresh on each call, duplicates included.
     */
    public int getDomainsToAddCount() {
        return getDomainsToAdd().size();
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter this operation.
     */
    public Map<Domain, List<Domain>> getTargetToDomainListMap() {
        return targetsToDomains;
    }

    /**
     * The lists are shared with the internal map. Two targets with the same id collapse into one
     * entry, and the one iterated last wins.
     */
    public Map<Long, List<Domain>> getTargetIdToDomainListMap() {
        Map<Long, List<Domain>> targetIdToDomainListMap = new HashMap<Long, List<Domain>>();
        for (Map.Entry<Domain, List<Domain>> entry : targetsToDomains.entrySet()) {
            targetIdToDomainListMap.put(LongUtils.asLong(entry.getKey().getId()), entry.getValue());
        }
        return targetIdToDomainListMap;
    }

    /**
     * Domain ids keep list order. For example, target 5 with domains 7 and 9 maps to 5 -> [7, 9].
     */
    public Map<Long, long[]> getTargetIdToDomainIdsMap() {
        Map<Long, long[]> targetIdToDomainListMap = new HashMap<Long, long[]>();
        for (Map.Entry<Domain, List<Domain>> entry : targetsToDomains.entrySet()) {
            List<Domain> domains = entry.getValue();
            int domainCount = domains.size();
            long[] domainIds = new long[domainCount];
            for (int i = 0; i < domainCount; i++) {
                domainIds[i] = domains.get(i).getId();
            }            
            targetIdToDomainListMap.put(LongUtils.asLong(entry.getKey().getId()), domainIds);
        }
        return targetIdToDomainListMap;
    }    
    
    /**
     * A live view rather than a snapshot: size and iteration read the map at the moment they are
     * used.
     */
    public Collection<Domain> getDomainsToAdd() {
        return new AbstractCollection<Domain>() {            
            public int size() {
                int size = 0;
                for (Iterator<List<Domain>> valueIterator = targetsToDomains.values().iterator();
                     valueIterator.hasNext();) {
                    Collection<Domain> domainsToAdd = valueIterator.next();
                    size += domainsToAdd.size();
                }
                return size;
            }
            
            public Iterator<Domain> iterator() {
                return new Iterator<Domain>() {
                    
                    public boolean hasNext() {
                        // Skips empty lists by moving on to the next target's iterator. For lists
                        // [] and [a], the first hasNext passes the empty list and returns true for
                        // a.
                        while (domainsToAdd == null || !domainsToAdd.hasNext()) {
                            if (!targets.hasNext()) {
                                return false;
                            }
                            domainsToAdd = targets.next().iterator();
                        }
                        return true;
                    }

                    public Domain next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return domainsToAdd.next();
                    }
                    
                    // The view is read-only, so removal always throws.
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                    
                    private final Iterator<List<Domain>> targets = targetsToDomains.values().iterator();
                    private Iterator<Domain> domainsToAdd = null;
               };
            }
         };
    }
        
    public String toString() {
        return getClass().getSimpleName() + " [targetsToDomains=" + targetsToDomains + ']';
    }
        
    /**
     * Only an initial capacity hint; the map grows past it as needed.
     */
    private static final int APPROX_PARENT_COUNT = 100;
    
    private final Map<Domain, List<Domain>> targetsToDomains = new HashMap<Domain, List<Domain>>(APPROX_PARENT_COUNT);
}
