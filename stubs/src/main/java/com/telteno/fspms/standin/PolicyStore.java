/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.fspm.policy.DomainPolicies;
import com.telteno.fspm.policy.DomainPolicies.DomainSettings;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.FwRulesTableInheritanceAlgorithm;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.notification.FspmsDataChangeEvent;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;
import com.telteno.fspms.api.policy.PolicyTableRowFilterFactory;
import com.telteno.fspms.api.policy.PolicyValidationException;
import com.telteno.fspms.api.policy.RowAlreadyExistsException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The policies of the domains and hosts (Policies): what each domain sets itself (leaf values,
 * final flags, table rows), as edited (pending) and as last distributed. The values in force are
 * worked out by DomainPolicies/EffectivePolicies along the path from the root. distribute()
 * checks every setting against its MIB leaf (type and restriction), then makes the edited
 * settings the distributed ones and raises the policy counters of the domains and hosts whose
 * policy changed.
 * <p>
 * A domain's policy counts as distributed when no domain on its path or below it has pending
 * changes.
 */
final class PolicyStore implements Policies {

    /**
     * Told after a distribution.
     */
    interface DistributionListener {
        /**
         * @param domainIds the domains and hosts whose policy changed
         */
        void policiesDistributed(Set<Long> domainIds);
    }

    private final Object lock;
    private final Notifier notifier;
    private final DomainTreeService domainTree;
    private final MibStore mibStore;
    private final ManagementKeyService keys;
    private final List<DistributionListener> distributionListeners = new CopyOnWriteArrayList<DistributionListener>();

    /** What each domain sets itself, as edited. */
    private Map<Long, Settings> edited = new HashMap<Long, Settings>();
    /** What each domain set itself at the last distribution. */
    private Map<Long, Settings> distributed = new HashMap<Long, Settings>();
    /** The domains whose edited settings differ from the distributed ones. */
    private final Set<Long> pendingDomainIds = new HashSet<Long>();
    /** Registered by the consoles; the factories carry no filter the stand-in could apply. */
    private final Map<String, PolicyTableRowFilterFactory> rowFilterFactories =
        new HashMap<String, PolicyTableRowFilterFactory>();

    PolicyStore(Object lock, Notifier notifier, DomainTreeService domainTree, MibStore mibStore,
            ManagementKeyService keys) {
        this.lock = lock;
        this.notifier = notifier;
        this.domainTree = domainTree;
        this.mibStore = mibStore;
        this.keys = keys;
        domainTree.addDeletionListener(new DomainTreeService.DeletionListener() {
            public void domainsDeleted(Set<Long> domainIds) {
                synchronized (PolicyStore.this.lock) {
                    edited.keySet().removeAll(domainIds);
                    distributed.keySet().removeAll(domainIds);
                    pendingDomainIds.removeAll(domainIds);
                }
            }
        });
    }

    void addDistributionListener(DistributionListener listener) {
        distributionListeners.add(listener);
    }

    // ---- Policies

    public void addPolicyTableRowFilterFactory(String oid, PolicyTableRowFilterFactory factory) {
        synchronized (lock) {
            rowFilterFactories.put(oid, factory);
        }
    }

    public DomainPolicies getDomainPolicies(long domainId) {
        synchronized (lock) {
            List<DomainSettings> path = new ArrayList<DomainSettings>();
            Set<Long> concerned = new HashSet<Long>(domainTree.getSubtreeIds(domainId));
            for (Long id : domainTree.getPathToRoot(domainId)) {
                Settings settings = edited.get(id);
                path.add(settings != null ? settings.toDomainSettings(id.longValue()) : new DomainSettings(id.longValue()));
                concerned.add(id);
            }
            concerned.retainAll(pendingDomainIds);
            return new DomainPolicies(domainId, concerned.isEmpty(), path);
        }
    }

