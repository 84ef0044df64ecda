package com.telteno.fspms.api.policy;

/**
 * Thrown by the server when a table row is added whose index values are taken by a row of the
 * table already.
 */
public class RowAlreadyExistsException extends Exception {

    private static final long serialVersionUID = 1L;

    public RowAlreadyExistsException(String message) {
        super(message);
    }
}
