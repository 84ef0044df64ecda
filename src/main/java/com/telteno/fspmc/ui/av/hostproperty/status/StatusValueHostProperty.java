/*
 * Shows, for the first product with non-empty status, the status string stored under the value OID
 * mapped to that product.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.Map;

public class StatusValueHostProperty extends AbstractStatusInfoHostProperty {

    private final Map<Oid, Oid> productOidToValueOid;

    public StatusValueHostProperty(FspmcApi fspmc, String name, String id,
            Map<Oid, Oid> productOidToValueOid) {

        super(fspmc, name, id);
        AssertUtils.checkParamIsNotNull(productOidToValueOid);
        this.productOidToValueOid = productOidToValueOid;
    }

	/**
	 * Final: subclasses can change how the value is converted but not which products are checked.
	 */
	@Override
    protected final Collection<Oid> getProductOids() {
        return this.productOidToValueOid.keySet();
    }

    protected final Oid getValueOid(Oid productOid) {
        return this.productOidToValueOid.get(productOid);
    }

    @Override
    protected Object getValueForInstalledProduct(Host host, Oid productOid) {
        return getStatusValue(host, getValueOid(productOid));
    }

    /**
     * Strings get MIB-based rendering for the value OID. Non-string values from subclasses, such
     * as a BigInteger, use toString, and null gives UNKNOWN.
     */
    @Override
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        final Object value = getValueForInstalledProduct(host, productOid);
        if (value instanceof String) {
            return getStatusValueVisualRepresentation(host, getValueOid(productOid), (String) value);
        } else if (value != null) {
            return value.toString();
        } else {
            return UNKNOWN;
        }
    }
}
