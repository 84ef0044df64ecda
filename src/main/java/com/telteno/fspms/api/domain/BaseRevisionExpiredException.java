package com.telteno.fspms.api.domain;

/**
 * Thrown by the server when it can no longer tell the changes of the domain tree since the given
 * revision; the whole tree must be read again.
 */
public class BaseRevisionExpiredException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseRevisionExpiredException(String message) {
        super(message);
    }
}
