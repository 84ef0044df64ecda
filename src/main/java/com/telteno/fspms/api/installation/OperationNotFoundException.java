package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when no policy-based installation operation has the given id.
 */
public class OperationNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationNotFoundException(final String message) {
        super(message);
    }
}
