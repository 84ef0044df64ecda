/*
 * Presents a host status property whose value and display text for each installed product come
 * from two fixed, non-null maps keyed by product Oid. The three overridden hooks answer only from
 * these maps and ignore the host.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.Map;

public class StringValueHostProperty extends AbstractStatusInfoHostProperty
{
    private final Map<Oid, String> productOidToKey;
    private final Map<Oid, String> productOidToValue;

    public StringValueHostProperty(
        FspmcApi fspmc,
        String name,
        String infoId,
        Map<Oid, String> productOidToKey,
        Map<Oid, String> productOidToValue)
    {
        super(fspmc, name, infoId);

        AssertUtils.checkParamIsNotNull(productOidToKey);
        AssertUtils.checkParamIsNotNull(productOidToValue);

        this.productOidToKey = productOidToKey;
        this.productOidToValue = productOidToValue;
    }

    /**
     * Products are taken from the display map's keys, so an Oid found only in the key map is not
     * listed.
     */
    protected final Collection<Oid> getProductOids()
    {
        return productOidToValue.keySet();
    }

    protected Object getValueForInstalledProduct(Host host, Oid oid)
    {
        return productOidToKey.get(oid);
    }

    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid oid)
    {
        return productOidToValue.get(oid);
    }
}
