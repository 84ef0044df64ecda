/*
 * Tracks which status OIDs should be fetched on the next MIB update, and turns host status strings
 * into MIB versions, version lists and policy-aware tables. Registration is gated by a flag:
 * openOidRegistration must come before registerCachedOids or registerOids, otherwise they throw,
 * and closeOidRegistration ends the window. MIB versions are found by walking the domain tree down
 * to its hosts and reading each host's product version OID. getStatusTable hands the status string
 * and the resolved version to a new TableCreator.
 */
package com.telteno.fsa.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.domain.rule.ImportRules;
import com.telteno.fspms.api.policy.OverriddenPolicies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

/**
 * A helper class for getting status data.
 */
public final class StatusManagerImpl implements StatusManager {

    private MibManager mibManager;
    private GUIManagerPrv guiManager;
    /**
     * Wrapped with Collections.synchronizedSet so each add and addAll is synchronized on the set;
     * getRegisteredOids hands out this same instance, so callers also see later additions.
     */
    private final Set<String> registeredOids = Collections.synchronizedSet(new HashSet<String>(128));
    /**
     * Volatile, so a change made by open or close in one thread is seen by a thread calling
     * registerCachedOids.
     */
    private volatile boolean oidRegistrationOpen = false; // true iff we are registering OIDs to be received

    @Inject
    public void setMibManager(MibManager mibManager) {
        this.mibManager = mibManager;
    }

    @Inject
    public void setGuiManager(GUIManagerPrv guiManager) {
        this.guiManager = guiManager;
    }

    @Override
    public void registerOids() {
        // Every registration here goes through registerCachedOids, so this method throws
        // IllegalStateException unless registration is open.
        registerCachedOids(ImportRules.OIDS_FOR_RULES_MATCHING);

        List<MIB> mibs = mibManager.getMibs();
        for (MIB mib : mibs) {
            String oid = getProductOid(mib);
            // The ".2.4" suffix is the same OID that getMibVersionOid reads to work out domain MIB
            // versions.
            registerCachedOids(Collections.singleton(oid + ".2.1"));
            registerCachedOids(Collections.singleton(oid + ".2.4"));
        }
    }

    private String getProductOid(MIB mib) {
        return mib.getCompany().getProduct().getOid();
    }

    @PreDestroy
    public void dispose() {
        // nothing to release
    }

    @Override
    public int getDomainMibVersion(MIB mib, Domain domain) {
        // The search starts at -1 so a tree with no hosts can be told apart from one whose hosts
        // report version 0.
        int domainMibVersion = getDomainMibVersionImpl(mib, getMibVersionOid(mib), domain, -1);
        // -1 means that the domain contains no hosts; fall back to the MIB latest version in this case
        return (domainMibVersion != -1) ? domainMibVersion : mib.getLatestVersion();
    }

    private String getMibVersionOid(MIB mib) {
        return getProductOid(mib) + ".2.4";
    }

    /**
     * @param productVersionOid the OID for getting the products version from a host
     * @see #getDomainMibVersion(MIB, Domain)
     */
    private int getDomainMibVersionImpl(MIB mib, String productVersionOid, Domain domain, int domainMibVersion) {
        if (domain instanceof Host) {
            try {
                String versionStr = domain.getStatusInfo(productVersionOid);
                if (versionStr != null) {
                    // the MIB tree number is the latest version that is claimed to be supported by the products
                    int version = IntegerUtils.parseInt(versionStr) - 1;
                    // Example: with latest version 5, a host reporting "4" gives 3, while "7"
                    // gives 6, which is out of range, so 5 is returned.
                    if (version >= 0 && version <= mib.getLatestVersion()) {
                        // a version outside [0, latest_version] falls back to the latest version
                        return version;
                    }
                }
            } catch (FNumberFormatException e) {
                // A version string that cannot be parsed is logged, and the host then counts as
                // supporting the latest version.
                ErrorLog.log(e);
            }
            return mib.getLatestVersion();
        } else {
            for (int i = 0; i < domain.getChildCount(); i++) {
                // A child domain with no hosts returns the version found so far, or -1.
                int currentMibVersion = getDomainMibVersionImpl(mib, productVersionOid, domain.getChildAt(i),
                        domainMibVersion);
                // Keeps the highest version seen among the children. Example: with latest 5,
                // children giving 2 and then 5 stop the loop at the second child, since no child
                // ever returns more than the latest.
                domainMibVersion = Math.max(currentMibVersion, domainMibVersion);
                if (domainMibVersion == mib.getLatestVersion()) {
                    break;
                }
            }
        }
        // -1 means that the domain contains no hosts
        return domainMibVersion;
    }

