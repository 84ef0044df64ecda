package com.telteno.fspms.api.installation;

/**
 * Thrown by the server when an installation package carries no remote installation wizard.
 */
public class RiwsNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public RiwsNotFoundException(final String message) {
        super(message);
    }
}
