package com.telteno.fspm.policy;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The policy of one domain as the server hands it out (Policies.getDomainPolicies): the settings
 * that each domain on the path from the root down to this domain sets itself, root first, and
 * whether the domain's policy has been distributed since it last changed. EffectivePolicies
 * works out from it the values in force at the domain.
 */
public final class DomainPolicies implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long domainId;
    private final boolean distributed;
    private final List<DomainSettings> path;

    /**
     * @param domainId the domain these policies are for
     * @param distributed false if the domain's policy has changes that are not distributed yet
     * @param path the settings of each domain from the root down to this domain (the last one),
     *        root first; empty when nothing is known about the domain
     */
    public DomainPolicies(long domainId, boolean distributed, List<DomainSettings> path) {
        this.domainId = domainId;
        this.distributed = distributed;
        this.path = Collections.unmodifiableList(new ArrayList<DomainSettings>(path));
    }

    public long getDomainId() {
        return domainId;
    }

    /**
     * @return true if the domain's policy has no changes waiting for distribution
     */
    public boolean isDistributed() {
        return distributed;
    }

    /**
     * @return the settings of the domains from the root down to this domain, root first
     */
    public List<DomainSettings> getPath() {
        return path;
    }

    /**
     * What one domain sets itself, by OID: leaf values, final flags (of leaves and tables),
     * restrictions of leaves, and its own table rows (index values mapped to the other values,
     * both in column order, as Policies.addTableRows takes them). Whatever a domain does not set
     * it inherits from its parent.
     */
    public static final class DomainSettings implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long domainId;
        private final Map<String, String> leafSettings = new HashMap<String, String>();
        private final Map<String, Boolean> finalFlags = new HashMap<String, Boolean>();
        private final Map<String, PolicyRestriction> restrictions = new HashMap<String, PolicyRestriction>();
        private final Map<String, LinkedHashMap<List<String>, List<String>>> tableRows =
                new HashMap<String, LinkedHashMap<List<String>, List<String>>>();

        public DomainSettings(long domainId) {
            this.domainId = domainId;
        }

        public long getDomainId() {
            return domainId;
        }

        /**
         * Sets the domain's own value of a leaf; null clears it.
         */
        public void setLeafSetting(String oid, String value) {
            put(leafSettings, oid, value);
        }

        /**
         * @return the domain's own value of the leaf, or null if it inherits the value
         */
        public String getLeafSetting(String oid) {
            return leafSettings.get(oid);
        }

        /**
         * Sets the domain's own final flag of a leaf or table; null clears it.
         */
        public void setFinal(String oid, Boolean isFinal) {
            put(finalFlags, oid, isFinal);
        }

        /**
         * @return the domain's own final flag, or null if it inherits the flag
         */
        public Boolean getFinal(String oid) {
            return finalFlags.get(oid);
        }

        /**
         * Sets the domain's own restriction of a leaf; null clears it.
         */
        public void setRestriction(String oid, PolicyRestriction restriction) {
            put(restrictions, oid, restriction);
        }

        /**
         * @return the domain's own restriction of the leaf, or null if it inherits it
         */
        public PolicyRestriction getRestriction(String oid) {
            return restrictions.get(oid);
        }

        /**
         * Sets the domain's own rows of a table, keyed by their index values, in the order given;
         * null or an empty map clears them.
         */
        public void setTableRows(String tableOid, Map<List<String>, List<String>> rows) {
            if (rows == null || rows.isEmpty()) {
                tableRows.remove(tableOid);
            } else {
                LinkedHashMap<List<String>, List<String>> copy = new LinkedHashMap<List<String>, List<String>>();
                for (Map.Entry<List<String>, List<String>> row : rows.entrySet()) {
                    copy.put(new ArrayList<String>(row.getKey()), new ArrayList<String>(row.getValue()));
                }
                tableRows.put(tableOid, copy);
            }
        }

        /**
         * @return the domain's own rows of the table (index values to the other values), read-only;
         *         empty if it has none
         */
        public Map<List<String>, List<String>> getTableRows(String tableOid) {
            Map<List<String>, List<String>> rows = tableRows.get(tableOid);
            return rows != null ? Collections.unmodifiableMap(rows) : Collections.<List<String>, List<String>>emptyMap();
        }

        private static <V> void put(Map<String, V> map, String oid, V value) {
            if (value == null) {
                map.remove(oid);
            } else {
                map.put(oid, value);
            }
        }
    }
}
