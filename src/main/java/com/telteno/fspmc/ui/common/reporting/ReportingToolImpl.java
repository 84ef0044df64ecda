/*
 * Adds reporting to the client. It registers status values for the status manager to cache and
 * adds a Tools menu action that opens the reporting GUI. The action's handler creates one
 * ReportModule on first use and reuses it on every later click.
 */
package com.telteno.fspmc.ui.common.reporting;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.AbstractFspmcModule;
import com.telteno.fspmc.ui.AbstractCustomAction;
import com.telteno.fspmc.ui.CustomAction;
import com.telteno.fspmc.ui.common.MenuView;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;

public class ReportingToolImpl extends AbstractFspmcModule implements ReportingTool {
	private ReportModule reportModule = null;
	
	public void registerCachedOids() {
		// A set, so a product shared by several MIBs contributes its OID only once.
		final Set<String> oids = new HashSet<String>();

		for(final MIB mib: fspmc.getMibManager().getMibs()) {
			oids.add(mib.getCompany().getProduct().getOid() + ".2.9.10");
		}
		oids.add("1.3.6.1.4.1.2213.12.2.12");
		oids.add("1.3.6.1.4.1.2213.11.2.14.5");
		oids.add("1.3.6.1.4.1.2213.11.2.14.7");
		oids.add("1.3.6.1.4.1.2213.11.2.100");
		
		fspmc.getStatusManager().registerCachedOids(oids);
	}

	public void addReportingAction() {
		final CustomAction action = new AbstractCustomAction(
			ResourceUtils.getResourceString(MenuView.class, "Reporting"), 
			Style.getCommonIcon("report", 16), 
			Style.getCommonIcon("report", 24), 
			ResourceUtils.getResourceString(MenuView.class, "Reporting.Description"), 
			ResourceUtils.getResourceString(MenuView.class, "Reporting.Description"), 
			1
		) {
			public void actionPerformed(final ActionEvent e) {
				toolsReporting();
			}

			// Empty, so the action's enabled state is never updated here.
			public void updateState() {
			}
		};
		action.putValue(Action.ACTION_COMMAND_KEY, "Tools.Reporting");

		fspmc.getGuiManager().addCustomAction(action);
	}

	private void toolsReporting() {
		// Created on first use with the inherited fspmc, so later openings share the same module.
		if(reportModule == null) reportModule = new ReportModule(fspmc);
		reportModule.openReportGUI();
	}
}
