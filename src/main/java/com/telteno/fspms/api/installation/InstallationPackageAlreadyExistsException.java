package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when a package is imported without replacing and a package of the same name already exists.
 */
public class InstallationPackageAlreadyExistsException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallationPackageAlreadyExistsException(final String message) {
        super(message);
    }
}
