/*
 * A serializable value of an installation operation type and an optional target product version.
 * Equality and hashing cover both fields. readResolve maps any deserialized object equal to
 * INSTALL_TO_ALL back to that shared instance, so reference comparisons with it still hold after
 * serialization.
 */
package com.telteno.fspmc.ui.installation;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.ProductVersion;

import java.io.Serializable;

public final class InstallationPackageAction implements Serializable {
    private static final long serialVersionUID = -3394805753207125127L;

    /**
     * Equal to what the no-argument constructor builds: INSTALL with a null target version.
     */
    public static InstallationPackageAction INSTALL_TO_ALL = new InstallationPackageAction();

    private final InstallationOperationType operationType;
    private final ProductVersion targetProductVersion;

    public InstallationPackageAction() {
        this(InstallationOperationType.INSTALL);
    }

    public InstallationPackageAction(InstallationOperationType operationType) {
        this(operationType, null);
    }

    /**
     * operationType is checked to be non-null; targetProductVersion may be null.
     */
    public InstallationPackageAction(InstallationOperationType operationType, ProductVersion targetProductVersion) {
        AssertUtils.checkParamIsNotNull(operationType);
        this.operationType = operationType;
        this.targetProductVersion = targetProductVersion;
    }

    public InstallationOperationType getOperationType() {
        return operationType;
    }

    public ProductVersion getTargetProductVersion() {
        return targetProductVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstallationPackageAction that = (InstallationPackageAction) o;

        // Operation types are compared by reference, and versions by equality that allows null on
        // either side.
        return ObjectUtils.equal(targetProductVersion, that.targetProductVersion) &&
                operationType == that.operationType;
    }

    @Override
    public int hashCode() {
        int result = operationType.hashCode();
        // A null version adds 0, so INSTALL_TO_ALL hashes to 31 times the hash of INSTALL.
        result = 31 * result + (targetProductVersion != null ? targetProductVersion.hashCode() : 0);
        return result;
    }

    /* Returns the shared INSTALL_TO_ALL instance on deserialization. */
    protected Object readResolve() {
        // equals is used rather than ==, because a freshly deserialized object is never the shared
        // instance itself.
        if (INSTALL_TO_ALL.equals(this)) {
            return INSTALL_TO_ALL;
        }
        return this;
    }
}
