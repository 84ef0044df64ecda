/*
 * Wizard page that runs the import and shows live counts of created domains, existing domains,
 * created and updated rules and failures. On entering the page it builds and starts an
 * ImportWorker for the wizard's target domain and source node, with rule creation on and the
 * ImportRules bean. The worker's "state" and "statistics" property changes call updateProgress,
 * which copies the counters into labels. Back is always disabled; while a worker is held Cancel is
 * enabled, and once it reports DONE the worker is dropped and Finish becomes available.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

final class ProgressPage extends WizardPage {
    private FspmcApi fspmc;
	final Wizard adWizard;
	final FLabel progressLabel = new FLabel("", Style.getCommonIcon("revolver-16.gif", true), SwingConstants.CENTER);
	final FLabel existingPolicyDomainsCounterLabel = new FLabel("0");
	final FLabel policyDomainsCounterLabel = new FLabel("0");
	final FLabel rulesCreatedCounterLabel = new FLabel("0");
	final FLabel rulesCreatedCounterCaptionLabel = new FLabel(ResourceUtils.getResourceString("rulesCreatedCounter"));
	final FLabel rulesUpdatedCounterLabel = new FLabel("0");
	final FLabel rulesUpdatedCounterCaptionLabel = new FLabel(ResourceUtils.getResourceString("rulesUpdatedCounter"));
	final FLabel failuresCounterCaptionLabel = new FLabel(ResourceUtils.getResourceString("failedOps"));
	final FLabel failuresCounterLabel = new FLabel("0");
	/**
	 * Non-null from becameCurrentPage until updateProgress sees the worker DONE; the button states
	 * all depend on it.
	 */
	ImportWorker importWorker;
	
	@SuppressWarnings("unchecked")
	ProgressPage(FspmcApi fspmc, Wizard parent) {
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
                this.fspmc = fspmc;
		adWizard = parent;
		WizardPagePanel panel = new WizardPagePanel(false);
		panel.setHelpText(ResourceUtils.getResourceString("help"));

		progressLabel.setPreferredSize(new Dimension(0, 30));
		
		failuresCounterCaptionLabel.setForeground(Color.RED);
		failuresCounterLabel.setForeground(Color.RED);
		// The failure row stays hidden until updateProgress first sees a failure.
		failuresCounterCaptionLabel.setVisible(false);
		failuresCounterLabel.setVisible(false);

		FPanel controlPanel = panel.getControlPanel();
		// Column 0 holds captions and column 1 the values, in rows 1 to 5; the progress label
		// spans both columns in row 0.
		controlPanel.add(progressLabel, FGridBagLayout.getSharedConstraints(0,0,2,1,1.0,0.0,
				FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,
				0,0,0,0));
		controlPanel.add(new FLabel(ResourceUtils.getResourceString("domainsCounter")), 
				FGridBagLayout.getSharedConstraints(0,1,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
		controlPanel.add(policyDomainsCounterLabel, 
				FGridBagLayout.getSharedConstraints(1,1,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,15,0,0));
		controlPanel.add(new FLabel(ResourceUtils.getResourceString("alreadyExisting")),
				FGridBagLayout.getSharedConstraints(0,2,1,1,0.0,0.0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
		controlPanel.add(existingPolicyDomainsCounterLabel, 
				FGridBagLayout.getSharedConstraints(1,2,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,15,0,0));
		controlPanel.add(rulesCreatedCounterCaptionLabel, 
				FGridBagLayout.getSharedConstraints(0,3,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
		controlPanel.add(rulesCreatedCounterLabel, 
				FGridBagLayout.getSharedConstraints(1,3,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,15,0,0));
		controlPanel.add(rulesUpdatedCounterCaptionLabel, 
				FGridBagLayout.getSharedConstraints(0,4,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
		controlPanel.add(rulesUpdatedCounterLabel, 
				FGridBagLayout.getSharedConstraints(1,4,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,15,0,0));
		controlPanel.add(failuresCounterCaptionLabel,
				FGridBagLayout.getSharedConstraints(0,5,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
		controlPanel.add(failuresCounterLabel,
				FGridBagLayout.getSharedConstraints(1,5,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,
						FGridBagConstraints.Fill.GB_HORIZONTAL,10,15,0,0));
		// An empty label with vertical weight 1.0 takes the spare height, keeping the rows at the
		// top.
		controlPanel.add(new FLabel(),FGridBagLayout.getSharedConstraints(0,6,2,1,0.0,1.0,FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));

		add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Closing always succeeds, after asking a running import to cancel.
	 */
	public boolean canClose() {
		if (importWorker != null) {
			importWorker.cancelAndWait();
		}
		return true;
	}

	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public boolean isFinishEnabled() {
		return importWorker == null;
	}

	public boolean isCancelEnabled() {
		return importWorker != null;
	}

	/**
	 * Property changes from the worker reach this listener on the event thread, so the labels are
	 * set there.
	 */
	private void updateProgress() {
		if (importWorker == null) {
			return;
		}
		policyDomainsCounterLabel.setText(Integer.toString(importWorker.getDomainsCreated()));
		existingPolicyDomainsCounterLabel.setText(Integer.toString(importWorker.getAlreadyExistingDomainsCount()));
		rulesCreatedCounterLabel.setText(Integer.toString(importWorker.getRulesCreated()));
		rulesUpdatedCounterLabel.setText(Integer.toString(importWorker.getRulesUpdated()));
		// Once shown, the failure row stays visible for the rest of the import.
		if (importWorker.getFailuresCount() > 0) {
			failuresCounterCaptionLabel.setVisible(true);
			failuresCounterLabel.setVisible(true);
			failuresCounterLabel.setText(Integer.toString(importWorker.getFailuresCount()));
		}
		// DONE covers success, failure and cancel; clearing the field enables Finish, disables
		// Cancel and makes later calls return early.
		if (importWorker.getState() == SwingWorker.StateValue.DONE) {
			importWorker = null;
            progressLabel.setText(ResourceUtils.getResourceString("done"));
			progressLabel.setIcon(null);
		}
		// Fired on every update so the wizard re-reads the button states.
		fireStateChanged();
	}

	@Override
	public void becameCurrentPage() {
        progressLabel.setText(ResourceUtils.getResourceString("progressLabel"));
        rulesCreatedCounterCaptionLabel.setVisible(true);
        rulesCreatedCounterLabel.setVisible(true);
		// true turns rule creation on, so the ImportRules bean is used.
		importWorker = new ImportWorker(fspmc.getDomainManager(), adWizard.getTargetDomain(), 
				adWizard.getSourceAdNode(), true, fspmc.getBeanFactory().getBean(ImportRules.class));
		importWorker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Property names are compared case-insensitively; "state" also brings the final
				// DONE update.
				if (StringUtils.equalIgnoreCase(evt.getPropertyName(), "state") ||
						StringUtils.equalIgnoreCase(evt.getPropertyName(), "statistics")) {
					updateProgress();
				}
			}
		});
		// Runs doInBackground on a SwingWorker thread; the state change to STARTED triggers the
		// first update.
		importWorker.execute();
	}

}
