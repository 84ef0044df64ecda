/*
 * Keeps the current user name and password in memory and acts as a Jetty realm: getRealm returns
 * this object for any realm name, destination or path. setUserCredentials also writes the pair
 * into the Apache CredentialsProvider for the session's server URL, so both HTTP clients use the
 * same login.
 */
package com.telteno.fspmc.ui.users;

import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspms.api.httpclients.apache.ApacheHttpClientFactory;
import com.telteno.fspms.api.httpclients.credential.FspmsUserRealm;

import java.io.IOException;

import org.apache.http.client.CredentialsProvider;
import org.eclipse.jetty.client.HttpDestination;
import org.eclipse.jetty.client.security.Realm;

public class CredentialsHolder implements FspmsUserRealm
{
	private String principal;
	private String credentials;

	private final CredentialsProvider credentialsProvider;
	private final SessionManagerPrv sessionManager;

	public CredentialsHolder(CredentialsProvider credentialsProvider, SessionManagerPrv sessionManager)
	{
		this.credentialsProvider = credentialsProvider;
		this.sessionManager = sessionManager;
	}

	public String getId()
	{
		// No realm id is supplied.
		return null;
	}

	public String getPrincipal()
	{
		return principal;
	}

	@Override
	public void setUserCredentials(String principal, String credentials)
	{
		this.principal = principal;
		this.credentials = credentials;

		// Needs an active session, because the server URL is read from it on each call; the fields
		// are assigned before this call.
		ApacheHttpClientFactory.setCredentials(credentialsProvider, sessionManager.getSession().getServerUrl(), principal, credentials);
	}

	public String getCredentials()
	{
		return credentials;
	}

	public Realm getRealm(String realmName, HttpDestination destination, String path) throws IOException
	{
		return this;
	}
}
