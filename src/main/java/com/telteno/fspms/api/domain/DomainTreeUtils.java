package com.telteno.fspms.api.domain;

import java.util.Collection;

/**
 * Helpers for collections of domains.
 */
public final class DomainTreeUtils {

    private DomainTreeUtils() {
    }

    /**
     * @return the ids of the domains, in the collection's order
     */
    public static long[] getDomainIdArray(Collection<? extends Domain> domains) {
        long[] ids = new long[domains.size()];
        int i = 0;
        for (Domain domain : domains) {
            ids[i++] = domain.getId();
        }
        return ids;
    }
}
