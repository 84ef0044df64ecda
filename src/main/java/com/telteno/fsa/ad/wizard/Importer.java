package com.telteno.fsa.ad.wizard;

import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.ad.wizard.tree.AdChildrenNotAvailableException;
import com.telteno.fsa.ad.wizard.tree.AdContainer;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fsa.domain.DomainTreeOperationException;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies selected AD containers into the policy domain tree and then creates import rules for
 * them.
 */
class Importer {
	
	/**
	 * Importing nodes
	 * @param importLogicHost object communicating with the outside world
	 * @param targetDomain parent of the node to be imported
	 * @param sourceAdNode root node for the import
	 */
	public static void importDomains(ImportLogicHost importLogicHost, Domain targetDomain, AdNode sourceAdNode) {
		// With no source or target nothing is imported and no statistics change.
		if (sourceAdNode == null || targetDomain == null) {
			return;
		}
		Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());
		RulesMaker rulesMaker = new RulesMaker();
		// Rules are made in one batch after the whole tree is walked, using the ids of created or
		// reused domains. A cancellation thrown during the walk skips rule making.
		importNodeChildren(importLogicHost, sourceAdNode, targetDomain, rulesMaker, logger);
		RulesMaker.Stats rulesStats = rulesMaker.makeRules(importLogicHost);
		importLogicHost.incStat(ImportLogicHost.ImportStatField.RULES_CREATED, rulesStats.rulesCreated);
		importLogicHost.incStat(ImportLogicHost.ImportStatField.RULES_UPDATED, rulesStats.rulesUpdated);
	}

	/**
	 * Unchecked, so it unwinds the whole recursion out of doInBackground.
	 */
	private static void checkCancelled(ImportLogicHost importLogicHost) {
		if (importLogicHost.isCancelled()) {
			throw new CancellationException();
		}
	}

	/**
	 * Recursively import every node information
	 * @param importLogicHost object communicating with the outside world
	 * @param adNode node to import its children
	 * @param targetDomain parent of node to be imported
	 * @param rulesMaker object holding import rules
	 * @param logger for logging exceptions
	 */
	private static void importNodeChildren(ImportLogicHost importLogicHost, AdNode adNode, Domain targetDomain, RulesMaker rulesMaker, Logger logger) {
		if (!adNode.areChildrenLoaded()) {
			return;
		}
		List<AdNode> children = Collections.emptyList();
		// A failed query is logged and treated as no children. It is not counted as a failure.
		try {
			children = adNode.queryChildren();
		} catch (AdChildrenNotAvailableException e) {
			logger.error("Failed to query children. Ignore that", e);
		}
		for (AdNode childAdNode : children) {
			checkCancelled(importLogicHost);
			// Unselected containers and non-containers are skipped together with their subtrees.
			if (!(childAdNode instanceof AdContainer) || !((AdContainer) childAdNode).getSelected()) {
				continue;
			}
			// If selected child node is already present in Policy domains, then take the
			// even deeper 'selected' children nodes and import them nevertheless
			// as a 2nd level children.
			try {
				Domain newDomain = createDomain(importLogicHost, targetDomain, childAdNode);
				if (rulesMaker != null && childAdNode instanceof ImportRuleSelectionSupport) {
					// A rule is registered only when its checkbox is set. It points at the
					// existing or new domain.
					if (((ImportRuleSelectionSupport) childAdNode).getRuleSelected()) {
						rulesMaker.registerRuleToBeMade(newDomain.getId(), childAdNode.getDn());
					}
				}
				importNodeChildren(importLogicHost, childAdNode, newDomain, rulesMaker, logger);
			} catch (DomainTreeOperationException e) {
				logger.error("Cannot import policy domain", e);
				importLogicHost.incStat(ImportLogicHost.ImportStatField.FAILURES_COUNTER, 1);
			}
		}
	}

	/**
	 * Creates new domain, if it is not already present
	 * @param targetDomain parent of the node to be imported
	 * @param adNode active directory related node
	 * @return existing or newly created domain
	 * @throws DomainTreeOperationException
	 */
	private static Domain createDomain(ImportLogicHost importLogicHost, Domain targetDomain, AdNode adNode) throws DomainTreeOperationException {
		// An existing sibling with the same name is reused instead of creating a duplicate. The
		// reuse is counted inside the lookup.
		Domain domain = findDomainByNameIfExists(importLogicHost, targetDomain, adNode.getName());
		if (domain == null) {
			domain = importLogicHost.addDomain(targetDomain, adNode);
			importLogicHost.incStat(ImportLogicHost.ImportStatField.DOMAINS_CREATED, 1);
		}
		return domain;
	}

	/**
	 * Searches for domain with same name
	 * @param targetDomain parent of the node to be imported
	 * @param domainName name of the domain to be found
	 * @return existing domain with same name as domainName, or null if not found
	 */
	private static Domain findDomainByNameIfExists(ImportLogicHost importLogicHost, Domain targetDomain, String domainName) {
		for (Domain domain : targetDomain.getChildren()) {
			checkCancelled(importLogicHost);
			// Names match case-insensitively and only composite domains count. The first match
			// wins.
			if (domain instanceof CompositeDomain && StringUtils.equalIgnoreCase(domain.getName(), domainName)) {
				importLogicHost.incStat(ImportLogicHost.ImportStatField.DOMAINS_ALREADY_EXISTING, 1);
				return domain;
			}
		}
		return null;
	}
	
}
