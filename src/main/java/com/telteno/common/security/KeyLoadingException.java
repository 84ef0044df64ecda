package com.telteno.common.security;

import com.telteno.common.lang.FException;

/**
 * Thrown when a key cannot be read from a file or its contents are not a valid key.
 */
public class KeyLoadingException extends FException {

    private static final long serialVersionUID = -4401265387612040763L;

    public KeyLoadingException(final String message, final Throwable cause) {
        super(message, cause, message);
    }
}
