/*
 * Sums several numeric status values per product into a Long and formats the total with
 * locale-dependent grouping.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Returns a sum of status values of all OIDs specified for the first product
 * that has a non-empty status; values that cannot be parsed count as 0.
 */
public class StatusValuesSumHostProperty extends AbstractStatusInfoHostProperty {

    /**
     * Default-locale number format, so 1234567 shows as "1,234,567" in an English locale.
     */
    private static final NumberFormat FORMAT = NumberFormat.getInstance();

    private final Map<Oid, List<Oid>> oids;

    public StatusValuesSumHostProperty(FspmcApi fspmc, String name, String id, Map<Oid, List<Oid>> oids) {
        super(fspmc, name, id);
        this.oids = oids;
    }

    @Override
    protected Collection<Oid> getProductOids() {
        return this.oids.keySet();
    }

    @Override
    protected Long getValueForInstalledProduct(Host host, Oid productOid) {
        long result = 0;
        final List<Oid> statisticsOids = oids.get(productOid);
        // Each listed OID adds its parsed value: statuses "5" and "7" give 12, and an empty OID
        // list gives 0.
        for (Oid oid : statisticsOids) {
            result += getStatisticValue(host, oid);
        }
        return LongUtils.asLong(result);
    }

    /**
     * getStatusValue turns an empty status into null before parsing; any FNumberFormatException
     * from LongUtils makes this term 0 rather than failing the whole sum.
     */
    private long getStatisticValue(Host host, Oid oid) {
        try {
            return LongUtils.parseLong(getStatusValue(host, oid));
        } catch (FNumberFormatException ex) {
            return 0;
        }
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        final Long value = getValueForInstalledProduct(host, productOid);
        return value != null ? FORMAT.format(value) : "";
    }
}
