/*
 * Extends the policy editor panel with access to its table of policy rows.
 */
package com.telteno.fspmc.ui.editor.policy;

import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspm.policy.PolicyTableRow;

public interface PolicyTableEditorComponent extends PolicyEditorComponent {
    ItemsTable<PolicyTableRow> getTableComponent();
}
