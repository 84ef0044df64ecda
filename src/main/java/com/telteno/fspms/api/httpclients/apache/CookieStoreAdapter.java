package com.telteno.fspms.api.httpclients.apache;

import org.apache.http.client.CookieStore;

/**
 * The cookies the console sends to the server with its remoting calls, for one server. The
 * console sets a cookie with setCookie (e.g. its Bayeux client id); the Apache HTTP client made by
 * ApacheHttpClientFactory sends the cookies of getCookieStore.
 */
public interface CookieStoreAdapter {

    /**
     * Sets a cookie for the server, replacing one with the same name.
     */
    void setCookie(String cookieName, String value);

    /**
     * @return the store that holds the cookies
     */
    CookieStore getCookieStore();
}
