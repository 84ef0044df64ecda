/*
 * Looks up each manager in a Spring BeanFactory by type the first time it is asked for, then keeps
 * it in a field so later calls return the same object. The factory is given at construction and
 * can be replaced with setBeanFactory. Managers already cached are not looked up again.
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

public class FsaPrivateApiImpl implements FsaPrivateApi {

	/**
	 * Volatile, so a factory set on one thread through setBeanFactory is seen by getters running
	 * on other threads.
	 */
	private volatile BeanFactory beanFactory;
	/**
	 * Each manager field stays null until its getter first runs, so null means the manager has not
	 * been looked up yet.
	 */
	private SessionManagerPrv sessionManagerPrv = null;
	private DomainManager domainManager = null;
	private MessageManagerPrv messageManagerPrv = null;
	private MibManager mibManager = null;
	private NewHostsManager newHostsManager = null;
	private StatusManager statusManager = null;
	private GUIManagerPrv guiManagerPrv = null;
	private ExtensionManager extensionManager = null;

	public FsaPrivateApiImpl(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	public final SessionManagerPrv getSessionManager() {
		if (sessionManagerPrv == null) {
			// Getting a bean by class needs exactly one matching bean; Spring throws if none or
			// several match, and the field then stays null so the next call tries again.
			sessionManagerPrv = beanFactory.getBean(SessionManagerPrv.class);
		}
		return sessionManagerPrv;
	}

	@Override
	public final DomainManager getDomainManager() {
		if (domainManager == null) {
			domainManager = beanFactory.getBean(DomainManager.class);
		}
		return domainManager;
	}

	@Override
	public final MessageManagerPrv getMessageManager() {
		if (messageManagerPrv == null) {
			messageManagerPrv = beanFactory.getBean(MessageManagerPrv.class);
		}
		return messageManagerPrv;
	}

	@Override
	public final MibManager getMibManager() {
		if (mibManager == null) {
			mibManager = beanFactory.getBean(MibManager.class);
		}
		return mibManager;
	}

	@Override
	public final NewHostsManager getNewHostsManager() {
		if (newHostsManager == null) {
			newHostsManager = beanFactory.getBean(NewHostsManager.class);
		}
		return newHostsManager;
	}

	@Override
	public final StatusManager getStatusManager() {
		if (statusManager == null) {
			statusManager = beanFactory.getBean(StatusManager.class);
		}
		return statusManager;
	}

	@Override
	public GUIManagerPrv getGuiManager() {
		if (guiManagerPrv == null) {
			guiManagerPrv = beanFactory.getBean(GUIManagerPrv.class);
		}
		return guiManagerPrv;
	}

	@Override
	public final ExtensionManager getExtensionManager() {
		if (extensionManager == null) {
			extensionManager = beanFactory.getBean(ExtensionManager.class);
		}
		return extensionManager;
	}

	@Override
	public final BeanFactory getBeanFactory() {
		return beanFactory;
	}

	@Override
	public final void setBeanFactory(BeanFactory beanFactory) {
		// Only the factory is replaced; managers cached earlier keep the instances from the
		// previous factory.
		this.beanFactory = beanFactory;
	}

	@Override
	public String toString() {
		// Shows only the factory, not the cached managers.
		return getClass().getSimpleName() + " [beanFactory = " + beanFactory + ']';
	}
}
