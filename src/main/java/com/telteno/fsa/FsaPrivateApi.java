/*
 * Gives one access point to the private managers for session, domain, message, MIB, new hosts,
 * status, GUI and extensions. It also exposes a Spring BeanFactory that can be read and replaced.
 */
package com.telteno.fsa;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.newhosts.NewHostsManager;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManagerPrv;

import org.springframework.beans.factory.BeanFactory;

public interface FsaPrivateApi {

	public SessionManagerPrv getSessionManager();

	public DomainManager getDomainManager();

	public MessageManagerPrv getMessageManager();

	public MibManager getMibManager();

	public NewHostsManager getNewHostsManager();

	public StatusManager getStatusManager();

	public GUIManagerPrv getGuiManager();

	public ExtensionManager getExtensionManager();

	public BeanFactory getBeanFactory();

	/**
	 * Any implementation accepts a new factory here after construction.
	 */
	public void setBeanFactory(BeanFactory beanFactory);
}
