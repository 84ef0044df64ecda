/*
 * Reports in whole hours how long ago a per-product status time was taken, for the first product
 * with non-empty status. Each product OID maps to a DeltaDefinition. It names the status OID that
 * holds a time in seconds and says whether that time is subtracted from the host's last connection
 * time. The visual form turns the hour count into a localised less-than or more-than-one-hour
 * message, or UNKNOWN when no count can be computed.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.Map;

public final class CalcAndStatusTimesDeltaHostProperty extends AbstractStatusInfoHostProperty {

    private final Map<Oid, DeltaDefinition> oids;

    public CalcAndStatusTimesDeltaHostProperty(FspmcApi fspmc, String name, String id,
            Map<Oid, DeltaDefinition> nonUpdatedSignaturesOids) {

        super(fspmc, name, id);
        this.oids = nonUpdatedSignaturesOids;
    }

	@Override
    protected Collection<Oid> getProductOids() {
        return this.oids.keySet();
    }

    @Override
    protected Integer getValueForInstalledProduct(Host host, Oid productOid) {
        try {
            final DeltaDefinition deltaDef = oids.get(productOid);
            // Last connection time is in milliseconds, so it is divided by 1000 to match the
            // seconds in the status value; for any other minuend definition the minuend is 0,
            // which gives a negative delta.
            final int minuend = deltaDef.isSubtractFromLastConnectionTime()
                    ? (int) (host.getLastConnectionTime() / 1000)
                    : 0;
            final int subtrahend = getIntStatusValue(host, deltaDef.getSubtrahendOid());
            final int delta = minuend - subtrahend;
            // Integer division truncates toward zero: a last connection of 7,200,000 ms and a
            // status of 3,600 give 7,200 - 3,600 = 3,600 seconds, which is 1 hour, while 3,599
            // seconds would give 0.
            return IntegerUtils.asInteger(delta / 3600);
        } catch (FNumberFormatException ex) {
            return null;
        }
    }

    @Override
    protected String getVisualValueRepresentationForInstalledProduct(Host host, Oid productOid) {
        final Integer hours = getValueForInstalledProduct(host, productOid);
        // Zero and negative hour counts both map to the less-than-one-hour text.
        if (hours == null) {
            return UNKNOWN;
        } else if (hours <= 0) {
            return ResourceUtils.getResourceString("lessThanOneHour");
        } else {
            return ResourceUtils.getResourceString("moreThanOneHour", new Object[] {hours});
        }
    }

    public static final class DeltaDefinition {

        private static final String LAST_CONNECTION_TIME_DEF = "last-connection-time";

        private final String minuendDef;

        private final Oid subtrahendOid;

        public DeltaDefinition(String minuendDef, Oid subtrahendOid) {
            AssertUtils.checkParamIsNotNull(minuendDef);
            AssertUtils.checkParamIsNotNull(subtrahendOid);
            this.minuendDef = minuendDef;
            this.subtrahendOid = subtrahendOid;
        }

        public boolean isSubtractFromLastConnectionTime() {
            return this.minuendDef.equals(LAST_CONNECTION_TIME_DEF);
        }

        public Oid getSubtrahendOid() {
            return subtrahendOid;
        }
    }
}
