/*
 * Sets one summary row to the policy state of the single selected host by comparing a status value
 * reported for that host with its policy counter. A match gives the OK icon and the latest-policy
 * text, and a mismatch gives a warning.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Shows the policy status of the selected host.
 * 
 */
final class HostPolicyStatusHostItem extends AbstractHostPolicyStatusItem {

	HostPolicyStatusHostItem(FspmcApi fspmc, GuiMode ui, FspmcView view, final Element item) {
		super(fspmc, ui, view, item);
	}

	/**
	 * {@inheritDoc}
	 */
	public void update() {
		super.update();

		// Anything other than a Host, including null, goes straight to the N/A fallback.
		Domain domain = fspmc.getGuiManager().getSelectedDomain();
		if (domain instanceof Host) {
			Host host = (Host) domain;
			String policyFileCounterFromStatus = host.getStatusInfo("1.3.6.1.4.1.2213.11.2.14.5");
			if (policyFileCounterFromStatus != null) {
				boolean latestPolicySerialNumber = ObjectUtils.equal(policyFileCounterFromStatus, host.getPolicyCounter());
				row.setIcon(latestPolicySerialNumber ? SummaryView.OK_ICON : SummaryView.WARN_ICON);
				row.setValueDescription(ResourceUtils.getResourceString(latestPolicySerialNumber ? "policyFileIsLatest"
						: "policyFileIsNotLatest"));
				// Returning here keeps the N/A fallback below from overwriting the result.
				return;
			}
		}

		// No host selected or information not known -> Green
		row.setIcon(SummaryView.OK_ICON);
		row.setValueDescription(SummaryView.NA);

	}

	/**
	 * Returns a new set holding the same status key that update() reads, so the two must be kept
	 * in step.
	 */
	protected Set<String> getOids() {
		Set<String> oids = new HashSet<String>();
		oids.add("1.3.6.1.4.1.2213.11.2.14.5");
		return oids;
	}
}
