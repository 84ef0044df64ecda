/*
 * Works out the policy setting actually in force on a host for the first product with non-empty
 * status. Each product maps to PolicyInForceParams: a new statistics OID read straight from
 * status, and an old settings OID resolved through the overridden policies and the MIB. getValue
 * returns the raw string, and the visual form renders whichever OID supplied it through its MIB
 * leaf, falling back to UNKNOWN. getPolicyOids lists the old settings OIDs.
 * setOverriddenPoliciesSource must be called before any lookup reaches one of them, because the
 * source is used without a null check.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.policy.HostPropertyBasedOnPolicy;
import com.telteno.fspmc.ui.av.hostproperty.policy.OverriddenPoliciesSource;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates the logic to retrieve 'Policy in Force' information about particular product.
 *
 * The following rules are applied:
 * 1) if the new style statistics parameter has a status value we take it
 * 2) otherwise, if an old settings OID is defined:
 *    - the overridden policy value is taken if it is final
 *    - else the status value of the old settings OID is taken
 *    - else the overridden policy value (if any) is taken
 */
public class PolicyInForceHostProperty extends AbstractStatusInfoHostProperty implements HostPropertyBasedOnPolicy {

    private final Map<Oid, PolicyInForceParams> oids;
	/**
	 * Set after construction; it stays null until setOverriddenPoliciesSource is called.
	 */
	private OverriddenPoliciesSource overriddenPoliciesSource;

    public PolicyInForceHostProperty(FspmcApi fspmc, String name, String id, Map<Oid, PolicyInForceParams> oids) {
        super(fspmc, name, id);
        this.oids = oids;
    }

    @Override
    protected Collection<Oid> getProductOids() {
        return this.oids.keySet();
    }

    @Override
    protected String getValueForInstalledProduct(Host host, Oid productOid) {
        final PolicyInForceParams params = oids.get(productOid);
        // A non-empty new statistics value always wins, even when an old settings OID is also
        // defined.
        if (params.getNewStatisticsOid() != null) {
            final String newStatisticsValue = getStatusValue(host, params.getNewStatisticsOid());
            if (newStatisticsValue != null) {
                return newStatisticsValue;
            }
        }
        if (shouldBestGuess(params)) {
            return tryBestGuess(host, params.getOldSettingsOid());
        } else {
            return null;
        }
    }

    /**
     * Repeats the lookup order of getValueForInstalledProduct, so the rendered text comes from the
     * same OID as the value, and each OID is rendered with its own MIB leaf.
     */
    @Override
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        final PolicyInForceParams params = oids.get(productOid);
        final Oid newStatisticsOid = params.getNewStatisticsOid();
        if (newStatisticsOid != null) {
            final String newValue = getStatusValue(host, newStatisticsOid);
            if (newValue != null) {
                return getStatusValueVisualRepresentation(host, newStatisticsOid, newValue);
            }
        }

        if (shouldBestGuess(params)) {
            final Oid oldSettingsOid = params.getOldSettingsOid();
            final String oldValue = tryBestGuess(host, oldSettingsOid);
            if (oldValue != null) {
                return getStatusValueVisualRepresentation(host, oldSettingsOid, oldValue);
            }
        }
        return UNKNOWN;
    }

    private boolean shouldBestGuess(PolicyInForceParams params) {
        return params.getOldSettingsOid() != null;
    }

    /**
     * Example: a policy value "1" marked final returns "1". If it is not final and status holds
     * "0", the result is "0"; if status is empty, the result is "1". With no MIB leaf the policy
     * value is null, so only the status is used.
     */
    private String tryBestGuess(Host host, Oid oid) {
        final String policyValue = getPolicyValue(host, oid);
        if (policyValue != null && isFinal(host, oid)) {
            return policyValue;
        } else {
            final String statusValue = getStatusValue(host, oid);
            if (statusValue != null) {
                return statusValue;
            } else {
                return policyValue;
            }
        }
    }

    /**
     * Null when the OID has no MIB or resolves to a non-leaf node at the host's MIB version;
     * otherwise the overridden policy setting for this host.
     */
    private String getPolicyValue(Host host, Oid oid) {
        final MIBLeaf leaf = getLeafMibNode(host, oid);
        if (leaf != null) {
            return overriddenPoliciesSource.getOverriddenPolicies().getLeafSetting(host, leaf);
        } else {
            return null;
        }
    }

    /**
     * Without a leaf the setting cannot be final, so tryBestGuess falls through to the status
     * value.
     */
    private boolean isFinal(Host host, Oid oid) {
        final MIBLeaf leaf = getLeafMibNode(host, oid);
        return leaf != null && overriddenPoliciesSource.getOverriddenPolicies().isFinal(host, leaf);
    }

    private MIBLeaf getLeafMibNode(Host host, Oid oid) {
        final MIB mib = this.fspmc.getMibManager().getMib(oid.getNumberedString());
        if (mib != null) {
            final int version = getMibVersion(host, mib);
            final MIBNode node = mib.getNode(oid.getNumberedString(), version);
            if (node instanceof MIBLeaf) {
                return (MIBLeaf) node;
            }
        }
        return null;
    }

    private int getMibVersion(Host host, final MIB mib) {
        return this.fspmc.getStatusManager().getDomainMibVersion(mib, host);
    }

	/**
	 * Only old settings OIDs count as policies, and new statistics OIDs are left out. Products
	 * that share an OID add one entry, and the set is sized for the product count.
	 */
	@Override
	public Set<String> getPolicyOids() {
		final Set<String> policyOids =
			new HashSet<String>(FCollections.getHashMapCapacity(oids.size()));
		for (PolicyInForceParams params : oids.values()) {
			final Oid settingsOid = params.getOldSettingsOid();
			if (settingsOid != null) {
				policyOids.add(settingsOid.getNumberedString());
			}
		}
		return policyOids;
	}

	@Override
	public void setOverriddenPoliciesSource(OverriddenPoliciesSource overriddenPoliciesSource) {
		this.overriddenPoliciesSource = overriddenPoliciesSource;
	}

    public static final class PolicyInForceParams {

        private final Oid newStatisticsOid;

        private final Oid oldSettingsOid;

        public PolicyInForceParams(Oid newStatisticsOid, Oid oldSettingsOid) {
            // At least one OID is required and either may be null; a missing old settings OID
            // turns the policy lookup off entirely.
            AssertUtils.checkParam(newStatisticsOid != null || oldSettingsOid != null, "both old and new oids cannot be null");
            this.newStatisticsOid = newStatisticsOid;
            this.oldSettingsOid = oldSettingsOid;
        }

        public Oid getNewStatisticsOid() {
            return this.newStatisticsOid;
        }

        public Oid getOldSettingsOid() {
            return this.oldSettingsOid;
        }
    }
}
