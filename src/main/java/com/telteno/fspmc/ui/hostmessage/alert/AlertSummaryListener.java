/*
 * Callback notified when alert summary information has been updated.
 */
package com.telteno.fspmc.ui.hostmessage.alert;

import java.util.EventListener;

public interface AlertSummaryListener extends EventListener {

	void alertSummaryInfoUpdated();
	
}
