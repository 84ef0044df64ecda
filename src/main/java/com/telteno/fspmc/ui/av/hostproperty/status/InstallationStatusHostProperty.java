/*
 * Reports whether a product is installed on the host, both as a Boolean and as YES or NO.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.util.Map;

public final class InstallationStatusHostProperty extends StatusValueHostProperty {

    public InstallationStatusHostProperty(FspmcApi fspmc, String name, String id, Map<Oid, Oid> productOidToValueOid) {
        super(fspmc, name, id, productOidToValueOid);
    }

    /**
     * True only if the product's value OID has a non-empty status; a product can be selected by
     * its own status and still yield false here.
     */
    @Override
    protected Boolean getValueForInstalledProduct(Host host, Oid productOid) {
        final Object value = super.getValueForInstalledProduct(host, productOid);
        return value != null;
    }

    /**
     * With no product found the value is false, not null, so it displays as NO.
     */
    @Override
    protected Object getValueForNoInstalledProducts() {
        return false;
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        return getValueForInstalledProduct(host, productOid) ? YES : NO;
    }
    
    @Override
    protected String getVisualRepresentationForNoInstalledProducts() {
    	return NO;
    }
}
