package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when an imported file cannot be stored as an installation package.
 */
public class InstallationPackageImportFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallationPackageImportFailureException(final String message) {
        super(message);
    }
}
