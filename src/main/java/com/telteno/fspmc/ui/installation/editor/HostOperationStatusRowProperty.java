/*
 * Shows and checks an operation's status on the currently selected host, with the operation id
 * taken from the row's first value. getValue asks the status source for the host-level status. The
 * display text also consults the operation's summary: an undistributed operation with no host
 * status gets the undistributed message, and every other case is built from the selected host, the
 * host status and the MIB manager.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.installation.status.OperationStatusMessages;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.OperationStatusSummary;

/**
 * Class responsible for displaying high level installation status (example:
 * user rejected installation).
 */
final class HostOperationStatusRowProperty extends AbstractOperationRowProperty
{
    private final MibManager mibManager;

    HostOperationStatusRowProperty(OperationStatusSource operationStatusSource,
        MibManager mibManager)
    {
        // The column label is read from resources under the "status" key, using
        // OperationStatusSummaryRowProperty as the lookup class.
        super(
            ResourceUtils.getResourceString(
                OperationStatusSummaryRowProperty.class, "status"), "status", operationStatusSource);
        this.mibManager = mibManager;
    }

    public HostOperationStatus getValue(PolicyTableRow row)
    {
        long operationId = getOperationId(row);
        return operationStatusSource.getStatusOnHost(operationId);
    }

    public String getVisualValueRepresentation(PolicyTableRow row)
    {
        OperationStatusSummary operationStatus = getOperationStatusSummary(getOperationId(row));
        HostOperationStatus hostOperationStatus = getValue(row);
        // Both conditions are needed; a distributed operation with no host status still falls
        // through to the started message with a null status.
        if (!operationStatus.getOperationStatusInfo().isDistributed() && hostOperationStatus == null)
            return OperationStatusMessages.getUndistributedOperationStatusMessage();
        
        // The selected domain is cast to Host, so this assumes a host is selected.
        Host selectedHost = (Host) operationStatusSource.getSelectedDomain();
        
        return OperationStatusMessages.getStartedOperationStatusMessage(
            selectedHost, hostOperationStatus, mibManager);
    }

    public boolean isValueValid(Object value)
    {
        HostOperationStatus hostStatus = (HostOperationStatus) value;
        
        // A missing status, a successful one, or one not applicable to this host all count as
        // valid; only an applicable, unsuccessful status is invalid.
        return hostStatus == null 
               || hostStatus.isSuccessful()
               || !hostStatus.isApplicable();
    }

    private long getOperationId(PolicyTableRow row)
    {
        // Parsed the same way as in the summary properties, so both views resolve a row to the
        // same operation.
        return Long.parseLong((String) row.getValues().get(0));
    }

    private OperationStatusSummary getOperationStatusSummary(long operationId)
    {
        return (OperationStatusSummary) operationStatusSource.getStatusSummary().get(
            LongUtils.asLong(operationId));
    }
}
