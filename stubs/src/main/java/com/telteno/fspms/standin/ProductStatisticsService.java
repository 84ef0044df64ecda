/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.Product;
import com.telteno.fspms.api.installation.ProductStatistics;
import com.telteno.fspms.api.installation.VersionDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts the installed products (ProductStatistics) from the hosts' status: a host has a product
 * installed when it reports the product's version status value (&lt;product OID&gt;.2.1) as a
 * version.
 */
final class ProductStatisticsService implements ProductStatistics {

    /** A product's installed version status value: 1.3.6.1.4.1.&lt;company&gt;.&lt;product&gt;.2.1 */
    private static final Pattern VERSION_OID = Pattern.compile("(1\\.3\\.6\\.1\\.4\\.1\\.\\d+\\.\\d+)\\.2\\.1");

    private final Object lock;
    private final DomainTreeService domainTree;
    private final InstallationPackageStore packageStore;

    ProductStatisticsService(Object lock, DomainTreeService domainTree, InstallationPackageStore packageStore) {
        this.lock = lock;
        this.domainTree = domainTree;
        this.packageStore = packageStore;
    }

    public Map<Product, Map<VersionDefinition, Integer>> getInstalledProducts(boolean directHostsOnly, long[] domainIds) {
        synchronized (lock) {
            Map<Long, Host> hosts = new LinkedHashMap<Long, Host>();
            for (long domainId : domainIds) {
                for (Host host : domainTree.getHosts(domainId, directHostsOnly)) {
                    hosts.put(Long.valueOf(host.getId()), host);
                }
            }
            Map<Product, Map<VersionDefinition, Integer>> products = new LinkedHashMap<Product, Map<VersionDefinition, Integer>>();
            for (Long hostId : hosts.keySet()) {
                for (Map.Entry<String, String> status : domainTree.getStatus(hostId.longValue()).entrySet()) {
                    Matcher matcher = VERSION_OID.matcher(status.getKey());
                    if (matcher.matches() && FscVersion.isValidFscVersion(status.getValue())) {
                        Product product = packageStore.getProduct(matcher.group(1));
                        Map<VersionDefinition, Integer> versions = products.get(product);
                        if (versions == null) {
                            versions = new LinkedHashMap<VersionDefinition, Integer>();
                            products.put(product, versions);
                        }
                        VersionDefinition version = new VersionDefinition(FscVersion.parseFscVersion(status.getValue()));
                        Integer count = versions.get(version);
                        versions.put(version, Integer.valueOf(count != null ? count.intValue() + 1 : 1));
                    }
                }
            }
            return products;
        }
    }
}
