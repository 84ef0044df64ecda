package com.telteno.fspmc.ui.av.hostproperty.status;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

import java.math.BigInteger;
import java.util.Map;

/**
 * The installed version of a product, read from the product's version status value. Versions are
 * sorted part by part, numbers as numbers, so "5.10" comes after "5.9".
 */
public final class InstalledVersionHostProperty extends StatusValueHostProperty {

    public InstalledVersionHostProperty(FspmcApi fspmc, String name, String id, Map<Oid, Oid> productOidToVersionOid) {
        super(fspmc, name, id, productOidToVersionOid);
    }

    /**
     * Hosts without a version come first; the others are ordered by their versions.
     */
    @Override
    public int compareValuesFor(Host host1, Host host2) {
        final Object value1 = getValue(host1);
        final Object value2 = getValue(host2);
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        return compareVersions(value1.toString(), value2.toString());
    }

    /**
     * Splits both versions into runs of digits and runs of other characters and compares them run
     * by run: two digit runs by their numbers, anything else by its text ignoring case. When all
     * runs are equal, the version with more runs is the greater one.
     */
    static int compareVersions(String version1, String version2) {
        final String[] parts1 = version1.trim().split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        final String[] parts2 = version2.trim().split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        final int count = Math.min(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            final int result;
            if (isNumber(parts1[i]) && isNumber(parts2[i])) {
                result = new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i]));
            } else {
                result = parts1[i].compareToIgnoreCase(parts2[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        return parts1.length - parts2.length;
    }

    private static boolean isNumber(String part) {
        return part.matches("\\d+");
    }
}
