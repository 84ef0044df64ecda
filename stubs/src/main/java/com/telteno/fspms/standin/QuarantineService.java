/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.quarantine.Quarantine;
import com.telteno.fspms.api.quarantine.QuarantinedObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the hosts hold in quarantine (Quarantine), read from the quarantine content table of their
 * anti-virus status (a JSON array of rows in the table's column order: object id, file path,
 * quarantining time (seconds since 1970), infection, object type, size, detected by, user,
 * quarantine file, spyware type, ...). Objects are merged by infection name and path, counting the
 * hosts that hold them.
 */
final class QuarantineService implements Quarantine {

    static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";

    /** The anti-virus policy's actions on quarantined objects: file path, infection, action. */
    static final String ACTIONS_TABLE_OID = "1.3.6.1.4.1.2213.12.1.50.10";

    private static final int PATH_COLUMN = 1;
    private static final int INFECTION_COLUMN = 3;
    private static final int SPYWARE_TYPE_COLUMN = 9;

    private final Object lock;
    private final DomainTreeService domainTree;

    QuarantineService(Object lock, DomainTreeService domainTree) {
        this.lock = lock;
        this.domainTree = domainTree;
    }

    public void getQuarantinedObjects(long domainId, OutputStream out) {
        Map<QuarantinedObject, Set<Long>> hostsByObject = new LinkedHashMap<QuarantinedObject, Set<Long>>();
        Map<QuarantinedObject, String> malwareTypes = new LinkedHashMap<QuarantinedObject, String>();
        synchronized (lock) {
            for (Host host : domainTree.getHostsBelow(domainId)) {
                for (String[] row : readRows(domainTree.getStatus(host.getId()).get(QUARANTINE_TABLE_OID))) {
                    if (row.length > SPYWARE_TYPE_COLUMN) {
                        QuarantinedObject key = new QuarantinedObject(row[INFECTION_COLUMN], row[PATH_COLUMN]);
                        if (!hostsByObject.containsKey(key)) {
                            hostsByObject.put(key, new HashSet<Long>());
                            String spywareType = row[SPYWARE_TYPE_COLUMN];
                            malwareTypes.put(key, spywareType != null && spywareType.length() > 0 ? spywareType : "Virus");
                        }
                        hostsByObject.get(key).add(Long.valueOf(host.getId()));
                    }
                }
            }
        }
        List<QuarantinedObject> objects = new ArrayList<QuarantinedObject>();
        for (Map.Entry<QuarantinedObject, Set<Long>> entry : hostsByObject.entrySet()) {
            QuarantinedObject key = entry.getKey();
            objects.add(new QuarantinedObject(key.getInfectionName(), key.getFilePath(), malwareTypes.get(key),
                entry.getValue().size()));
        }
        StreamedObjects.write(objects, out);
    }

    /**
     * The online hosts carry out the actions on quarantined objects of the policy they have taken
     * (release or delete, ACTIONS_TABLE_OID): each object that an action names by file path and
     * infection leaves the host's quarantine (its row is removed).
     *
     * @return true if the quarantine of a host changed
     */
    boolean carryOutActions(PolicyStore policies, MibStore mibStore) {
        MIBNode actionsTable = mibStore.findNode(ACTIONS_TABLE_OID);
        if (!(actionsTable instanceof MIBTable)) {
            return false;
        }
        Map<Long, Map<String, String>> changes = new HashMap<Long, Map<String, String>>();
        synchronized (lock) {
            for (Host host : domainTree.getHostsBelow(domainTree.getRootId())) {
                String[][] rows = readRows(domainTree.getStatus(host.getId()).get(QUARANTINE_TABLE_OID));
                if (rows.length == 0 || !domainTree.isOnline(host.getId())) {
                    continue;
                }
                Set<List<String>> objects = new HashSet<List<String>>();
                for (PolicyTableRow action : policies.getDistributedPolicies(host.getId())
                        .getTable((MIBTable) actionsTable, -1).getRows()) {
                    objects.add(Arrays.asList(action.getValues().get(0), action.getValues().get(1)));
                }
                List<String[]> kept = new ArrayList<String[]>();
                for (String[] row : rows) {
                    if (row.length <= INFECTION_COLUMN
                            || !objects.contains(Arrays.asList(row[PATH_COLUMN], row[INFECTION_COLUMN]))) {
                        kept.add(row);
                    }
                }
                if (kept.size() < rows.length) {
                    changes.put(Long.valueOf(host.getId()), Collections.singletonMap(QUARANTINE_TABLE_OID, new Gson().toJson(kept)));
                }
            }
        }
        if (!changes.isEmpty()) {
            domainTree.setStatusValues(changes);
        }
        return !changes.isEmpty();
    }

    private static String[][] readRows(String table) {
        if (table == null) {
            return new String[0][];
        }
        try {
            String[][] rows = new Gson().fromJson(table, String[][].class);
            return rows != null ? rows : new String[0][];
        } catch (JsonSyntaxException e) {
            return new String[0][];
        }
    }
}
