package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when no installation package has the given id.
 */
public class InstallationPackageNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallationPackageNotFoundException(final String message) {
        super(message);
    }
}
