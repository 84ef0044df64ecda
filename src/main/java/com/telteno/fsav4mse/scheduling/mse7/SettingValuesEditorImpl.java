/*
 * Shows a resizable dialog that wraps one table editor, so that the policy table behind a task
 * setting's column can be edited. Both getLinkToEditor and editValues find that column through
 * getColumnNode, using the setting's field index, and hand it to an EditTableLinkHelper. The link
 * method uses the helper only to decide whether the link shows and what it says. editValues opens
 * an EditingSession on the helper's table, starts the editor, shows the dialog, and stops the
 * editor once setVisible returns. The constructor builds the dialog and editor once, and every
 * editValues call reuses them.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fsa.policy.editors.EditTableLinkHelper;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.Editor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class SettingValuesEditorImpl implements SettingValuesEditor {

	/**
	 * Passed to setSize in the constructor as the dialog's starting size; the dialog stays
	 * resizable afterwards.
	 */
	private static final int MINIMUM_DIALOG_WIDTH = 530;
	private static final int MINIMUM_DIALOG_HEIGHT = 330;

	private final FspmcApi fspmc;
	private final FDialog dialog;
	private final Editor tableEditor;
	
	public SettingValuesEditorImpl(final FspmcApi fspmc) {
		this.fspmc = fspmc;
		// The editor must exist before createMainPanel runs, because that panel embeds the
		// editor's component.
		tableEditor = createTableEditor();
		dialog = new FDialog("fsav4mse.valueEditorDialog",
							 fspmc.getGuiManager().getMainWindow());
		dialog.add(createMainPanel());
		dialog.setSize(new Dimension(MINIMUM_DIALOG_WIDTH,
									 MINIMUM_DIALOG_HEIGHT));
		dialog.setResizable(true);
	}
	
	private FPanel createMainPanel() {

		final FPanel panel = new FPanel(new FGridBagLayout());
		// The editor is the only child with a vertical weight of 1.0, so all extra height goes to
		// it when the dialog is resized; the separator and button rows keep their preferred
		// height.
		panel.add(tableEditor.getComponent(),
				  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
				                                      FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
				                                      10, 10, 0, 10));
		panel.add(new FSeparator(),
				  FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
				                                      FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
				                                      10, 10, 0, 10));
		panel.add(createButtonsPanel(),
				  FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
						                              FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
						                              10, 10, 10, 10));
		return panel;
	}
	
	private FPanel createButtonsPanel() {
		
		final FPanel buttonsPanel = new FPanel(new FGridBagLayout());
		final FPanel filler = new FPanel();
		// The filler takes all horizontal slack with weight 1.0, which pushes the Close button in
		// column 1 to the right edge.
		buttonsPanel.add(filler,
						 FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
								FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
								0, 0, 0, 0));
		
		final FButton closeButton = (FButton) UiResourceUtils.setTextAndMnemonicFromResources(new FButton(),
																	"closeButton");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Close only hides the dialog; the listener removal and editor stop happen in the
				// finally block of editValues.
				dialog.setVisible(false);
			}
		});
		buttonsPanel.add(closeButton,
						 FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
								FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE,
								0, 5, 0, 0));
		return buttonsPanel;
	}

	private Editor createTableEditor() {
		
		// The editor is loaded by bean name and cast to Editor; this single instance serves every
		// later editValues call.
		return (Editor) fspmc.getExtensionManager().
			loadPrototypeBean("com.telteno.fsa.policy.editors.TableEditor");
	}

	@Override
	public Link getLinkToEditor(final TaskSetting setting) {
		
		// A fresh Link is built on each call; when the helper reports it invisible, its text is
		// left unset.
		final Link link = new Link();
		
		final EditTableLinkHelper linkHelper =
			new EditTableLinkHelper(fspmc, getColumnNode(setting), "leafEditor");
		
		final boolean linkVisible = linkHelper.isEditTableLinkVisible();
		link.setVisible(linkVisible);
		if (linkVisible) {
			link.setText(linkHelper.getEditTableLinkText());
		}
		return link;
	}
	
	@Override
	public void editValues(final TaskSetting setting) {
		
		final EditTableLinkHelper linkHelper =
			new EditTableLinkHelper(fspmc, getColumnNode(setting), "leafEditor");
		
		// Captured once, so every restart during this call opens a session on the same table.
		final String currentTableOid = linkHelper.getTableOid();
		final EditingSession editingSession = createEditingSession(currentTableOid);

		dialog.setTitle(editingSession.getMibNode().getName());
		// While the dialog shows, every policy change (the editor's own writes included) restarts
		// the editor with the rows then in force, once the event that made the change is done: a
		// restart inside the editor's own commit would commit the same edit again.
		final PolicyChangeNotifier policyChangeNotifier = fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class);
		final PolicyChangeListener policyChangeListener = new PolicyChangeAdapter() {
			@Override
			public void policyChanged() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Restarts queued before the dialog was hidden still run later; this check
						// turns them into no-ops.
						if (dialog.isVisible()) {
							tableEditor.restart(createEditingSession(currentTableOid));
						}
					}
				});
			}
		};
		// The editor is started before the listener is registered, so no restart can reach an
		// editor that was never started. The finally block still runs if start or setVisible
		// throws. It removes the listener before stopping the editor, so new changes stop
		// scheduling restarts.
		try {
			tableEditor.start(editingSession);
			policyChangeNotifier.addPolicyChangeListener(policyChangeListener);
			dialog.setVisible(true);
		} finally {
			policyChangeNotifier.removePolicyChangeListener(policyChangeListener);
			tableEditor.stop(editingSession);
		}
	}

	/**
	 * A session on the table with the rows in force at the selected domain.
	 */
	private EditingSession createEditingSession(final String tableOid) {
		// The selected domain is read from the current view at each call, so a session created
		// during a restart reflects whatever domain is selected at that moment.
		return new EditingSession(fspmc, tableOid,
				fspmc.getGuiManager().getViewById(fspmc.getGuiManager().getCurrentViewId()).getSelectedDomainPolicies());
	}
	
	/**
	 * Resolves the table at the MIB's latest version, takes its entry node, and returns the
	 * entry's child at the setting's field index, cast to a leaf. The index must name an existing
	 * leaf child of that entry.
	 */
	private MIBLeaf getColumnNode(final TaskSetting setting) {
		final MIB mib = fspmc.getMibManager().getMib("1.3.6.1.4.1.2213.20");
		final int latestVersion = mib.getLatestVersion();
		final MIBTable tableNode = (MIBTable) mib.getNode("1.3.6.1.4.1.2213.20.1.300.40.10", latestVersion);
		final MIBTableEntry tableEntryNode = tableNode.getEntry(latestVersion);

		final int fieldIndex = setting.getFieldIndex();

		return (MIBLeaf) tableEntryNode.getChildAt(fieldIndex, latestVersion);
	}
	
}
