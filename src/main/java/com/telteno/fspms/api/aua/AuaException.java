package com.telteno.fspms.api.aua;

/**
 * Thrown by the server when it cannot tell which database updates it has.
 */
public class AuaException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuaException(final String message) {
        super(message);
    }
}
