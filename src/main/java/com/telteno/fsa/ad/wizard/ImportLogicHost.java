/*
 * Callbacks that import logic needs from its host: create a domain under a parent for an AD node,
 * read and save import rules, add to a named statistic counter, and poll whether the run was
 * cancelled.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fsa.domain.DomainTreeOperationException;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.rule.ImportRule;

import java.util.List;

interface ImportLogicHost {

  enum ImportStatField {
    DOMAINS_CREATED, DOMAINS_ALREADY_EXISTING, RULES_CREATED, RULES_UPDATED, FAILURES_COUNTER
  }

  Domain addDomain(Domain parent, AdNode node) throws DomainTreeOperationException;

  List<ImportRule> getImportRules();

  void saveImportRules(List<ImportRule> rules);

  void incStat(ImportStatField enumField, int value);

  boolean isCancelled();

}
