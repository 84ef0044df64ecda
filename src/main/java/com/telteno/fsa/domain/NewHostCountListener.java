package com.telteno.fsa.domain;

import java.util.EventListener;

/**
 * Listener interface for retrieving
 * event caused by changing newHostCount which is in the {@link DomainManager} interface.
 * 
 */
public interface NewHostCountListener extends EventListener {
	/**
	 * Receives the new count of unidentified hosts and the total count of unidentified hosts.
	 */
	void newHostCountChanged(int newUnidentifiedHostCount, int unidentifiedHostCount);
}
