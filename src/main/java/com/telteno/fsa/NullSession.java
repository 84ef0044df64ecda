/*
 * Placeholder Session used before a real one exists. Every method throws IllegalStateException
 * except dispose, which does nothing, so cleanup code can call it without error.
 */
package com.telteno.fsa;

public final class NullSession implements Session {
	/**
	 * Shared single instance; the private constructor prevents others, so callers can test for it
	 * by reference.
	 */
	public static final Session NULL_SESSION = new NullSession();
	
	private NullSession() {
		// non public
	}

	@Override
	public String getServerName() {
		throw sessionNotStarted();
	}

	@Override
	public String getServerUrl() {
		throw sessionNotStarted();
	}

	@Override
	public boolean isReadOnly() {
		throw sessionNotStarted();
	}

	@Override
	public void setReadOnly() {
		throw sessionNotStarted();
	}

	@Override
	public String getUserName() {
		throw sessionNotStarted();
	}

	@Override
	public Object getScopedBean(String beanName) {
		throw sessionNotStarted();
	}

	@Override
	public void addScopedBean(String beanName, Object scopedBean) {
		throw sessionNotStarted();
	}

	@Override
	public Object removeScopedBean(String beanName) {
		throw sessionNotStarted();
	}

	@Override
	public void registerDestructionCallback(String name, Runnable callback) {
		throw sessionNotStarted();
	}

	@Override
	public Thread startSessionThread(final SessionRunnable sessionRunnable) {
		throw sessionNotStarted();
	}

	@Override
	public void sessionThreadFinished(SessionThread sessionThread) {
		throw sessionNotStarted();
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public void setUserName(String userName) {
		throw sessionNotStarted();
	}
	
	/**
	 * Creates a new exception on each call, so each stack trace starts in the method that was
	 * called.
	 */
	private IllegalStateException sessionNotStarted() {
		return new IllegalStateException("Session is not started");
	}


}
