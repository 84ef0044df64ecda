/*
 * Exception for a server that needs a newer client, carrying the required version in plain and
 * localized form to FException.
 */
package com.telteno.fsa;

import com.telteno.common.lang.FException;

public final class NewerPmcRequiredException extends FException {

    //CHECKSTYLE:OFF
    private static final long serialVersionUID = -1783114852862421003L;
    //CHECKSTYLE:ON

    public NewerPmcRequiredException(String requiredVersion, String localizedRequiredVersion) {
        super(requiredVersion, localizedRequiredVersion);
    }
}
