package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when a package to be deleted is still used by policy-based installation operations.
 */
public class InstallationPackageIsInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallationPackageIsInUseException(final String message) {
        super(message);
    }
}
