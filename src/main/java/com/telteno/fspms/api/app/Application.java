package com.telteno.fspms.api.app;

import java.io.Serializable;

/**
 * An application that a host reported, identified by the digest of its executable.
 */
public final class Application implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long domainId;
    private final String digest;
    private final String exeName;
    private final String version;
    private final String publisher;
    private final String description;

    /**
     * @param domainId the id of the host that reported the application, or -1 for none
     * @param digest the digest of the application's executable
     * @param exeName the file name of the executable
     * @param version the application's version
     * @param publisher the application's publisher
     * @param description the application's description
     */
    public Application(final long domainId, final String digest, final String exeName, final String version,
        final String publisher, final String description) {
        this.domainId = domainId;
        this.digest = digest;
        this.exeName = exeName;
        this.version = version;
        this.publisher = publisher;
        this.description = description;
    }

    public long getDomainId() {
        return domainId;
    }

    public String getDigest() {
        return digest;
    }

    public String getExeName() {
        return exeName;
    }

    public String getVersion() {
        return version;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDescription() {
        return description;
    }
}
