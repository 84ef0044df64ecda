package com.telteno.fsavns.rule.editor;

import DataFellows.TelteNo.policy.impl.Row;

import java.util.List;

/**
 * Brings a list of firewall rules into normalized form (priorities and default-rule links).
 */
interface RuleSweeper {

    /**
     * Returns the normalized rules in the order given.
     */
    List<Row> sweep(List<Row> rules);
}
