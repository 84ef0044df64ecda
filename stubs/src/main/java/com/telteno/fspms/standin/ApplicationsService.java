/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspms.api.app.Application;
import com.telteno.fspms.api.app.Applications;
import com.telteno.fspms.api.domain.Host;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unknown applications the hosts reported (Applications): those listed under
 * "unknownApplications" of the hosts in domains.json (digest, exe, version, publisher,
 * description). They go with their hosts when these are deleted.
 */
final class ApplicationsService implements Applications {

    private final Object lock;
    private final DomainTreeService domainTree;
    private final Map<Long, List<JsonObject>> applicationsByHost = new HashMap<Long, List<JsonObject>>();

    ApplicationsService(Object lock, DomainTreeService domainTree, JsonObject domainsData) {
        this.lock = lock;
        this.domainTree = domainTree;
        readHosts(domainsData.getAsJsonObject("root"));
        for (JsonElement host : DataFiles.getArray(domainsData, "newHosts")) {
            readHost(host.getAsJsonObject());
        }
        domainTree.addDeletionListener(new DomainTreeService.DeletionListener() {
            public void domainsDeleted(Set<Long> domainIds) {
                synchronized (ApplicationsService.this.lock) {
                    applicationsByHost.keySet().removeAll(domainIds);
                }
            }
        });
    }

    public void getUnknownApplications(long domainId, OutputStream out) {
        List<Application> applications = new ArrayList<Application>();
        synchronized (lock) {
            for (Host host : domainTree.getHostsBelow(domainId)) {
                List<JsonObject> reported = applicationsByHost.get(Long.valueOf(host.getId()));
                if (reported != null) {
                    for (JsonObject json : reported) {
                        applications.add(new Application(host.getId(), DataFiles.getString(json, "digest"),
                            DataFiles.getString(json, "exe"), DataFiles.getString(json, "version"),
                            DataFiles.getString(json, "publisher"), DataFiles.getString(json, "description")));
                    }
                }
            }
        }
        StreamedObjects.write(applications, out);
    }

    private void readHosts(JsonObject domain) {
        for (JsonElement child : DataFiles.getArray(domain, "domains")) {
            readHosts(child.getAsJsonObject());
        }
        for (JsonElement host : DataFiles.getArray(domain, "hosts")) {
            readHost(host.getAsJsonObject());
        }
    }

    private void readHost(JsonObject host) {
        List<JsonObject> applications = new ArrayList<JsonObject>();
        for (JsonElement application : DataFiles.getArray(host, "unknownApplications")) {
            applications.add(application.getAsJsonObject());
        }
        if (!applications.isEmpty()) {
            applicationsByHost.put(domainTree.findHostId(DataFiles.getString(host, "identity")), applications);
        }
    }
}
