/*
 * Normalises a list of rule rows by rewriting priority strings (field 1) and re-pointing each
 * rule's "def" property at a matching default rule. sweep first rewrites priorities ending in '0'
 * using the next rule of the same security level (field 0), then measures the longest priority
 * among default and given rules. Each unfixed rule gets its def repaired and its priority
 * zero-padded to that length with '=' appended. Last, only the first rule for each security level
 * and def pair keeps its def.
 */
package com.telteno.fsavns.rule.editor;

import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpDisplayString;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fspm.policy.FloatAsString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class RuleSweeperImpl implements RuleSweeper {

    /**
     * Field indices compared to decide that a rule matches a default rule; field 1, the priority,
     * is not compared.
     */
    private static final int[] RULE_MATCHING_FIELDS = { 0, 3, 4, 5 };

    /**
     * Default rules, read both for matching def properties and for measuring the longest priority.
     */
    private final List<Row> defaultRules;

    RuleSweeperImpl(List<Row> defaultRules) {
        this.defaultRules = defaultRules;
    }

    public List<Row> sweep(List<Row> rules) {
        // Runs before the length is measured, so the maximum reflects the rewritten priorities.
        rules = fixTrailingZeros(rules);
        List<Row> fixedRules = new ArrayList<Row>();
        int maxRuleLength = calcMaxRuleLength(rules);
        for (Row rule : rules) {
            // Fixed rules pass through unchanged; the others may come back as new Row objects from
            // setPriority.
            if (!isFixedRule(rule)) {
                rule = fixDefPropertyIfNeeded(rule);
                rule = fixPriorityIfNeeded(rule, maxRuleLength);
            }
            fixedRules.add(rule);
        }
        // Runs on the final rows, after def repair and padding.
        removeDuplicateDefs(fixedRules);
        return fixedRules;
    }

    private List<Row> fixTrailingZeros(List<Row> rules) {
        List<Row> fixedRules = new ArrayList<Row>();
        for (int i = 0; i < rules.size(); i++) {
            Row rule = rules.get(i);
            Row nextRule = getNextRule(rules, i);
            fixedRules.add(getRidOfTrailingZeros(rule, nextRule));
        }
        return fixedRules;
    }

    /**
     * Returns the following rule only when it has the same security level; the last rule, or one
     * followed by another level, gets null.
     */
    private Row getNextRule(List<Row> rules, int i) {
        Row rule = rules.get(i);
        Row nextRule = i < rules.size() - 1 ? rules.get(i + 1) : null;
        if (nextRule != null && securityLevelsAreDifferent(rule, nextRule)) {
            nextRule = null;
        }
        return nextRule;
    }

    private boolean securityLevelsAreDifferent(Row rule1, Row rule2) {
        String rulesSecLevelId1 = rule1.fieldAt(0).getValue();
        String rulesSecLevelId2 = rule2.fieldAt(0).getValue();
        return !rulesSecLevelId1.equals(rulesSecLevelId2);
    }

    /**
     * Only a priority without '=' that ends in '0' is rewritten, to what FloatAsString.between
     * derives from it and the next priority (null when there is none); a trailing '=' in that
     * result is removed so the padding step still treats the rule as unfixed.
     */
    private Row getRidOfTrailingZeros(Row rule, Row nextRule) {
        String priority = getRulePriority(rule);
        if (!priority.contains("=") && priority.endsWith("0")) {
            String nextRulePriority = nextRule != null ? getRulePriority(nextRule) : null;
            String newPriority = FloatAsString.between(priority, nextRulePriority);
            if (newPriority.endsWith("=")) {
                newPriority = newPriority.substring(0, newPriority.length() - 1);
            }
            return setPriority(rule, newPriority);
        }
        return rule;
    }

    /**
     * Longest raw priority string among default and given rules, '=' included; e.g. priorities
     * "12=" and "3" give 3.
     */
    private int calcMaxRuleLength(List<Row> overriddenRules) {
        int maxLength = 0;
        for (Row rule : defaultRules) {
            int length = getRulePriority(rule).length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        for (Row rule : overriddenRules) {
            int length = getRulePriority(rule).length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        return maxLength;
    }

    /**
     * Fixed rules have priority "?" or "!" or contain '='; sweep never rewrites them.
     */
    private boolean isFixedRule(Row rule) {
        String priority = rule.fieldAt(1).getValue();
        return isInfinity(priority) || priority.indexOf('=') != -1;
    }

    private boolean isInfinity(String priority) {
        return priority.equals("?") || priority.equals("!");
    }

    /**
     * A def property becomes the priority field of the first default rule that matches, or is
     * removed when none matches; the row itself is changed in place.
     */
    private Row fixDefPropertyIfNeeded(Row rule) {
        SnmpVar defProperty = (SnmpVar) rule.getProperty("def");
        if (defProperty != null) {
            Row matchedRule = findMatchingRule(rule);
            if (matchedRule != null) {
                rule.setProperty("def", matchedRule.fieldAt(1));
            } else {
                rule.removeProperty("def");
            }
        }
        return rule;
    }

    private Row findMatchingRule(Row rule) {
        for (Row defRule : defaultRules) {
            if (matchRules(defRule, rule)) {
                return defRule;
            }
        }
        return null;
    }

    /**
     * All fields listed in RULE_MATCHING_FIELDS must be equal per ObjectUtils.equal; the first
     * difference returns false.
     */
    private boolean matchRules(Row rule1, Row rule2) {
        for (int fieldIndex : RULE_MATCHING_FIELDS) {
            if (!ObjectUtils.equal(rule1.fieldAt(fieldIndex), rule2.fieldAt(fieldIndex))) {
                return false;
            }
        }
        return true;
    }

    private Row fixPriorityIfNeeded(Row rule, int normalizedLength) {
        String priority = getRulePriority(rule);
        if (priority.indexOf('=') == -1) {
            return setPriority(rule, normalizePriority(priority, normalizedLength));
        }
        return rule;
    }

    /**
     * Builds a new Row from a fresh field array with field 1 replaced, carrying over the original
     * properties; the original row is not modified here.
     */
    private Row setPriority(Row rule, String newPriority) {
        SnmpVar[] fields = new SnmpVar[rule.size()];
        rule.copyFields(fields);
        fields[1] = new SnmpDisplayString(newPriority);
        return new Row(fields, rule.getProperties());
    }

    /**
     * Pads with '0' up to normalizedLength, then appends '='; e.g. "12" with length 4 becomes
     * "1200=", and a priority already that long only gains the '='.
     */
    private String normalizePriority(String priority, int normalizedLength) {
        StringBuilder builder = new StringBuilder(priority);
        for (int i = builder.length(); i < normalizedLength; ++i) {
            builder.append('0');
        }
        builder.append('=');
        return builder.toString();
    }

    private String getRulePriority(Row rule) {
        return rule.fieldAt(1).getValue();
    }

    /**
     * Walks rules in order, so the first rule for each security level and def pair keeps its def
     * and later duplicates lose it.
     */
    private void removeDuplicateDefs(List<Row> rules) {
        Set<SecurityLevelAndDef> defProperties = new HashSet<SecurityLevelAndDef>();
        for (Row rule : rules) {
            SnmpVar defProperty = (SnmpVar) rule.getProperty("def");
            if (defProperty != null) {
                SnmpVar securityLevel = rule.fieldAt(0);
                SecurityLevelAndDef securityLevelAndDef = new SecurityLevelAndDef(securityLevel, defProperty);
                if (!defProperties.contains(securityLevelAndDef)) {
                    defProperties.add(securityLevelAndDef);
                } else {
                    rule.removeProperty("def");
                }
            }
        }
    }

    /**
     * Set key pairing a security level field with a def value; equals and hashCode both use the
     * two fields and accept nulls.
     */
    private static final class SecurityLevelAndDef {
        private final SnmpVar securityLevel;
        private final SnmpVar def;

        SecurityLevelAndDef(SnmpVar securityLevel, SnmpVar def) {
            this.securityLevel = securityLevel;
            this.def = def;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (securityLevel != null ? securityLevel.hashCode() : 0);
            result = 31 * result + (def != null ? def.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof SecurityLevelAndDef) {
                SecurityLevelAndDef that = (SecurityLevelAndDef) obj;
                return ObjectUtils.equal(securityLevel, that.securityLevel) && ObjectUtils.equal(def, that.def);
            }
            return false;
        }
    }

}
