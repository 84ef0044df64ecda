package com.telteno.fspms.api.httpclients.credential;

import org.eclipse.jetty.client.security.Realm;
import org.eclipse.jetty.client.security.RealmResolver;

/**
 * The user name and password with which the console signs in to the server, as the Jetty HTTP
 * client of the Bayeux notifications needs them: a Realm (the credentials) that is also the
 * RealmResolver of the client.
 */
public interface FspmsUserRealm extends Realm, RealmResolver {

    /**
     * Replaces the user name and password.
     */
    void setUserCredentials(String principal, String credentials);
}
