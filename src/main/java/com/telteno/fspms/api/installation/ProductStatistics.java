package com.telteno.fspms.api.installation;

import java.util.Map;

/**
 * Counts of the products installed on hosts (remote service).
 */
public interface ProductStatistics {

    /**
     * Returns, for each product installed on hosts of the given domains, the number of hosts per
     * installed version.
     *
     * @param directHostsOnly true to count only the hosts directly in the given domains, false to
     *        count also the hosts in their subdomains
     */
    Map<Product, Map<VersionDefinition, Integer>> getInstalledProducts(boolean directHostsOnly, long[] domainIds);
}
