/*
 * Keeps a local list of new hosts fetched from the DomainManager and imports entries from it by
 * moving them under target domains. loadNewHosts must run first to fill the list; both import
 * methods move hosts through DomainManager.moveDomains and remove the moved hosts from the list
 * only when that call succeeds. RemoteAccessException is reported to the given observer rather
 * than thrown.
 */
package com.telteno.fsa.domain.newhosts;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.FCollections;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.domain.rule.ImportRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.remoting.RemoteAccessException;

public final class NewHostsManagerImpl implements NewHostsManager {

	//
	// Dependencies
	//
	private DomainManager domainManager;

	//
	// Attributes
	//

	private final List<Host> newHosts;

	//
	// Constructors
	//

	public NewHostsManagerImpl() {
		newHosts = new ArrayList<Host>();
	}

	//
	// Public interface
	//

	@Inject
	public void setDomainManager(DomainManager domainManager) {
		this.domainManager = domainManager;
	}

	@Override
	public List<Host> getNewHosts() {
		return newHosts;
	}

	@Override
	public void clearNewHosts() {
		newHosts.clear();
	}
	
	@Override
	public boolean loadNewHosts(Set<String> customPropertyIds, NewHostLoadingObserver observer) {

		AssertUtils.checkParamIsNotNull(customPropertyIds);
		AssertUtils.checkParamIsNotNull(observer);

		try {

			// The list is cleared before the fetch, so a failed fetch leaves it empty rather than
			// stale.
			newHosts.clear();
			newHosts.addAll(domainManager.getNewHosts());
			for (Host host : newHosts) {
				// Custom property keys of every new host are added to the caller's set, which is
				// changed in place.
				customPropertyIds.addAll(host.getCustomProperties().keySet());
			}

			return true;

		} catch (RemoteAccessException ex) {
			observer.error(ex);
		}

		return false;
	}

	@Override
	public void importHosts(HostImportObserver observer, int[] hostIndices, Domain parent) {

		observer.startImport();

		int hostCount = hostIndices.length;
		Set<Domain> hosts = new HashSet<Domain>(hostCount);
		long[] hostIds = new long[hostCount];
		int i = 0;
		// Indices are positions in newHosts; duplicate indices collapse in the set but still fill
		// hostIds and count in hostCount.
		for (int hostIndex : hostIndices) {
			Host host = newHosts.get(hostIndex);
			hosts.add(host);
			hostIds[i++] = host.getId();
		}

		try {

			// A single move request: the parent id mapped to all selected host ids.
			domainManager.moveDomains(FCollections.asMap(new Map.Entry[]{FCollections.entry(LongUtils.asLong(parent.getId()), hostIds)}));
			newHosts.removeAll(hosts);
			// Both counts passed are the number of selected indices.
			observer.endImport(hostCount, hostCount);

		} catch (RemoteAccessException e) {
			observer.importError(e);
		}

	}

	@Override
	public void importHosts(HostImportObserver importHandler, ImportRuleLoader importRuleLoader) {

		importHandler.startImport();

		int initialHostsCount = newHosts.size();

		try {

			AddDomainsOperation addDomainsOperation = new AddDomainsOperation();

			for (Host newHost : newHosts) {
				// Rules are tried in loader order and the first match decides; if its target is
				// missing or not a CompositeDomain, the host is skipped and no later rule is
				// tried.
				for (int i = 0; i < importRuleLoader.getSize(); i++) {
					ImportRule rule = importRuleLoader.getRule(i);
					if (rule.matches(newHost)) {


						Domain targetDomain = domainManager.findDomain(rule.getTargetDomainId());

						if (targetDomain != null && targetDomain instanceof CompositeDomain) {
							addDomainsOperation.domainsToAdd(targetDomain, Collections.singleton((Domain) newHost));
						}

						break;

					}
				}

			}

			if (addDomainsOperation.getDomainsToAddCount() > 0) {

				// If this throws RemoteAccessException, newHosts is left unchanged and importError
				// is called.
				domainManager.moveDomains(addDomainsOperation.getTargetIdToDomainIdsMap());

				newHosts.removeAll(addDomainsOperation.getDomainsToAdd());

			}

			// Reports hosts added against hosts present before the import; e.g. 5 new hosts with 2
			// matched to composite targets gives endImport(2, 5).
			importHandler.endImport(addDomainsOperation.getDomainsToAddCount(), initialHostsCount);

		} catch (RemoteAccessException e) {
			importHandler.importError(e);
		}

	}

}
