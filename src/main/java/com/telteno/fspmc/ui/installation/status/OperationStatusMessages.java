/*
 * Turns a host's operation result into a localized message. A fixed "to be started" text covers
 * operations that are not yet distributed. For started operations, the checks run in order: no
 * result means in progress, then not applicable, then success, and anything else is a failure with
 * its cause.
 */
package com.telteno.fspmc.ui.installation.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.ProductVersion;

public class OperationStatusMessages {

    public static String getUndistributedOperationStatusMessage() {
        return ResourceUtils.getResourceString("toBeStarted");
    }

    public static String getStartedOperationStatusMessage(Host host, HostOperationStatus operationStatus, MibManager mibManager) {
        if (operationStatus == null) {
            // A null result means the host has not reported yet.
            return ResourceUtils.getResourceString("inProgress");
        } else if (!operationStatus.isApplicable()) {
            ProductVersion hostProductVersion = operationStatus.getActualProductVersion();
            if (hostProductVersion == null) {
                // When the host has no version of the product, a host with full status gets the
                // "no such product" text and any other host gets the "no status" text.
                return host.isFullStatus() ? ResourceUtils.getResourceString("notApplicableNoSuchProduct") : ResourceUtils.getResourceString("noStatus");
            } else {
                // The message names the product and version actually installed, which is why the
                // operation did not apply.
                return ResourceUtils.getResourceString("notApplicableOtherVersion",
                        hostProductVersion.getProduct().getName(),
                        hostProductVersion.getVersion().toString());
            }
        } else if (operationStatus.isSuccessful()) {
            return ResourceUtils.getResourceString("success");
        } else {
            // The failure text includes the host message from HostMessageUtils, formatted as a
            // cause string.
            return ResourceUtils.getResourceString("failed", ResourceUtils.toCauseString(HostMessageUtils.getMessage(mibManager, operationStatus)));
        }
    }
}
