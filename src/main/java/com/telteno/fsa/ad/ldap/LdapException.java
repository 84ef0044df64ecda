package com.telteno.fsa.ad.ldap;

public final class LdapException extends Exception {

    // localized error message that can be openly shown to the user
    public final String UserFriendlyMessage;

    public LdapException(Exception innerException, String userFriendlyMessage) {
        super(userFriendlyMessage, innerException);
        UserFriendlyMessage = userFriendlyMessage;
    }
}