    public OverriddenPolicies getOverriddenPolicies(String... oids) {
        OverriddenPolicies result = new OverriddenPolicies(oids != null ? oids : new String[0]);
        synchronized (lock) {
            for (Map.Entry<Long, Settings> entry : edited.entrySet()) {
                long id = entry.getKey().longValue();
                Settings settings = entry.getValue();
                for (Map.Entry<String, String> leaf : settings.leaves.entrySet()) {
                    result.setLeafSetting(id, leaf.getKey(), leaf.getValue());
                }
                for (Map.Entry<String, Boolean> flag : settings.finals.entrySet()) {
                    result.setFinal(id, flag.getKey(), flag.getValue().booleanValue());
                }
                for (Map.Entry<String, LinkedHashMap<List<String>, List<String>>> table : settings.tables.entrySet()) {
                    result.setTableRows(id, table.getKey(), table.getValue());
                }
            }
        }
        return result;
    }

    public void generatePolicyFile(long domainId, String hostIdentity, String bpfCounter, boolean prettyFormat,
            OutputStream out) throws PolicyFileGenerationException, IOException {
        EffectivePolicies policies;
        synchronized (lock) {
            if (!domainTree.isInTree(domainId)) {
                throw new PolicyFileGenerationException("No domain or host " + domainId + " in the domain tree");
            }
            policies = new EffectivePolicies(getDomainPolicies(domainId));
        }
        PolicyFileWriter.write(hostIdentity, bpfCounter, prettyFormat, policies, mibStore.getMibs(), keys, out);
    }

    public void setLeafSetting(long domainId, String oid, String value) {
        synchronized (lock) {
            Settings settings = edit(domainId);
            if (value == null) {
                settings.leaves.remove(oid);
            } else {
                settings.leaves.put(oid, value);
            }
            noteEdited(domainId);
        }
    }

    public void setFinal(long domainId, String oid, boolean value) {
        synchronized (lock) {
            edit(domainId).finals.put(oid, Boolean.valueOf(value));
            noteEdited(domainId);
        }
    }

    public void setFinal(long domainId, List<String> oids, boolean value) {
        synchronized (lock) {
            Settings settings = edit(domainId);
            for (String oid : oids) {
                settings.finals.put(oid, Boolean.valueOf(value));
            }
            noteEdited(domainId);
        }
    }

    /**
     * Clears the domain's own value or table rows at the OID and its own final flag there.
     */
    public void clear(long domainId, String oid) {
        synchronized (lock) {
            Settings settings = edit(domainId);
            settings.leaves.remove(oid);
            settings.tables.remove(oid);
            settings.finals.remove(oid);
            noteEdited(domainId);
        }
    }

    /**
     * Clears the domain's own values and table rows at the OID and everywhere below it in the MIB
     * tree (the final flags stay).
     */
    public void clearRecursively(long domainId, String oid) {
        synchronized (lock) {
            edit(domainId).removeValuesUnder(oid);
            noteEdited(domainId);
        }
    }

    public void clearFinal(long domainId, String oid) {
        synchronized (lock) {
            edit(domainId).finals.remove(oid);
            noteEdited(domainId);
        }
    }

    public void force(long domainId, String oid) {
        synchronized (lock) {
            for (Long id : getDescendantIds(domainId)) {
                Settings settings = edited.get(id);
                if (settings != null) {
                    settings.leaves.remove(oid);
                    settings.tables.remove(oid);
                    noteEdited(id.longValue());
                }
            }
        }
    }

    public void forceRecursively(long domainId, String oid) {
        synchronized (lock) {
            for (Long id : getDescendantIds(domainId)) {
                Settings settings = edited.get(id);
                if (settings != null) {
                    settings.removeValuesUnder(oid);
                    noteEdited(id.longValue());
                }
            }
        }
    }

    public void addTableRows(long domainId, String oid, Map<List<String>, List<String>> rows)
            throws RowAlreadyExistsException {
        synchronized (lock) {
            Set<List<String>> taken = getIndexValuesInForce(domainId, oid);
            for (List<String> index : rows.keySet()) {
                if (taken.contains(index)) {
                    throw new RowAlreadyExistsException("The table " + oid + " has a row " + index + " already");
                }
            }
            Map<List<String>, List<String>> own = edit(domainId).getRows(oid);
            for (Map.Entry<List<String>, List<String>> row : rows.entrySet()) {
                own.put(new ArrayList<String>(row.getKey()), new ArrayList<String>(row.getValue()));
            }
            noteEdited(domainId);
        }
    }

