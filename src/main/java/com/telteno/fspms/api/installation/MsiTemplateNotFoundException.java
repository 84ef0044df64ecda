package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when an installation package carries no MSI template of its own.
 */
public class MsiTemplateNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public MsiTemplateNotFoundException(final String message) {
        super(message);
    }
}
