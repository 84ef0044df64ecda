/*
 * Base for host properties read from a host's status info strings, which are keyed by numbered OID
 * strings. Both getValue and getVisualValueRepresentation first pick the installed product, then
 * delegate to subclass hooks for either that product or the no-product case. The installed product
 * is the first OID from getProductOids whose status is non-empty. Helpers turn empty status
 * strings into null, parse them as integers, and render a status value through its MIB leaf for
 * the host's MIB version.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.AbstractHostProperty;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;

public abstract class AbstractStatusInfoHostProperty extends AbstractHostProperty {

    protected AbstractStatusInfoHostProperty(FspmcApi fspmc, String name, String id) {
        super(fspmc, name, id);
    }

    /**
     * Final so every subclass keeps the same product-selection step; the result is null when no
     * product is found, unless the hook is overridden.
     */
    @Override
    public final Object getValue(Host host) {
        final Oid productOid = getInstalledProductOid(host);
        if (productOid == null) {
            return getValueForNoInstalledProducts();
        } else {
            return getValueForInstalledProduct(host, productOid);
        }
    }

    @Override
    public final String getVisualValueRepresentation(Host host) {
        final Oid productOid = getInstalledProductOid(host);
        if (productOid == null) {
            return getVisualRepresentationForNoInstalledProducts();
        } else {
            return getVisualValueRepresentationForInstalledProduct(host, productOid);
        }
    }

    /**
     * The first match wins, so when several products report status, the iteration order of the
     * collection decides which one is used.
     */
    private Oid getInstalledProductOid(Host host) {
        for (Oid product : getProductOids()) {
            if (isStatusNotEmpty(host, product)) {
                return product;
            }
        }
        return null;
    }

    protected abstract Collection<Oid> getProductOids();

    protected abstract Object getValueForInstalledProduct(Host host, Oid productOid);

    protected Object getValueForNoInstalledProducts() {
        return null;
    }

    /**
     * Default rendering: a null value becomes an empty string.
     */
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        final Object value = getValueForInstalledProduct(host, productOid);
        return value != null ? value.toString() : "";
    }

    protected String getVisualRepresentationForNoInstalledProducts() {
        return NA;
    }

    /**
     * Empty and null status strings both come back as null, so callers need only one check.
     */
    protected final String getStatusValue(Host host, Oid oid) {
        final String value = host.getStatusInfo(oid.getNumberedString());
        return !StringUtils.isNullOrEmpty(value) ? value : null;
    }

    /**
     * Parses the normalised value; an FNumberFormatException from IntegerUtils goes to the caller,
     * which decides the fallback.
     */
    protected final int getIntStatusValue(Host host, Oid oid) throws FNumberFormatException {
        return IntegerUtils.parseInt(getStatusValue(host, oid));
    }

    protected final boolean isStatusNotEmpty(Host host, Oid oid) {
        final String value = host.getStatusInfo(oid.getNumberedString());
        return !StringUtils.isNullOrEmpty(value);
    }

    protected final String getStatusValueVisualRepresentation(Host host, Oid statusOid) {
        return getStatusValueVisualRepresentation(host, statusOid, getStatusValue(host, statusOid));
    }

    /**
     * The MIB is found by the status OID and read at the version the status manager reports for
     * this host. Only a leaf node gets policy-aware rendering, and it uses empty effective
     * policies. With no MIB or no leaf, the raw value is returned, or an empty string for null.
     */
    protected final String getStatusValueVisualRepresentation(Host host, Oid statusOid, String value) {
        final MIB mib = fspmc.getMibManager().getMib(statusOid.getNumberedString());
        if (mib != null) {
            final int version = fspmc.getStatusManager().getDomainMibVersion(mib, host);
            final MIBNode node = mib.getNode(statusOid.getNumberedString(), version);
            if (node instanceof MIBLeaf) {
                final MIBLeaf leaf = (MIBLeaf) node;
                return PolicyUtils.getValueVisualRepresentation(leaf, value, EffectivePolicies.EMPTY_EFFECTIVE_POLICIES, version);
            }
        }
        return value != null ? value : "";
    }
}
