package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FTable;

/**
 * The firewall rules table. It uses a RulesSelectionModel for its rows, so that inherited rules
 * can't be selected; RulesEditor hands the model to that selection model.
 */
final class RulesTable extends FTable {

    private static final long serialVersionUID = 1L;

    RulesTable() {
        super(null, null, new RulesSelectionModel(), null);
    }
}
