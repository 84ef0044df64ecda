/*
 * Shows one summary row describing how current the selected host's virus definitions are.
 * insertInto places the row on a grid line and returns the next free line. update then reads the
 * selected domain and, only when it is a Host, sets the row's text and icon from inherited
 * function values and definition statistics.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Container;

import org.w3c.dom.Element;

/**
 * Antivirus host virus definition status information item of Host Summary view.
 * 
 */
final class HostVirusDbUpdateInfoHostItem extends AbstractHostVirusDbUpdateInfoItem {

	/**
	 * Built during field initialization, so getLink() runs after the superclass constructor; the
	 * inherited link fills the row's rightmost column.
	 */
	private final SummaryRow virusDefinitionHostRow = new SummaryRow(
		ResourceUtils.getResourceString("virusDefinitionLabel"),
		getLink());

	HostVirusDbUpdateInfoHostItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
		super(fspmc, ui, view, item); 
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int insertInto(Container container, int yPos) {
		virusDefinitionHostRow.insertInto(container, yPos++);
		return yPos;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void update() {
		Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();

		// When the selection is not a Host, the row keeps whatever it showed before.
		if (selectedDomain instanceof Host) {
			Host host = (Host) selectedDomain;

			// Boolean.TRUE.equals treats a null or non-Boolean value as not installed, which leads
			// to the N/A branch.
			if (Boolean.TRUE.equals(installedFunction.getValue(host))) {
				// Counters gathered for this one host pick the branch below, tested in the order
				// latest, recent, old version, then outdated as the fallback.
				VirusDefinitionStats virusDefinitionStats = gatherVirusDefinitionStats(host, new VirusDefinitionStats(), System.currentTimeMillis());

				String dbv = "";
				Object hostDbVersion = dbVersionFunction.getValue(host);
				if (hostDbVersion != null) {
					dbv = FunctionUtils.valueToString(hostDbVersion);
				}
				// Guards against a null conversion result, so the message argument is always a
				// string.
				if (dbv == null) {
					dbv = "";
				}
				if (virusDefinitionStats.latest > 0) {
					virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionLatestHost", new Object[] { dbv }));
					virusDefinitionHostRow.setIcon(SummaryView.OK_ICON);
				} else if (virusDefinitionStats.recent > 0) {
					virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionRecentHost", new Object[] { dbv }));
					virusDefinitionHostRow.setIcon(SummaryView.WARN_ICON);
				} else if (virusDefinitionStats.oldVersion > 0) {
					// old version of the anti-virus installed
					virusDefinitionHostRow.setValueDescription(SummaryView.UNKNOWN);
					virusDefinitionHostRow.setIcon(SummaryView.WARN_ICON);
				} else {
					virusDefinitionHostRow.setValueDescription(ResourceUtils.getResourceString("virusDefinitionOutdatedHost", new Object[] { dbv }));
					virusDefinitionHostRow.setIcon(SummaryView.ERROR_ICON);
				}
				
			} else {
				virusDefinitionHostRow.setValueDescription(SummaryView.NA);
				virusDefinitionHostRow.setIcon(SummaryView.OK_ICON);	
			}
		}	
	}
}
