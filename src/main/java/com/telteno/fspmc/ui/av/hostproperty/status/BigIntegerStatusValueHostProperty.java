/*
 * Status value property that turns a numeric status string into a BigInteger, so "12" becomes 12,
 * and keeps an unparseable string as it is.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.math.BigInteger;
import java.util.Map;

public final class BigIntegerStatusValueHostProperty extends StatusValueHostProperty {

    public BigIntegerStatusValueHostProperty(FspmcApi fspmc, String name, String id,
            Map<Oid, Oid> productOidToValueOid) {
        super(fspmc, name, id, productOidToValueOid);
    }

    @Override
    protected Object getValueForInstalledProduct(Host host, Oid productOid) {
        final Object value = super.getValueForInstalledProduct(host, productOid);
        if (value == null) {
            return null;
        }
        // A BigInteger is not a String, so the parent's visual rendering shows it with toString
        // rather than through the MIB leaf.
        try {
            return new BigInteger(value.toString());
        } catch (NumberFormatException ex) {
            return value;
        }
    }
}
