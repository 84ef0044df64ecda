/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.domain.rule.ImportRule;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The import rules (ImportRules) and the auto import switch. With auto import on, each run of
 * placeNewHosts moves every new host that an enabled rule matches (the first by index) to the
 * rule's target domain. The starting rules come from import-rules.json, their targets named by
 * the path of domain names below the root.
 */
final class ImportRulesService implements ImportRules {

    private final Object lock;
    private final DomainTreeService domainTree;
    private final Map<Integer, ImportRule> rules = new HashMap<Integer, ImportRule>();
    private int nextId = 1;
    private boolean autoImportEnabled;
    private volatile Runnable autoImportListener;

    ImportRulesService(Object lock, DomainTreeService domainTree, JsonObject data) {
        this.lock = lock;
        this.domainTree = domainTree;
        autoImportEnabled = DataFiles.getBoolean(data, "autoImport", false);
        int index = 0;
        for (JsonElement element : DataFiles.getArray(data, "rules")) {
            JsonObject rule = element.getAsJsonObject();
            String target = DataFiles.getString(rule, "target");
            Long targetId = domainTree.findDomainId(target);
            if (targetId == null) {
                throw new IllegalStateException("No domain " + target + " for an import rule");
            }
            int id = nextId++;
            rules.put(Integer.valueOf(id), new ImportRule(id, targetId, DataFiles.getBoolean(rule, "enabled", true),
                    toMap(rule.getAsJsonObject("domainProperties")), toMap(rule.getAsJsonObject("customProperties")),
                    index++));
        }
    }

    /**
     * @param listener told after rules are saved with auto import on, so that placeNewHosts runs
     *        soon (not within the caller's request, so that every console hears of the moves)
     */
    void setAutoImportListener(Runnable listener) {
        autoImportListener = listener;
    }

    public List<ImportRule> getImportRules() {
        synchronized (lock) {
            List<ImportRule> list = new ArrayList<ImportRule>();
            for (ImportRule rule : getRulesInOrder()) {
                list.add(copy(rule, rule.getId().intValue()));
            }
            return list;
        }
    }

    public boolean isAutoImportEnabled() {
        synchronized (lock) {
            return autoImportEnabled;
        }
    }

    public Map<Integer, Integer> saveImportRules(List<ImportRule> savedRules, boolean autoImport) {
        Map<Integer, Integer> createdIds = new LinkedHashMap<Integer, Integer>();
        synchronized (lock) {
            for (ImportRule rule : savedRules) {
                switch (rule.getState()) {
                case DELETED_RULE:
                    rules.remove(rule.getId());
                    break;
                case NEW_RULE:
                    int id = nextId++;
                    rules.put(Integer.valueOf(id), copy(rule, id));
                    createdIds.put(Integer.valueOf(rule.getIndex()), Integer.valueOf(id));
                    break;
                default:
                    if (!rules.containsKey(rule.getId())) {
                        throw new IllegalArgumentException("No import rule " + rule.getId());
                    }
                    rules.put(rule.getId(), copy(rule, rule.getId().intValue()));
                    break;
                }
            }
            autoImportEnabled = autoImport;
        }
        Runnable listener = autoImportListener;
        if (autoImport && listener != null) {
            listener.run();
        }
        return createdIds;
    }

    /**
     * With auto import on, moves the new hosts that an enabled rule matches to the target domain
     * of the first such rule (rules whose target is no longer a domain of the tree are skipped).
     */
    void placeNewHosts() {
        Map<Long, List<Long>> targetToHosts = new LinkedHashMap<Long, List<Long>>();
        synchronized (lock) {
            if (!autoImportEnabled) {
                return;
            }
            List<ImportRule> ordered = getRulesInOrder();
            for (Host host : domainTree.getNewHosts()) {
                for (ImportRule rule : ordered) {
                    Long target = rule.getTargetDomainId();
                    if (target != null && domainTree.getDomainInTree(target.longValue()) instanceof CompositeDomain
                        && rule.matches(host)) {
                        List<Long> hosts = targetToHosts.get(target);
                        if (hosts == null) {
                            hosts = new ArrayList<Long>();
                            targetToHosts.put(target, hosts);
                        }
                        hosts.add(Long.valueOf(host.getId()));
                        break;
                    }
                }
            }
        }
        if (!targetToHosts.isEmpty()) {
            Map<Long, long[]> moves = new LinkedHashMap<Long, long[]>();
            for (Map.Entry<Long, List<Long>> entry : targetToHosts.entrySet()) {
                long[] ids = new long[entry.getValue().size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = entry.getValue().get(i).longValue();
                }
                moves.put(entry.getKey(), ids);
            }
            domainTree.move(moves);
        }
    }

    private List<ImportRule> getRulesInOrder() {
        List<ImportRule> ordered = new ArrayList<ImportRule>(rules.values());
        Collections.sort(ordered, new Comparator<ImportRule>() {
            public int compare(ImportRule rule1, ImportRule rule2) {
                return Integer.compare(rule1.getIndex(), rule2.getIndex());
            }
        });
        return ordered;
    }

    /**
     * @return a copy of the rule's values under the id, in the state LOADED_RULE
     */
    private static ImportRule copy(ImportRule rule, int id) {
        return new ImportRule(id, rule.getTargetDomainId(), rule.isEnabled(), rule.getDomainPropertyMap(),
                rule.getCustomPropertyMap(), rule.getIndex());
    }

    private static Map<String, String> toMap(JsonObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }
}
