/*
 * Resolves a row to its operation's status summary and judges it healthy only when no failures are
 * recorded.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.common.lang.LongUtils;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.installation.OperationStatusSummary;

abstract class AbstractStatusSummaryRowProperty extends AbstractOperationRowProperty
{
    protected AbstractStatusSummaryRowProperty(
        String name, String id, OperationStatusSource operationStatusSource)
    {
        super(name, id, operationStatusSource);
    }

    public OperationStatusSummary getValue(PolicyTableRow row)
    {
        // The first row value must be a decimal string; otherwise parsing throws.
        long operationId = Long.parseLong((String) row.getValues().get(0));
        // The summary map is keyed by a boxed long, so the parsed id is converted before lookup.
        return (OperationStatusSummary) operationStatusSource.getStatusSummary().get(
            LongUtils.asLong(operationId));
    }

    public boolean isValueValid(Object value)
    {
        OperationStatusSummary summary = (OperationStatusSummary) value;
        // For example, a summary reporting two failures is invalid, one reporting zero failures is
        // valid.
        return summary.getFailureCount() == 0;
    }
}
