/*
 * Domain visitor that copies last connection times from a map keyed by host id onto the visited
 * hosts.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.fspms.api.domain.AbstractDomainVisitor;
import com.telteno.fspms.api.domain.Host;

import java.util.Map;

final class LastConnectionTimeUpdater extends AbstractDomainVisitor {

	private final Map<Long,Long> lastConnectionTimeChanges;


	LastConnectionTimeUpdater(Map<Long,Long> lastConnectionTimeChanges) {
		AssertUtils.checkParamIsNotNull(lastConnectionTimeChanges);
		this.lastConnectionTimeChanges = lastConnectionTimeChanges;
	}


	@Override
    public void visitHost(Host host) {
		// A host whose id has no entry, or maps to null, keeps its current time; e.g. with {7:
		// 500}, host 7 gets 500 and host 8 is untouched.
		Long time = lastConnectionTimeChanges.get(LongUtils.asLong(host.getId()));
		if (time != null) {
			host.setLastConnectionTime(time);
		}
	}

}
