/*
 * Formats the status column: distributed operations show success, failure and in-progress counts
 * through the "summary" resource string, others only the in-progress count through
 * "summaryBeforePd"; rows without a summary show an empty string.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.installation.OperationStatusSummary;

import static com.telteno.common.lang.LongUtils.asLong;
import static com.telteno.common.util.ResourceUtils.getResourceString;

final class OperationStatusSummaryRowProperty extends AbstractStatusSummaryRowProperty {

  OperationStatusSummaryRowProperty(OperationStatusSource operationStatusSource) {
    super(getResourceString("status"), "status", operationStatusSource);
  }

  @Override
  public String getVisualValueRepresentation(PolicyTableRow row) {
    OperationStatusSummary value = getValue(row);
    if (value != null) {
      if (value.getOperationStatusInfo().isDistributed()) {
        // Each count is converted with asLong before being passed as an argument to the resource
        // string.
        return getResourceString("summary",
          asLong(value.getSuccessCount()), asLong(value.getFailureCount()), asLong(value.getInProgressCount()));
      } else {
        return getResourceString("summaryBeforePd",
          asLong(value.getInProgressCount()));
      }
    }
    return "";
  }
}