    public void replaceTableRows(long domainId, String oid, Set<List<String>> oldRowsIndexFields,
            Map<List<String>, List<String>> newRows) throws RowAlreadyExistsException {
        synchronized (lock) {
            Set<List<String>> taken = getIndexValuesInForce(domainId, oid);
            taken.removeAll(oldRowsIndexFields);
            for (List<String> index : newRows.keySet()) {
                if (taken.contains(index)) {
                    throw new RowAlreadyExistsException("The table " + oid + " has a row " + index + " already");
                }
            }
            Map<List<String>, List<String>> own = edit(domainId).getRows(oid);
            own.keySet().removeAll(oldRowsIndexFields);
            for (Map.Entry<List<String>, List<String>> row : newRows.entrySet()) {
                own.put(new ArrayList<String>(row.getKey()), new ArrayList<String>(row.getValue()));
            }
            noteEdited(domainId);
        }
    }

    public void clearTableRows(long domainId, String oid, Set<List<String>> indexes) {
        synchronized (lock) {
            edit(domainId).getRows(oid).keySet().removeAll(indexes);
            noteEdited(domainId);
        }
    }

    public void forceTableRows(long domainId, String oid, Set<List<String>> indexes) {
        synchronized (lock) {
            for (Long id : getDescendantIds(domainId)) {
                Settings settings = edited.get(id);
                if (settings != null && settings.tables.containsKey(oid)) {
                    settings.getRows(oid).keySet().removeAll(indexes);
                    noteEdited(id.longValue());
                }
            }
        }
    }

    public void increasePolicyCountersForHostsHavingProductInstalled(String productOid) {
        synchronized (lock) {
            Set<Long> hostIds = new HashSet<Long>();
            for (Host host : domainTree.getHostsBelow(domainTree.getRootId())) {
                if (domainTree.getStatus(host.getId()).get(productOid + ".2.1") != null) {
                    hostIds.add(Long.valueOf(host.getId()));
                }
            }
            increasePolicyCounters(hostIds);
        }
    }

    public void distribute() throws PolicyValidationException {
        Set<Long> changed = new HashSet<Long>();
        synchronized (lock) {
            validate();
            for (Long id : pendingDomainIds) {
                changed.addAll(domainTree.getSubtreeIds(id.longValue()));
            }
            distributed = copy(edited);
            pendingDomainIds.clear();
            increasePolicyCounters(changed);
        }
        for (DistributionListener listener : distributionListeners) {
            listener.policiesDistributed(changed);
        }
        notifier.publish(FspmsDataChangeEvent.POLICIES_DISTRIBUTED);
    }

    public boolean isDistributed() {
        synchronized (lock) {
            return pendingDomainIds.isEmpty();
        }
    }

    public void discard() {
        synchronized (lock) {
            edited = copy(distributed);
            pendingDomainIds.clear();
        }
    }

    // ---- for the other parts of the stand-in

