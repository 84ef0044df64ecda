/*
 * Extends an item property over policy rows with a MIB column index and help text.
 */
package com.telteno.fspmc.ui.editor.policy;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.fspm.policy.PolicyTableRow;

public interface PolicyTableRowProperty extends ItemProperty<PolicyTableRow> {
    public int getMibColumnIndex();
    public String getHelpText();
}
