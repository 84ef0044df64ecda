package com.telteno.fsa.ad.wizard;

import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ad.DistinguishedName;
import com.telteno.fspms.api.domain.rule.ImportRule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RulesMaker {

	/**
	 * Key of the domain property that holds a rule's source DN, both when reading existing rules
	 * and when creating new ones.
	 */
	public final static String DN_PROPERTY_NAME = "2213.11.60";
	
	/**
	 * Counters returned by makeRules; an existing rule that is only re-indexed counts in neither.
	 */
	public final class Stats {
		public int rulesCreated;
		public int rulesUpdated;
	}
	
	/**
	 * Registered DNs that match an existing rule's DN retarget that rule; the rest become new
	 * rules placed first. Example: existing A (DN X) and B (no DN), registered X->5 and Y->7 give
	 * Y index 0, A index 1 with target 5, B index 2.
	 */
	public Stats makeRules(ImportLogicHost h) {
		Stats s = new Stats();
		List<RuleRecord> rules = new ArrayList<RuleRecord>();
		// - import rules with no DN property set are left intact
		// - import rules that modify selection of source AD node are updated to
		// refer to the newly selected target domain
		for (ImportRule ir : h.getImportRules()) {
			String dnProp = ir.getDomainProperty(DN_PROPERTY_NAME);
			DistinguishedName dn = dnProp == null ? null : DistinguishedName.parseDN(dnProp);
			Long targetDomainId = ir.getTargetDomainId();
			if (dn != null) {
				// Removing the match keeps it from also being created as a new rule below;
				// unmatched entries stay in rulesToAdd after this call.
				RuleRecord ruleToBeRecreated = rulesToAdd.remove(dn);
				if (ruleToBeRecreated != null) {
					targetDomainId = ruleToBeRecreated.TargetDomainId;
				}
			}
			rules.add(new RuleRecord(targetDomainId, dn, ir));
		}
		// New rules go ahead of all existing ones, in the map's DN sort order.
		rules.addAll(0, rulesToAdd.values());
		List<ImportRule> result = new ArrayList<ImportRule>();
		int ruleIndex = 0;
		for (RuleRecord r: rules) {
			result.add(r.makeResultRule(ruleIndex++, s));
		}
		h.saveImportRules(result);
		return s;
	}
	
	public void registerRuleToBeMade(long domainId, String domainDn) {
		// A second registration of an equal DN replaces the first one.
		RuleRecord r = new RuleRecord(LongUtils.asLong(domainId), DistinguishedName.parseDN(domainDn), null);
		rulesToAdd.put(r.Dn, r);
	}

	// All rules should be created/updated at once, so here is a helper class
	class RuleRecord {
		RuleRecord(Long targetDomainId, DistinguishedName dn, ImportRule existingRule) {
			TargetDomainId = targetDomainId;
			Dn = dn;
			ExistingRule = existingRule;
		}
		public final Long TargetDomainId;
		public final DistinguishedName Dn;
		public final ImportRule ExistingRule;
		
		/**
		 * Compares values, because == on Long compares references; null equals only null.
		 */
		boolean longsAreEqual(Long a, Long b) {
			if (a != null && b != null) {
				return a.longValue() == b.longValue();
			}
			else {
				return a == null && b == null; 
			}
		}
		public ImportRule makeResultRule(int ruleIndex, Stats stats) {
			if (ExistingRule != null) {
				ExistingRule.setIndex(ruleIndex);
				if (Dn != null) {
					// it is same as DN before sync, so we programmatically make it enabled
					// and perhaps even point to other target domain 
					if (!longsAreEqual(ExistingRule.getTargetDomainId(), TargetDomainId) || !ExistingRule.isEnabled()) {
						ExistingRule.setEnabled(true);
						ExistingRule.setTargetDomainId(TargetDomainId);
						stats.rulesUpdated++;
					}
				}
				return ExistingRule;
			}
			else {
				stats.rulesCreated++;
				Map<String, String> props = new HashMap<String, String>();
				props.put(DN_PROPERTY_NAME, Dn.toDnString());
				// New rules are always enabled, and their second property map is empty.
				return new ImportRule(0, TargetDomainId, true, props, new HashMap<String, String>(), ruleIndex);
			}
		}
	}

	/**
	 * Keys are ordered and deduplicated by DistinguishedName.compare, not by equals.
	 */
	Map<DistinguishedName, RuleRecord> rulesToAdd = new TreeMap<DistinguishedName, RuleRecord>(new Comparator<DistinguishedName>() {
		@Override
		public int compare(DistinguishedName o1, DistinguishedName o2) {
			return DistinguishedName.compare(o1, o2);
		}
	});
}
