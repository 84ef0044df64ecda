/*
 * Supplies new login credentials by showing a NewCredentialsDialog on the event dispatch thread
 * and returning the name and password the user typed. A session listener sets a volatile flag once
 * the session starts; until then getUserCredentials returns null and shows no dialog. Subclasses
 * provide the dialog through createDialog.
 */
package com.telteno.fspmc.ui.users;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.spring.remoting.httpinvoker.NewCredentialsProvider;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.util.concurrent.Callable;

import org.apache.http.auth.UsernamePasswordCredentials;

public abstract class NewCredentialsProviderImpl implements NewCredentialsProvider
{
	private final SessionManagerPrv sessionManager;
	private final GUIManagerPrv guiManagerPrv;

	/**
	 * Volatile because the session listener writes it and whichever thread calls
	 * getUserCredentials reads it.
	 */
	private volatile boolean sessionStarted = false;

	protected NewCredentialsProviderImpl(SessionManagerPrv sessionManager, GUIManagerPrv guiManagerPrv)
	{
		this.sessionManager = sessionManager;
		this.guiManagerPrv = guiManagerPrv;

		sessionManager.addSessionListener(new SessionAdapter()
		{
			@Override
			public void sessionStarted()
			{
				NewCredentialsProviderImpl.this.sessionStarted = true;
			}
		});
	}

	public UsernamePasswordCredentials getUserCredentials()
	{
		if (!sessionStarted)
		{
			// No credentials dialog until the session has started
			return null;
		}

		// Runs the callable on the event dispatch thread and hands its result back to the calling
		// thread.
		return EventQueueUtilities.getValueFromEdt(new Callable<UsernamePasswordCredentials>()
		{
			@Override
			public UsernamePasswordCredentials call()
			{
				guiManagerPrv.showErrorMessage(ResourceUtils.getResourceString("cannotConnectAuthorization"));
				final NewCredentialsDialog dialog = createDialog();
				dialog.show();
				// Records the newly entered name as the session user before the credentials are
				// returned.
				sessionManager.setSessionUser(dialog.getUserName());
				return new UsernamePasswordCredentials(dialog.getUserName(), dialog.getUserPassword());
			}
		});
	}
	/**
	 * Called on the event dispatch thread once per credentials request, so each request gets its
	 * own dialog.
	 */
	protected abstract NewCredentialsDialog createDialog();
}
