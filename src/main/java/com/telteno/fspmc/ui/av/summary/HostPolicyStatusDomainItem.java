package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Shows the policy status of the selected domains.
 * 
 */
final class HostPolicyStatusDomainItem extends AbstractHostPolicyStatusItem {

	HostPolicyStatusDomainItem(FspmcApi fspmc, GuiMode ui, FspmcView view, final Element item) {
		super(fspmc, ui, view, item);
	}

	/**
	 * {@inheritDoc}
	 */
	public void update() {
		super.update();
		List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();

		int hostCount = fspmc.getDomainManager().getHostsCount(domains);
		
		// With no hosts, both labels show zero and the icon is OK.
		if (hostCount == 0 || domains == null) {
			// No hosts -> Green
			row.setValue(ResourceUtils.getResourceString("hostHavingLatestPolicyValueNumberLabel", new Object[] {IntegerUtils.asInteger(0) }),
					ResourceUtils.getResourceString("hostHavingLatestPolicyValueLabel", new Object[] {IntegerUtils.asInteger(0) }));
			row.setIcon(SummaryView.OK_ICON);

		} else {
			int latestCount = getLatestPolicy(domains);

			// Percentage of hosts with the latest policy, truncated (not rounded) to one decimal;
			// e.g. 2 of 3 hosts gives 66.666… → 66.6.
			double latestPolicy = (100 * latestCount) / (double) hostCount;
			
			double latestPolicyPercent = (int) (10 * latestPolicy) / (double) (10);
			
			row.setValue(ResourceUtils.getResourceString("hostHavingLatestPolicyValueNumberLabel", new Object[] {latestPolicyPercent}),
					ResourceUtils.getResourceString("hostHavingLatestPolicyValueLabel", new Object[] {IntegerUtils.asInteger(latestCount) }));
			// Thresholds use the untruncated percentage: exactly 0 gives error, under 80 warning,
			// 80 or more OK.
			if (latestPolicy == 0) {
				// No host has latest policy
				row.setIcon(SummaryView.ERROR_ICON);
			} else if (latestPolicy > 0 && latestPolicy < 80) {
				// Some hosts have latest policy
				row.setIcon(SummaryView.WARN_ICON);
			} else {
				// At least 80 percent of hosts have latest policy
				row.setIcon(SummaryView.OK_ICON);
			}
		}
	}

	/**
	 * Get the count of host having latest policy within a subtree.
	 * 
	 * @param domains
	 *            the subtree to check
	 * @return the count of host having latest policy
	 */
	private int getLatestPolicy(List<Domain> domains) {
		// Hosts in the list are counted directly; any other domain is searched through all its
		// descendants.
		int value = 0;
		for (Domain domain : domains) {
			if (domain instanceof Host) {
				if (hasLatestPolicy(domain)) {
					value++;
				}
			} else {
				value += getLatestPolicy(domain);
			}
		}
		return value;
	}

	/**
	 * Get the count of host having latest policy within a subtree.
	 * 
	 * @param compositeDomain
	 *            the subtree to check
	 * @return the count of host having latest policy
	 */
	private int getLatestPolicy(Domain compositeDomain) {
		int result = 0;
		for (int i = 0; i < compositeDomain.getChildCount(); i++) {
			Domain domain = compositeDomain.getChildAt(i);
			if (domain instanceof Host) {
				if (hasLatestPolicy(domain)) {
					result++;
				}
			} else {
				result += getLatestPolicy(domain);
			}
		}
		return result;
	}

	/**
	 * Get if the given host has latest policy.
	 * 
	 * @param host
	 *            the host to check
	 * @return true if the host has latest policy. false otherwise.
	 */
	private boolean hasLatestPolicy(Domain host) {
		// A host counts only when its reported counter string equals its policy counter; a missing
		// status counts as not latest.
		String policyFileCounterFromStatus = host.getStatusInfo("1.3.6.1.4.1.2213.11.2.14.5");
		return policyFileCounterFromStatus != null && policyFileCounterFromStatus.equals(host.getPolicyCounter());
	}
}
