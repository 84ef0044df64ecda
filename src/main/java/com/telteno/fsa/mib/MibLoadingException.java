package com.telteno.fsa.mib;

import com.telteno.common.lang.FException;

/**
 * Thrown when the MIBs cannot be read from the server.
 */
public class MibLoadingException extends FException {

    private static final long serialVersionUID = 3265404932361771046L;

    public MibLoadingException(String message, Throwable cause, String localizedMessage) {
        super(message, cause, localizedMessage);
    }
}
