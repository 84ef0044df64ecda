package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when an installation package has no entry of the given name.
 */
public class PackageEntryNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public PackageEntryNotFoundException(final String message) {
        super(message);
    }
}
