package com.telteno.fspms.api.domain.rule;

import com.telteno.fspms.api.domain.CoreDomainProperty;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remote interface of the management server that keeps the import rules, which place new hosts
 * in the domain tree, and the switch that makes the server apply them to new hosts by itself.
 */
public interface ImportRules {

    /**
     * The OIDs of the status values the rules match on (the domain properties read from status);
     * the hosts' values for them are cached with the domain tree.
     */
    Set<String> OIDS_FOR_RULES_MATCHING = Collections.unmodifiableSet(
        new HashSet<String>(CoreDomainProperty.DISTINGUISHED_NAME.getOids()));

    /**
     * @return the rules in the order of their indexes, in the state LOADED_RULE; a new modifiable
     *         list
     */
    List<ImportRule> getImportRules();

    /**
     * @return true if the server places new hosts by the rules by itself
     */
    boolean isAutoImportEnabled();

    /**
     * Saves rules by their state: DELETED_RULE ones are deleted, NEW_RULE ones are created,
     * others are stored with their values (index included); rules not passed are left as they
     * are.
     *
     * @param autoImportEnabled whether the server places new hosts by the rules by itself
     * @return the index of each created rule to the id it was given
     */
    Map<Integer, Integer> saveImportRules(List<ImportRule> rules, boolean autoImportEnabled);
}
