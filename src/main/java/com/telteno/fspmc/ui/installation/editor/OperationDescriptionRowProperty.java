/*
 * Supplies the text of the operation column: it reads the row's OperationStatusSummary through the
 * inherited getValue and turns its status info into a display name with OperationNameBuilder.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.OperationNameBuilder;
import com.telteno.fspms.api.installation.OperationStatusSummary;

import static com.telteno.common.util.ResourceUtils.getResourceString;

final class OperationDescriptionRowProperty extends AbstractStatusSummaryRowProperty {

  /**
   * API handle passed to OperationNameBuilder when building each name.
   */
  private final FspmcApi fspmc;

  OperationDescriptionRowProperty(OperationStatusSource operationStatusSource, FspmcApi fspmc) {
    super(getResourceString("operation"), "operation", operationStatusSource);
    this.fspmc = fspmc;
  }

  @Override
  public String getVisualValueRepresentation(PolicyTableRow row) {
    OperationStatusSummary value = getValue(row);
    // A row with no summary shows an empty cell.
    if (value == null) {
      return "";
    }
    // The builder is given the operation type, target product version, start domain id, product
    // oid, default name and version, and package name, and getName returns the text shown.
    return OperationNameBuilder.operation(fspmc).
      ofType(value.getOperationStatusInfo().getOperationType()).
      appliedToProduct(value.getOperationStatusInfo().getTargetProductVersion()).
      startedOn(value.getOperationStatusInfo().getStartDomainId()).
      forProduct(value.getOperationStatusInfo().getProductOid(),
        value.getOperationStatusInfo().getProductNameDefault(), value.getOperationStatusInfo().getProductVersion()).
      withInstallationPackage(value.getOperationStatusInfo().getPackageName()).
      getName();
  }
}
