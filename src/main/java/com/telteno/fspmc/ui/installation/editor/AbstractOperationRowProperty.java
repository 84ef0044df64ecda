/*
 * Base for row properties that report an operation's installation or upgrade status, holding the
 * shared status source subclasses use to resolve each row's value.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.policy.AbstractPolicyTableRowProperty;

/**
 * Base class for properties which display information about applications
 * installation/upgrade status.
 */
abstract class AbstractOperationRowProperty extends AbstractPolicyTableRowProperty
{
    /**
     * Subclasses read per-operation summaries and per-host statuses through this source.
     */
    protected final OperationStatusSource operationStatusSource;

    protected AbstractOperationRowProperty(String name, String id, OperationStatusSource operationStatusSource)
    {
        super(name, id, false);
        this.operationStatusSource = operationStatusSource;
    }

    public abstract Object getValue(PolicyTableRow row);

    public abstract boolean isValueValid(Object value);
}
