package com.telteno.fsa;

import com.telteno.common.lang.FException;

/**
 * Thrown when a session cannot be started. The localized message is shown to the user, unless the
 * user has already been told.
 */
public class SessionStartException extends FException {

    private static final long serialVersionUID = 6406216376713616582L;

    private final boolean messageAlreadyDisplayed;

    public SessionStartException(String message, Throwable cause, String localizedMessage) {
        this(message, cause, localizedMessage, false);
    }

    public SessionStartException(String message, Throwable cause, String localizedMessage,
                                 boolean messageAlreadyDisplayed) {
        super(message, cause, localizedMessage);
        this.messageAlreadyDisplayed = messageAlreadyDisplayed;
    }

    public boolean isMessageAlreadyDisplayed() {
        return messageAlreadyDisplayed;
    }
}
