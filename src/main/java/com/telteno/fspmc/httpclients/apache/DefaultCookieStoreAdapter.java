/*
 * Collects cookies, set by name and value, into one Apache HttpClient BasicCookieStore and exposes
 * that store for an HTTP client to use.
 */
package com.telteno.fspmc.httpclients.apache;

import com.telteno.fspms.api.httpclients.apache.CookieStoreAdapter;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class DefaultCookieStoreAdapter implements CookieStoreAdapter {

	private final CookieStore cookieStore = new BasicCookieStore();
	private final String domainName;

	public DefaultCookieStoreAdapter(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public void setCookie(String cookieName, String value) {
		// Every cookie gets the domain given at construction. BasicCookieStore replaces an
		// existing cookie with the same name and domain, so repeating a name overwrites its value.
		BasicClientCookie cookie = new BasicClientCookie(cookieName, value);
		cookie.setDomain(domainName);
		cookieStore.addCookie(cookie);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}
}
