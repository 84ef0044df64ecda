package com.telteno.fspms.api.installation;

import java.io.Serializable;

/**
 * What a hotfix package applies to: the OID of the target product and the range of its versions,
 * both bounds inclusive. The bounds are version texts as the package states them and may be null
 * or not valid versions.
 */
public final class HotfixDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String targetOid;

    private final String minVersion;

    private final String maxVersion;

    public HotfixDescription(final String targetOid, final String minVersion, final String maxVersion) {
        this.targetOid = targetOid;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Returns the product OID of the target product; its version OID is this followed by ".2.1".
     */
    public String getTargetOid() {
        return targetOid;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }
}
