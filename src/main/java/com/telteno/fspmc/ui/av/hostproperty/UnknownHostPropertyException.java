package com.telteno.fspmc.ui.av.hostproperty;

/**
 * Thrown when the params of a host property match no known kind of host property.
 */
public final class UnknownHostPropertyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownHostPropertyException(String message) {
        super(message);
    }
}