    @Override
    public Table getStatusTable(Host host, String tableOid, EffectivePolicies policies, int mibVersion) {
        AssertUtils.checkParamIsNotNull(host);
        AssertUtils.checkParamIsNotNull(tableOid);

        String tableString = host.getStatusInfo(tableOid);
        // A missing or empty status value returns null before any TableCreator is built.
        if (StringUtils.isNullOrEmpty(tableString))
            return null;

        // A negative version means the host's own MIB version is used, resolved from the MIB that
        // owns tableOid.
        if (mibVersion < 0)
            mibVersion = getDomainMibVersion(mibManager.getMib(tableOid), host);

        return new TableCreator(this, mibManager, tableOid, host, policies).getTable(tableString, mibVersion);
    }

    @Override
    public Table getStatusTable(Host host, String tableOid, OverriddenPolicies policyValues, int mibVersion, String tableString) {
        AssertUtils.checkParamIsNotNull(host);
        AssertUtils.checkParamIsNotNull(tableOid);

        if (StringUtils.isNullOrEmpty(tableString)) {
            return null;
        }

        if (mibVersion < 0)
            mibVersion = getDomainMibVersion(mibManager.getMib(tableOid), host);

        return new TableCreator(this, mibManager, tableOid, host, policyValues).getTable(tableString, mibVersion);
    }

    @Override
    public Enumeration<String> getInstalledProductVersions(MIBProduct productNode) {
        return getInstalledProductVersions(productNode, guiManager.getSelectedDomain());
    }

    @Override
    public Enumeration<String> getInstalledProductVersions(MIBProduct productNode, Domain domain) {
        Set<String> versions = new HashSet<>();
        MIBNode statisticsNode = null, node = null;
        int mibVersion = productNode.getMib().getLatestVersion();

        // Takes child 2 of the product node and then child 1 of it, both in the latest MIB
        // version, and reads that node's OID on each host; if either node is missing, no host is
        // read and the result is empty.
        statisticsNode = productNode.getChild(2L, mibVersion);
        if (statisticsNode instanceof MIBTree) {
            node = ((MIBTree) statisticsNode).getChild(1L, mibVersion);
        }
        if (node != null) {
            this.traverseDomain(domain, versions, node.getOid());
        }

        List<String> sortedVersions = new ArrayList<>();
        boolean inserted;

        // Insertion into ascending String order, so "10.0" comes before "9.1"; duplicates were
        // already removed by the set.
        for (String v : versions) {
            inserted = false;
            for (int i = 0; i < sortedVersions.size(); ++i) {
                if (sortedVersions.get(i).compareTo(v) >= 0) {
                    sortedVersions.add(i, v);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                sortedVersions.add(v);
            }
        }
        return Collections.enumeration(sortedVersions);
    }

    private void traverseDomain(Domain domain, Set<String> versions, String oid) {
        // Hosts add their non-empty value, and every domain then recurses into its children from
        // last to first, an order that does not change the set.
        if (domain instanceof Host) {
            String statusString = domain.getStatusInfo(oid);
            if (!StringUtils.isNullOrEmpty(statusString)) {
                versions.add(statusString);
            }
        }

        for (int i = domain.getChildCount(); --i >= 0;) {
            Domain child = domain.getChildAt(i);
            traverseDomain(child, versions, oid);
        }

    }

    @Override
    public void openOidRegistration() {

        oidRegistrationOpen = true;
    }

    @Override
    public void registerCachedOids(Set<String> oids) {
        if (!oidRegistrationOpen) {
            throw new IllegalStateException("OID registration has been closed, status has been already requested from server");
        }

        registeredOids.addAll(oids);
    }

    @Override
    public void closeOidRegistration() {
        oidRegistrationOpen = false;
    }

    @Override
    public Set<String> getRegisteredOids() {
        // Returns the live synchronized set rather than a copy, so iterating it needs
        // synchronizing on the set.
        return registeredOids;
    }
}
