/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.ScanningReport;
import com.telteno.fspms.api.hostmessage.Severity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The alerts and scanning reports that the hosts sent (HostMessages), from alerts.json. An alert
 * names its scanning report by the report's "key" in the data. Messages of deleted hosts go with
 * them.
 */
final class HostMessageStore implements HostMessages {

    private final Object lock;
    private final DomainTreeService domainTree;
    private final Map<Long, Alert> alerts = new LinkedHashMap<Long, Alert>();
    private final Map<Long, ScanningReport> reports = new LinkedHashMap<Long, ScanningReport>();
    private long nextId = 1;

    HostMessageStore(Object lock, DomainTreeService domainTree, JsonObject data, long now) {
        this.lock = lock;
        this.domainTree = domainTree;
        Map<String, Long> reportIds = new HashMap<String, Long>();
        for (JsonElement element : DataFiles.getArray(data, "reports")) {
            JsonObject json = element.getAsJsonObject();
            long id = nextId++;
            String body = DataFiles.expand(DataFiles.getString(json, "body"), now);
            reports.put(Long.valueOf(id), new ScanningReport(id, getHostId(json), DataFiles.getString(json, "oid"),
                Severity.valueOf(DataFiles.getString(json, "severity")), DataFiles.getTime(json, "time", now).longValue(),
                DataFiles.getString(json, "user"), DataFiles.getBoolean(json, "ack", false),
                DataFiles.expand(DataFiles.getString(json, "description"), now), body != null ? body.getBytes(StandardCharsets.UTF_8) : null));
            reportIds.put(DataFiles.getString(json, "key"), Long.valueOf(id));
        }
        for (JsonElement element : DataFiles.getArray(data, "alerts")) {
            JsonObject json = element.getAsJsonObject();
            long id = nextId++;
            String reportKey = DataFiles.getString(json, "report");
            String trapCount = DataFiles.getString(json, "trapCount");
            String trapNumber = DataFiles.getString(json, "trapNumber");
            String[] params = DataFiles.toStrings(DataFiles.getArray(json, "params"));
            for (int i = 0; i < params.length; i++) {
                params[i] = DataFiles.expand(params[i], now);
            }
            alerts.put(Long.valueOf(id), new Alert(id, getHostId(json), DataFiles.getString(json, "oid"),
                Severity.valueOf(DataFiles.getString(json, "severity")), DataFiles.getTime(json, "time", now).longValue(),
                DataFiles.getString(json, "user"), DataFiles.getBoolean(json, "ack", false),
                DataFiles.getBoolean(json, "definedInMib", true), params,
                DataFiles.expand(DataFiles.getString(json, "message"), now), reportKey != null ? reportIds.get(reportKey) : null,
                DataFiles.getString(json, "productOid"), trapCount != null ? Long.parseLong(trapCount) : -1,
                trapNumber != null ? Integer.parseInt(trapNumber) : 0));
        }
        domainTree.addDeletionListener(new DomainTreeService.DeletionListener() {
            public void domainsDeleted(Set<Long> domainIds) {
                synchronized (HostMessageStore.this.lock) {
                    removeMessagesOf(alerts.values(), domainIds);
                    removeMessagesOf(reports.values(), domainIds);
                }
            }
        });
    }

    public Map<Severity, Long> getAlertCountBySeverities(boolean unacknowledgedOnly, long newerThan, long[] domainIds) {
        synchronized (lock) {
            Map<Severity, Long> counts = new EnumMap<Severity, Long>(Severity.class);
            for (Alert alert : select(alerts.values(), newerThan, domainIds)) {
                if (!unacknowledgedOnly || !alert.isAck()) {
                    Long count = counts.get(alert.getSeverity());
                    counts.put(alert.getSeverity(), Long.valueOf(count != null ? count.longValue() + 1 : 1));
                }
            }
            return counts;
        }
    }

    public void getAlerts(long newerThan, long[] domainIds, OutputStream out) {
        List<Alert> selected;
        synchronized (lock) {
            selected = select(alerts.values(), newerThan, domainIds);
        }
        StreamedObjects.write(selected, out);
    }

    public void getScanningReports(long newerThan, long[] domainIds, OutputStream out) {
        List<ScanningReport> withoutBodies = new ArrayList<ScanningReport>();
        synchronized (lock) {
            for (ScanningReport r : select(reports.values(), newerThan, domainIds)) {
                withoutBodies.add(new ScanningReport(r.getId(), r.getDomainId(), r.getOid(), r.getSeverity(), r.getTime(),
                    r.getUserName(), r.isAck(), r.getDescription(), null));
            }
        }
        StreamedObjects.write(withoutBodies, out);
    }

    /**
     * @throws IllegalArgumentException if there is no such report
     */
    public ScanningReport getScanningReport(long id) {
        synchronized (lock) {
            ScanningReport report = reports.get(Long.valueOf(id));
            if (report == null) {
                throw new IllegalArgumentException("No scanning report " + id);
            }
            return report;
        }
    }

    public void ackAlerts(boolean ack, long[] ids) {
        synchronized (lock) {
            setAck(alerts, ack, ids);
        }
    }

    public void deleteAlerts(long[] ids) {
        synchronized (lock) {
            for (long id : ids) {
                alerts.remove(Long.valueOf(id));
            }
        }
    }

    public void ackScanningReports(boolean ack, long[] ids) {
        synchronized (lock) {
            setAck(reports, ack, ids);
        }
    }

    public void deleteScanningReports(long[] ids) {
        synchronized (lock) {
            for (long id : ids) {
                reports.remove(Long.valueOf(id));
            }
        }
    }

    private long getHostId(JsonObject json) {
        String identity = DataFiles.getString(json, "host");
        Long id = domainTree.findHostId(identity);
        if (id == null) {
            throw new IllegalStateException("No host " + identity + " for a host message");
        }
        return id.longValue();
    }

    /**
     * @return the messages of the hosts in or below the domains sent after the time (-1: any),
     *         newest first
     */
    private <T extends HostMessage> List<T> select(Collection<T> messages, long newerThan, long[] domainIds) {
        Set<Long> hostIds = new HashSet<Long>();
        for (long domainId : domainIds) {
            hostIds.addAll(domainTree.getSubtreeIds(domainId));
        }
        List<T> selected = new ArrayList<T>();
        for (T message : messages) {
            if (hostIds.contains(Long.valueOf(message.getDomainId())) && (newerThan == -1 || message.getTime() > newerThan)) {
                selected.add(message);
            }
        }
        selected.sort((m1, m2) -> Long.compare(m2.getTime(), m1.getTime()));
        return selected;
    }

    private static void setAck(Map<Long, ? extends HostMessage> messages, boolean ack, long[] ids) {
        for (long id : ids) {
            HostMessage message = messages.get(Long.valueOf(id));
            if (message != null) {
                message.setAck(ack);
            }
        }
    }

    private static void removeMessagesOf(Collection<? extends HostMessage> messages, Set<Long> hostIds) {
        messages.removeIf(message -> hostIds.contains(Long.valueOf(message.getDomainId())));
    }
}
