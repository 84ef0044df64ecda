/*
 * Wraps a non-null product version so statistics can use it as a map key. Equality and hashing go
 * by the wrapped version, so two instances holding equal versions count as one key.
 */
package com.telteno.fspms.api.installation;

import com.telteno.commons.java.util.version.FscVersion;

import java.io.Serializable;

/**
 * A version of a product as the product statistics report it.
 */
public final class VersionDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final FscVersion version;

    public VersionDefinition(final FscVersion version) {
        // Rejecting null here is what lets equals, hashCode and toString call the version without
        // their own null checks.
        if (version == null) {
            throw new IllegalArgumentException("version is null");
        }
        this.version = version;
    }

    public FscVersion getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof VersionDefinition && version.equals(((VersionDefinition) o).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version.toString();
    }
}
