/*
 * Operations to load the list of new hosts, read or clear it, and import hosts from it, either by
 * selected list positions into one domain or by import rules.
 */
package com.telteno.fsa.domain.newhosts;

import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.util.List;
import java.util.Set;

public interface NewHostsManager {

	boolean loadNewHosts(Set<String> customPropertyIds, NewHostLoadingObserver observer);

	List<Host> getNewHosts();

	void clearNewHosts();

	void importHosts(HostImportObserver observer, int[] selectedRows, Domain selectedDomain);

	void importHosts(HostImportObserver observer, ImportRuleLoader importRuleLoader);
	
}
