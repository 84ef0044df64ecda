package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.ResourceUtils;

/**
 * Texts of the push installation that the installer shows as the state of the progress dialog.
 */
interface IInstStringTable {

    /** State after an installation that ran to its end. */
    String message_complete = ResourceUtils.getResourceString(IInstStringTable.class, "message_complete");

    /** State after an installation that stopped because of an error. */
    String message_failed = ResourceUtils.getResourceString(IInstStringTable.class, "message_failed");

    /** Reason given for an installation that the user canceled. */
    String messageTitle_cancelByUser = ResourceUtils.getResourceString(IInstStringTable.class, "messageTitle_cancelByUser");
}
