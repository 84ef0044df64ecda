/*
 * Gives each policy table row its 1-based position in a list of operation ids, shown as the
 * ascending-order column.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.policy.AbstractPolicyTableRowProperty;

import java.util.List;

import static com.telteno.common.lang.IntegerUtils.asInteger;
import static com.telteno.common.lang.LongUtils.asLong;
import static com.telteno.common.util.ResourceUtils.getResourceString;

final class OperationOrderRowProperty extends AbstractPolicyTableRowProperty {

  /**
   * Operation ids in the order to number them; the list is kept by reference, not copied.
   */
  private final List<Long> ascendingNumbersList;

  OperationOrderRowProperty(List<Long> ascendingNumbersList) {
    super(getResourceString("ascendingOrder"), "ascendingOrder", false);
    this.ascendingNumbersList = ascendingNumbersList;
  }

  @Override
  public Object getValue(PolicyTableRow row) {
    // The first row value must parse as a long, or NumberFormatException is thrown. With the list
    // [7, 3, 9], id 3 gives 2; an id not in the list gives null.
    long operationId = Long.parseLong(row.getValues().get(0));
    int index = ascendingNumbersList.indexOf(asLong(operationId));
    return index != -1 ? asInteger(index + 1) : null;
  }
}
