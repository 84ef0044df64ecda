/*
 * Holds the applications the server reports as unknown for a domain, one `ShownApplication` per
 * digest. Each entry is flagged as known when its digest is in the set supplied by the caller,
 * which is the rule table's digests. `reloadApps` drops the previous map, replaces the known set
 * and, for a non-null domain, streams the unknown-applications query. Entries with the same digest
 * are merged, and each entry's domain is added as a host. `getUnknownApps` then returns the
 * unflagged entries; `clear` empties both collections.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspms.api.app.Application;
import com.telteno.fspms.api.app.Applications;
import com.telteno.fspms.api.app.ApplicationsQuery;
import com.telteno.fspms.api.domain.Domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class ApplicationStorage {
    private final Applications applications;

    private final DomainManager domainManager;

    private final Set<String> digestsOfKnownApps = new HashSet<String>();
    private final Map<String, ShownApplication> digestToShownApp = new HashMap<String, ShownApplication>();

    ApplicationStorage(Applications applications, DomainManager domainManager) {
        this.applications = applications;
        this.domainManager = domainManager;
    }

    /**
     * With a null domain the map stays empty, so `getUnknownApps` returns an empty list.
     */
    void reloadApps(Domain domain, Set<String> digestsOfKnownApps) {
        digestToShownApp.clear();
        setDigestsOfKnownApps(digestsOfKnownApps);
        if (domain != null) {
            loadApplications(domain);
        }
    }

    private void setDigestsOfKnownApps(Set<String> digests) {
        digestsOfKnownApps.clear();
        // The digests are copied into this object's own set, so later changes to the caller's set
        // have no effect here.
        digestsOfKnownApps.addAll(digests);
    }

    private void loadApplications(Domain domain) {
        for (Application application : StreamedObjectsUtils.getObjects(ApplicationsQuery.getUnknownApplicationsQuery(applications, domain.getId()))) {
            // The same digest reported from several domains becomes one entry; its known flag is
            // set only when the entry is created.
            ShownApplication shownApp = digestToShownApp.get(application.getDigest());
            if (shownApp == null) {
                String digest = application.getDigest();
                shownApp = new ShownApplication(application, isKnownApp(digest));
                digestToShownApp.put(digest, shownApp);
            }
            Domain host = domainManager.findDomain(application.getDomainId());
            shownApp.addHost(host);
        }
    }

    /**
     * Recomputes the known flag of every loaded entry against the new set, without querying the
     * server again.
     */
    void setKnownAppDigests(Set<String> digestsOfKnownApps) {
        setDigestsOfKnownApps(digestsOfKnownApps);
        for (Iterator<Entry<String, ShownApplication>> iterator = digestToShownApp.entrySet().iterator(); iterator.hasNext();) {
            Entry<String, ShownApplication> entry = iterator.next();
            String digest = entry.getKey();
            ShownApplication shownApp = entry.getValue();
            shownApp.setKnown(isKnownApp(digest));
        }
    }

    void addKnownApplications(List<Application> applications) {
        for (Application application : applications) {
            // Callers must pass only applications loaded by the last reload, because `get` returns
            // null for any other digest.
            digestToShownApp.get(application.getDigest()).setKnown(true);
        }
    }

    List<ShownApplication> getUnknownApps() {
        // Order follows the `HashMap` values and is therefore unspecified; sorting is left to the
        // table's comparator.
        List<ShownApplication> unknownApps = new ArrayList<ShownApplication>();
        for (ShownApplication shownApp : digestToShownApp.values()) {
            if (!shownApp.isKnown()) {
                unknownApps.add(shownApp);
            }
        }
        return unknownApps;
    }

    private boolean isKnownApp(String digest) {
        return digestsOfKnownApps.contains(digest);
    }

    void clear() {
        digestToShownApp.clear();
        digestsOfKnownApps.clear();
    }
}
