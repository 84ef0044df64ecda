package com.telteno.fsa;

import com.telteno.common.lang.FException;

/**
 * Thrown when the server is older than the API version this console needs.
 */
public final class NewerPmsRequiredException extends FException {

    private static final long serialVersionUID = 2871537014921436630L;

    private final String requiredApiVersion;
    private final String currentVersion;

    public NewerPmsRequiredException(String requiredApiVersion, String currentVersion) {
        this(requiredApiVersion, currentVersion, null);
    }

    public NewerPmsRequiredException(String requiredApiVersion, String currentVersion, Throwable cause) {
        super("server version " + currentVersion + " is older than the required API version " + requiredApiVersion,
                cause, null);
        this.requiredApiVersion = requiredApiVersion;
        this.currentVersion = currentVersion;
    }

    /**
     * The server API version the console needs.
     */
    public String getRequiredApiVersion() {
        return requiredApiVersion;
    }

    /**
     * The version the server reported.
     */
    public String getCurrentVersion() {
        return currentVersion;
    }
}
