package com.telteno.fsa.extension;

import com.telteno.common.lang.FException;

/**
 * Thrown by an extension that cannot start the operation it was given, e.g. an installation
 * extension whose installation cannot go on.
 */
public class StartException extends FException {

    private static final long serialVersionUID = -4725003167429183160L;

    public StartException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    public StartException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
