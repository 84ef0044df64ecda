/*
 * Summarises how current the virus definitions are across all hosts under the selected domains, in
 * four rows: latest, recent and outdated counts with percentages, plus a red row for hosts with
 * unknown definitions. update() gathers counts through the inherited gatherVirusDefinitionStats
 * and turns them into percentages of the hosts that have the product installed. It sets the icon
 * and link on the latest row only. With no hosts, every row shows zero and the unknown row is
 * hidden.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspms.api.domain.Host;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import org.w3c.dom.Element;

final class HostVirusDbUpdateInfoDomainItem extends AbstractHostVirusDbUpdateInfoItem {
	/**
	 * Only this row carries a label and the link; the other three rows are unlabelled
	 * continuations beneath it.
	 */
	private final SummaryRow virusDefinitionsLatestDomainRow = new SummaryRow(
			ResourceUtils.getResourceString("virusDefinitionLabel"), getLink());
	private final SummaryRow virusDefinitionsRecentDomainRow = new SummaryRow(null);
	private final SummaryRow virusDefinitionsOutdatedDomainRow = new SummaryRow(null);
	private final SummaryRow virusDefinitionUnknownDomainRow = new SummaryRow(null);

	HostVirusDbUpdateInfoDomainItem(FspmcApi fspmc, GuiMode ui, FspmcView view, final Element item) {
		super(fspmc, ui, view, item);

		// The unknown row starts hidden, and its red text colour is set once here because update()
		// only toggles its visibility and text.
		virusDefinitionUnknownDomainRow.setVisible(false);
		virusDefinitionUnknownDomainRow.setValueDescriptionColor(Color.RED);
	}

	@Override
	public int insertInto(Container container, int yPos) {
		// The order here fixes the display order; the method returns yPos + 4.
		virusDefinitionsLatestDomainRow.insertInto(container, yPos++);
		virusDefinitionsRecentDomainRow.insertInto(container, yPos++);
		virusDefinitionsOutdatedDomainRow.insertInto(container, yPos++);
		virusDefinitionUnknownDomainRow.insertInto(container, yPos++);

		return yPos;
	}

	public void update() {

		List<Host> hosts = fspmc.getGuiManager().getHostsUnderSelectedDomains();

		if (hosts.size() == 0) {
			// Situation: no hosts under domain -> Green color
			setNA(virusDefinitionsLatestDomainRow, "virusDefinitionsLatestValueNumberLabel",
					"virusDefinitionLatestDomainLabel");
			setNA(virusDefinitionsRecentDomainRow, "virusDefinitionsRecentValueNumberLabel",
					"virusDefinitionRecentDomainLabel");
			setNA(virusDefinitionsOutdatedDomainRow, "virusDefinitionsOutdatedValueNumberLabel",
					"virusDefinitionOutdatedDomainLabel");
			virusDefinitionsLatestDomainRow.setIcon(SummaryView.OK_ICON);
			virusDefinitionsLatestDomainRow.setLinkVisible(false);

			virusDefinitionUnknownDomainRow.setVisible(false);
		} else {
			AbstractHostVirusDbUpdateInfoItem.VirusDefinitionStats virusDefinitionStats = new AbstractHostVirusDbUpdateInfoItem.VirusDefinitionStats();
			// The current time is read once, so all hosts are judged against the same instant.
			gatherVirusDefinitionStats(hosts, virusDefinitionStats, System.currentTimeMillis());

			double recent = 0.0;
			double outOf = 0.0;
			double latest = 0.0;
			
			int oldVersion = 0;

			// Only consider hosts that has product installed
			int avHosts = calcHostsWithProductInstalled(hosts);

			// With no product hosts all three percentages stay 0.0, so the icon falls through to
			// OK below.
			if (avHosts > 0) {
				// Worked example: 10 hosts, 8 with the product, and stats.oldVersion 3 give
				// oldVersion 3 - (10 - 8) = 1, which leaves 7 hosts as the percentage base.
				oldVersion = virusDefinitionStats.oldVersion - (hosts.size() - avHosts);
				avHosts = avHosts - oldVersion;

				double exactPercent = (100 * virusDefinitionStats.latest / (double) avHosts);
				// Percentages are truncated to one decimal, not rounded: 5 of 7 is 71.428…, 714.28
				// becomes 714, which gives 71.4.
				latest = ((int) (10 * exactPercent)) / (double) (10);
				
				exactPercent = (100 * virusDefinitionStats.recent / (double) avHosts);
				recent = ((int) (10 * exactPercent)) / (double) (10);
				
				exactPercent = (100 * virusDefinitionStats.outOfDate / (double) avHosts);
				outOf = ((int) (10 * exactPercent)) / (double) (10);
			}

			// Each row pairs the percentage text with the raw count from the stats.
			virusDefinitionsLatestDomainRow.setValue(ResourceUtils.getResourceString(
					"virusDefinitionsLatestValueNumberLabel", new Object[] { latest }),
					ResourceUtils.getResourceString("virusDefinitionLatestDomainLabel", new Object[] { IntegerUtils
							.asInteger(virusDefinitionStats.latest) }));
			virusDefinitionsRecentDomainRow.setValue(ResourceUtils.getResourceString(
					"virusDefinitionsRecentValueNumberLabel", new Object[] { recent }),
					ResourceUtils.getResourceString("virusDefinitionRecentDomainLabel", new Object[] { IntegerUtils
							.asInteger(virusDefinitionStats.recent) }));
			virusDefinitionsOutdatedDomainRow.setValue(ResourceUtils.getResourceString(
					"virusDefinitionsOutdatedValueNumberLabel", new Object[] { outOf }),
					ResourceUtils.getResourceString("virusDefinitionOutdatedDomainLabel", new Object[] { IntegerUtils
							.asInteger(virusDefinitionStats.outOfDate) }));

			// The tests compare the truncated percentages; for example 40.0 latest, 60.0 recent
			// and 0.0 outdated gives the warning icon.
			if (outOf > 0) {
				// There are some hosts with outdated virus definitions -> Red color
				virusDefinitionsLatestDomainRow.setIcon(SummaryView.ERROR_ICON);
				virusDefinitionsLatestDomainRow.setLinkVisible(true);
			} else if (recent > latest) {
				// More hosts have recent than latest virus definitions -> Amber color
				// No outdated hosts
				virusDefinitionsLatestDomainRow.setIcon(SummaryView.WARN_ICON);
				virusDefinitionsLatestDomainRow.setLinkVisible(false);
			} else {
				// Latest virus definitions are at least as common as recent ones -> Green color
				// No outdated hosts
				virusDefinitionsLatestDomainRow.setIcon(SummaryView.OK_ICON);
				virusDefinitionsLatestDomainRow.setLinkVisible(false);
			}
			
			// oldVersion stays 0 when no host has the product, so the unknown row is hidden in
			// that case.
			if (oldVersion > 0) {
				virusDefinitionUnknownDomainRow.setVisible(true);
				virusDefinitionUnknownDomainRow.setValueDescription(ResourceUtils.getResourceString("unknownVirusDefinition",
						new Object[] { IntegerUtils.asInteger(oldVersion) }));
			} else {				
				virusDefinitionUnknownDomainRow.setVisible(false);
			}
		}
	}

	/**
	 * Count the hosts in the list having product installed.
	 * @param hosts Hosts to check
	 * @return the number of hosts having product installed.
	 */
	private int calcHostsWithProductInstalled(List<Host> hosts) {
		int avHosts = 0;
		for (Host host : hosts) {
			// Only an exact Boolean.TRUE from installedFunction counts; null or any other value
			// does not.
			if (Boolean.TRUE.equals(installedFunction.getValue(host))) {
				avHosts++;
			}
		}
		return avHosts;
	}

	/**
	 * Set the summary row to zero values.
	 * @param row The row to update
	 * @param percentStringKey The percents resource key
	 * @param valueStringKey The value key
	 */
	private void setNA(SummaryRow row, String percentStringKey, String valueStringKey) {
		// Both the percentage text and the count text are formatted with 0.
		row.setValue(ResourceUtils.getResourceString(percentStringKey, new Object[] { IntegerUtils.asInteger(0) }),
				ResourceUtils.getResourceString(valueStringKey, new Object[] { IntegerUtils.asInteger(0) }));
	}
}
