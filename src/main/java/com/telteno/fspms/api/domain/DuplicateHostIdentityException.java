package com.telteno.fspms.api.domain;

/**
 * Thrown by the server when a host is added or changed so that its identity would be the same as
 * another host's.
 */
public class DuplicateHostIdentityException extends Exception {

    private static final long serialVersionUID = 1L;

    public DuplicateHostIdentityException(String message) {
        super(message);
    }
}
