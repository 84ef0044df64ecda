/*
 * Domain visitor that finds the latest last connection time among visited hosts, starting from the
 * value given to the constructor, which may be null.
 */
package com.telteno.fsa.domain;

import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.Host;

final class MaxLastConnectionTimeUpdater extends AbstractDomainVisitor {

	private Long maxLastConnectionTime;


	MaxLastConnectionTimeUpdater(Long maxLastConnectionTime) {
		this.maxLastConnectionTime = maxLastConnectionTime;
	}


	@Override
    public void visitHost(Host host) {
		Long time = host.getLastConnectionTime();
		// Hosts with no time are skipped; e.g. starting at 5 and visiting 3, null and 8 leaves 8.
		if (time != null && (maxLastConnectionTime == null || maxLastConnectionTime < time)) {
			maxLastConnectionTime = time;
		}
	}


	public Long getMaxLastConnectionTime() {
		return maxLastConnectionTime;
	}

}
