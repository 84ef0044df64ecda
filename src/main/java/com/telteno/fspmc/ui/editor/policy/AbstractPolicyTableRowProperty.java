/*
 * Serves as a base for table-row properties whose editability is fixed at construction and is the
 * same for every row. It reports no MIB column (-1) and no help text unless a subclass overrides
 * these.
 */
package com.telteno.fspmc.ui.editor.policy;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.fspm.policy.PolicyTableRow;

public abstract class AbstractPolicyTableRowProperty extends AbstractItemProperty<PolicyTableRow> implements PolicyTableRowProperty {
    private final boolean editable;

    protected AbstractPolicyTableRowProperty(String name, String id, boolean editable) {
        super(name, id);
        this.editable = editable;
    }

    public boolean isEditable(PolicyTableRow row) {
        return editable;
    }

    public int getMibColumnIndex() {
        return -1;
    }

    public String getHelpText() {
        return null;
    }
}
