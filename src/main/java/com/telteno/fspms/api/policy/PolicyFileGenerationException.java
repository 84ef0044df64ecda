package com.telteno.fspms.api.policy;

/**
 * Thrown by the server when a policy file cannot be made (e.g. for an unknown host).
 */
public class PolicyFileGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public PolicyFileGenerationException(String message) {
        super(message);
    }

    public PolicyFileGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
