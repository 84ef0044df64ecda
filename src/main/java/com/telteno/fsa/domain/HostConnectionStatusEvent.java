/*
 * Event object carrying its source and a collection of hosts, delivered to
 * HostConnectionStatusListener.hostConnectionStatusChanged.
 */
package com.telteno.fsa.domain;

import com.telteno.fspms.api.domain.Host;

import java.util.Collection;
import java.util.EventObject;

public final class HostConnectionStatusEvent extends EventObject {

	private static final long serialVersionUID = -3638307733946069349L;


	/**
	 * Stored as given and returned directly by getHosts.
	 */
	private final Collection<Host> hosts;


	HostConnectionStatusEvent(Object source, Collection<Host> hosts) {
		super(source);
		this.hosts = hosts;
	}


	public Collection<Host> getHosts() {
		return hosts;
	}

}
