/*
 * Background loop that, until cancelled, sleeps for the DomainManager's polling period and then
 * asks it to update host connection status, so the first update comes one period after start.
 */
package com.telteno.fsa.domain;

import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.AbstractSessionRunnable;

final class HostConnectionStatusUpdateThread extends AbstractSessionRunnable {

	private final DomainManager domainManager;


	HostConnectionStatusUpdateThread(DomainManager domainManager) {
		super("HostConnectionStatusUpdateThread");
		this.domainManager = domainManager;
	}


	@Override
	public void run() {
		// ThreadDeath is rethrown so the thread can stop; any other Throwable is logged and
		// polling continues.
		while (!isCanceled()) {
			try {
				Thread.sleep(domainManager.getHostConnectionStatusPollingPeriod());
				domainManager.updateHostConnectionStatus();
			} catch (InterruptedException ex) {
				// ignored; the loop condition checks for cancellation
			} catch (ThreadDeath e) {
				throw  e;
			} catch (Throwable e) {
				ErrorLog.log(e);
			}
		}
	}

}