    /**
     * Sets the policy that the root domain starts with, as distributed: the rows of the tables in
     * the data ("tables": table OID to rows, each row its values in column order), and the
     * predefined rows that a MIB table names in its property "User.defaultRows", each with its
     * default priority after the MIB columns (FwRulesTableInheritanceAlgorithm).
     */
    void setStartingPolicy(JsonObject data) {
        synchronized (lock) {
            long rootId = domainTree.getRootId();
            JsonObject tables = data.getAsJsonObject("tables");
            for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                MIBNode node = mibStore.findNode(table.getKey());
                if (!(node instanceof MIBTable)) {
                    throw new IllegalStateException("No MIB table " + table.getKey() + " for the starting policy");
                }
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    JsonArray values = row.getAsJsonArray();
                    String[] texts = new String[values.size()];
                    for (int i = 0; i < texts.length; i++) {
                        texts[i] = values.get(i).isJsonNull() ? null : values.get(i).getAsString();
                    }
                    putStartingRow(rootId, (MIBTable) node, texts);
                }
            }
            for (MIB mib : mibStore.getMibs()) {
                putPredefinedRows(rootId, mib.getCompany().getProduct(), mib.getLatestVersion());
            }
            distributed = copy(edited);
            pendingDomainIds.clear();
        }
    }

    private void putPredefinedRows(long rootId, MIBTree tree, int version) {
        for (int i = 0; i < tree.getChildrenNumber(version); i++) {
            MIBNode child = tree.getChildAt(i, version);
            if (child instanceof MIBTable) {
                for (String[] row : FwRulesTableInheritanceAlgorithm.getDefaultRowValues((MIBTable) child, version)) {
                    putStartingRow(rootId, (MIBTable) child, row);
                }
            } else if (child instanceof MIBTree) {
                putPredefinedRows(rootId, (MIBTree) child, version);
            }
        }
    }

    private void putStartingRow(long rootId, MIBTable table, String[] values) {
        int[] indexColumns = table.getIndexColumns(table.getMib().getLatestVersion());
        PolicyTableRow row = new PolicyTableRow(values);
        edit(rootId).getRows(table.getOid()).put(row.getIndexValues(indexColumns), row.getNonIndexValues(indexColumns));
    }


    /**
     * @return the policy in force at the domain, as edited
     */
    EffectivePolicies getEffectivePolicies(long domainId) {
        return new EffectivePolicies(getDomainPolicies(domainId));
    }

    /**
     * @return the policy in force at the domain as last distributed, the one its hosts take
     */
    EffectivePolicies getDistributedPolicies(long domainId) {
        synchronized (lock) {
            List<DomainSettings> path = new ArrayList<DomainSettings>();
            for (Long id : domainTree.getPathToRoot(domainId)) {
                Settings settings = distributed.get(id);
                path.add(settings != null ? settings.toDomainSettings(id.longValue()) : new DomainSettings(id.longValue()));
            }
            return new EffectivePolicies(new DomainPolicies(domainId, true, path));
        }
    }

    /**
     * Adds a row to the domain's own rows of a table, replacing one with the same index values.
     */
    void putTableRow(long domainId, String oid, List<String> indexValues, List<String> nonIndexValues) {
        synchronized (lock) {
            edit(domainId).getRows(oid).put(new ArrayList<String>(indexValues), new ArrayList<String>(nonIndexValues));
            noteEdited(domainId);
        }
    }

    /**
     * Removes, from every domain's own rows of a table, the rows whose first index value is one
     * of the given values.
     */
    void removeTableRows(String oid, Collection<String> firstIndexValues) {
        synchronized (lock) {
            for (Long id : new ArrayList<Long>(edited.keySet())) {
                Settings settings = edited.get(id);
                if (settings.tables.containsKey(oid)) {
                    settings.getRows(oid).keySet().removeIf(index -> !index.isEmpty() && firstIndexValues.contains(index.get(0)));
                    noteEdited(id.longValue());
                }
            }
        }
    }

    /**
     * @return true if the domain's own rows of the table, as last distributed, hold a row with
     *         the index values
     */
    boolean isDistributedRow(long domainId, String oid, List<String> indexValues) {
        synchronized (lock) {
            Settings settings = distributed.get(Long.valueOf(domainId));
            return settings != null && settings.tables.containsKey(oid) && settings.getRows(oid).containsKey(indexValues);
        }
    }

    /**
     * @return true if the domain's own rows of the table, as edited or as last distributed, hold
     *         a row with the index values
     */
    boolean hasTableRow(long domainId, String oid, List<String> indexValues) {
        synchronized (lock) {
            Settings settings = edited.get(Long.valueOf(domainId));
            return isDistributedRow(domainId, oid, indexValues)
                || settings != null && settings.tables.containsKey(oid) && settings.getRows(oid).containsKey(indexValues);
        }
    }

    // ---- internals; the callers hold the lock

    /**
     * @return the domain's own settings, to be changed
     * @throws IllegalArgumentException if the domain is not in the tree
     */
    private Settings edit(long domainId) {
        if (!domainTree.isInTree(domainId)) {
            throw new IllegalArgumentException("No domain or host " + domainId + " in the domain tree");
        }
        Long id = Long.valueOf(domainId);
        Settings settings = edited.get(id);
        if (settings == null) {
            settings = new Settings();
            edited.put(id, settings);
        }
        return settings;
    }

    /**
     * Notes that the domain's settings were edited: it has pending changes unless they equal the
     * distributed ones again.
     */
    private void noteEdited(long domainId) {
        Long id = Long.valueOf(domainId);
        Settings settings = edited.get(id);
        if (settings != null && settings.isEmpty()) {
            edited.remove(id);
            settings = null;
        }
        Settings before = distributed.get(id);
        if (settings == null ? before == null : settings.equals(before)) {
            pendingDomainIds.remove(id);
        } else {
            pendingDomainIds.add(id);
        }
    }

    private List<Long> getDescendantIds(long domainId) {
        if (!domainTree.isInTree(domainId)) {
            throw new IllegalArgumentException("No domain or host " + domainId + " in the domain tree");
        }
        List<Long> ids = domainTree.getSubtreeIds(domainId);
        return ids.subList(1, ids.size());
    }

    /**
     * @return the index values of the rows of the table in force at the domain (a new set)
     */
    private Set<List<String>> getIndexValuesInForce(long domainId, String oid) {
        Set<List<String>> indexes = new HashSet<List<String>>();
        for (Long id : domainTree.getPathToRoot(domainId)) {
            Settings settings = edited.get(id);
            if (settings != null && settings.tables.containsKey(oid)) {
                indexes.addAll(settings.getRows(oid).keySet());
            }
        }
        return indexes;
    }

    private void increasePolicyCounters(Set<Long> domainIds) {
        Map<Long, String> counters = new HashMap<Long, String>();
        for (Long id : domainIds) {
            Domain domain = domainTree.getDomainInTree(id.longValue());
            if (domain != null) {
                counters.put(id, nextCounter(domain.getPolicyCounter()));
            }
        }
        domainTree.setPolicyCounters(counters);
    }

    private static String nextCounter(String counter) {
        try {
            return Long.toString(Long.parseLong(counter.trim()) + 1);
        } catch (RuntimeException e) {
            // none yet, or not a number
            return "1";
        }
    }

    /**
     * Checks every setting that a domain sets itself against its MIB node in the latest MIB
     * version, with the restriction and final flag in force at that domain. Settings of nodes
     * that no MIB has are not checked.
     */
    private void validate() throws PolicyValidationException {
        for (Long id : new TreeSet<Long>(edited.keySet())) {
            long domainId = id.longValue();
            Settings settings = edited.get(id);
            EffectivePolicies policies = null;
            for (Map.Entry<String, String> leafSetting : settings.leaves.entrySet()) {
                MIBNode node = mibStore.findNode(leafSetting.getKey());
                if (node instanceof MIBLeaf && !(node.getParent() instanceof MIBTableEntry)) {
                    policies = policies != null ? policies : getEffectivePolicies(domainId);
                    MIBLeaf leaf = (MIBLeaf) node;
                    int version = leaf.getMib().getLatestVersion();
                    check(domainId, leaf, leafSetting.getValue(), -1, policies.getRestriction(leaf, version),
                            policies.isFinal(leaf));
                }
            }
            for (String tableOid : settings.tables.keySet()) {
                MIBNode node = mibStore.findNode(tableOid);
                if (node instanceof MIBTable) {
                    policies = policies != null ? policies : getEffectivePolicies(domainId);
                    checkTable(domainId, (MIBTable) node, policies);
                }
            }
        }
    }

    private static void checkTable(long domainId, MIBTable table, EffectivePolicies policies)
            throws PolicyValidationException {
        int version = table.getMib().getLatestVersion();
        List<PolicyTableRow> rows = policies.getTable(table, version).getRows();
        boolean isFinal = policies.isFinal(table);
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            PolicyTableRow row = rows.get(rowIndex);
            if (row.isInherited()) {
                continue;
            }
            List<String> values = row.getValues();
            for (int column = 0; column < table.getColumnCount(version) && column < values.size(); column++) {
                MIBLeaf leaf = table.getColumnNode(column, version);
                if (leaf != null) {
                    check(domainId, leaf, values.get(column), rowIndex, policies.getRestriction(leaf, version), isFinal);
                }
            }
        }
    }

    private static void check(long domainId, MIBLeaf leaf, String value, int rowIndex,
            PolicyRestriction restriction, boolean isFinal)
            throws PolicyValidationException {
        ValueCheckResult result = PolicyUtils.checkValueAndRestrictions(leaf, value, restriction, isFinal);
        String reason;
        switch (result) {
        case VALID_VALUE:
            return;
        case INVALID_VALUE:
            reason = "\"" + value + "\" is not a valid " + leaf.getSNMPTypeName() + " value";
            break;
        case RESTRICTION_VIOLATED:
            if (restriction instanceof PolicyRange) {
                PolicyRange range = (PolicyRange) restriction;
                reason = "\"" + value + "\" is outside the allowed range " + (range.getLower() != null ? range.getLower() : "")
                    + ".." + (range.getHigher() != null ? range.getHigher() : "");
            } else {
                reason = "\"" + value + "\" is not one of the allowed values";
            }
            break;
        default:
            reason = "\"" + value + "\" is not allowed, and the setting is final, so that the host's user cannot correct it";
            break;
        }
        throw new PolicyValidationException(domainId, leaf.getOid(), rowIndex, reason);
    }

    private static Map<Long, Settings> copy(Map<Long, Settings> map) {
        Map<Long, Settings> copy = new HashMap<Long, Settings>();
        for (Map.Entry<Long, Settings> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /**
     * What one domain sets itself.
     */
    private static final class Settings {

        final Map<String, String> leaves = new HashMap<String, String>();
        final Map<String, Boolean> finals = new HashMap<String, Boolean>();
        final Map<String, LinkedHashMap<List<String>, List<String>>> tables =
            new HashMap<String, LinkedHashMap<List<String>, List<String>>>();

        /**
         * @return the own rows of the table, index values to the other values; the live map
         */
        Map<List<String>, List<String>> getRows(String oid) {
            LinkedHashMap<List<String>, List<String>> rows = tables.get(oid);
            if (rows == null) {
                rows = new LinkedHashMap<List<String>, List<String>>();
                tables.put(oid, rows);
            }
            return rows;
        }

        void removeValuesUnder(String oid) {
            String prefix = oid + ".";
            for (String key : new ArrayList<String>(leaves.keySet())) {
                if (key.equals(oid) || key.startsWith(prefix)) {
                    leaves.remove(key);
                }
            }
            for (String key : new ArrayList<String>(tables.keySet())) {
                if (key.equals(oid) || key.startsWith(prefix)) {
                    tables.remove(key);
                }
            }
        }

        boolean isEmpty() {
            for (Map<List<String>, List<String>> rows : tables.values()) {
                if (!rows.isEmpty()) {
                    return false;
                }
            }
            return leaves.isEmpty() && finals.isEmpty();
        }

        Settings copy() {
            Settings copy = new Settings();
            copy.leaves.putAll(leaves);
            copy.finals.putAll(finals);
            for (Map.Entry<String, LinkedHashMap<List<String>, List<String>>> table : tables.entrySet()) {
                Map<List<String>, List<String>> rows = copy.getRows(table.getKey());
                for (Map.Entry<List<String>, List<String>> row : table.getValue().entrySet()) {
                    rows.put(new ArrayList<String>(row.getKey()), new ArrayList<String>(row.getValue()));
                }
            }
            return copy;
        }

        DomainSettings toDomainSettings(long domainId) {
            DomainSettings settings = new DomainSettings(domainId);
            for (Map.Entry<String, String> leaf : leaves.entrySet()) {
                settings.setLeafSetting(leaf.getKey(), leaf.getValue());
            }
            for (Map.Entry<String, Boolean> flag : finals.entrySet()) {
                settings.setFinal(flag.getKey(), flag.getValue());
            }
            for (Map.Entry<String, LinkedHashMap<List<String>, List<String>>> table : tables.entrySet()) {
                settings.setTableRows(table.getKey(), table.getValue());
            }
            return settings;
        }

        private Map<String, Map<List<String>, List<String>>> nonEmptyTables() {
            Map<String, Map<List<String>, List<String>>> result = new HashMap<String, Map<List<String>, List<String>>>();
            for (Map.Entry<String, LinkedHashMap<List<String>, List<String>>> table : tables.entrySet()) {
                if (!table.getValue().isEmpty()) {
                    result.put(table.getKey(), table.getValue());
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Settings)) {
                return false;
            }
            Settings other = (Settings) o;
            return leaves.equals(other.leaves) && finals.equals(other.finals)
                && nonEmptyTables().equals(other.nonEmptyTables());
        }

        @Override
        public int hashCode() {
            return leaves.hashCode();
        }
    }
}
