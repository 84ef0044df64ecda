package com.telteno.fspms.api.installation;

import com.telteno.commons.java.util.version.FscVersion;

import java.io.Serializable;

/**
 * A product and a range of its versions that an installation package can upgrade, besides older
 * versions of its own product. A null bound leaves that side of the range open; bounds are
 * inclusive.
 */
public final class UpgradeConstraint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Product sourceProduct;

    private final FscVersion minVersion;

    private final FscVersion maxVersion;

    public UpgradeConstraint(final Product sourceProduct, final FscVersion minVersion, final FscVersion maxVersion) {
        if (sourceProduct == null) {
            throw new IllegalArgumentException("sourceProduct is null");
        }
        this.sourceProduct = sourceProduct;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Tells whether the package can upgrade the installed product version: the package is no
     * hotfix, and it either holds a newer version of the same product or has a constraint that
     * accepts the installed product version. A product version without a version is never
     * upgraded.
     */
    public static boolean canBeUpgraded(final ProductVersion installed, final InstallationPackage installationPackage) {
        if (installed.getVersion() == null || installationPackage.isHotfix()) {
            return false;
        }
        if (installed.getProduct().equals(installationPackage.getTargetProduct())
            && installationPackage.getProductVersion() != null
            && installed.getVersion().compareTo(installationPackage.getProductVersion()) < 0) {
            return true;
        }
        for (final UpgradeConstraint constraint : installationPackage.getUpgradeConstraints()) {
            if (constraint.accepts(installed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the installed product version is of the source product and within the range.
     */
    private boolean accepts(final ProductVersion installed) {
        final FscVersion version = installed.getVersion();
        return version != null
            && sourceProduct.equals(installed.getProduct())
            && (minVersion == null || minVersion.compareTo(version) <= 0)
            && (maxVersion == null || maxVersion.compareTo(version) >= 0);
    }
}
