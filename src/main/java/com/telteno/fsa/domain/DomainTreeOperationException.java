/*
 * Exception the domain manager throws when a tree operation fails. Its constructors are
 * package-private, so only classes in this package create it; the two-string form passes a null
 * cause, and all forms pass their arguments straight to FException.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.FException;

public class DomainTreeOperationException extends FException {

    private static final long serialVersionUID = -6324916169008806287L;

    DomainTreeOperationException(final Throwable cause) {

        super(cause);
    }

    DomainTreeOperationException(final String message, final String localizedMessage) {

        this(message, null, localizedMessage);
    }

    DomainTreeOperationException(
        final String message, final Throwable cause, final String localizedMessage
    ) {

        super(message, cause, localizedMessage);
    }
}
