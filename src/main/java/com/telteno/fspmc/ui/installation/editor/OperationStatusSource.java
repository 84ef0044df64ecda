/*
 * Declares what the installation editor row properties read: status summaries keyed by a long id,
 * one host's operation status, and the selected domain.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.OperationStatusSummary;

import java.util.Map;

public interface OperationStatusSource {

  Map<Long, OperationStatusSummary> getStatusSummary();

  HostOperationStatus getStatusOnHost(long hostId);

  Domain getSelectedDomain();
}
