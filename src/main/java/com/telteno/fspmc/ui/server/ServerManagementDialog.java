/*
 * Tabbed preferences dialog that holds one PreferencesPage per tab and coordinates checking,
 * saving and restoring defaults across them. The constructor adds the hosts and keys pages; each
 * is recorded in the pages list, attached to this dialog and titled from its own class's
 * resources. OK checks pages in insertion order, switches to the first tab that fails and stops
 * there. Only when every page passes are all pages saved and the session manager's properties
 * persisted. The restore-defaults button acts on the selected tab, and its enabled state follows
 * that page on each tab change and before showing.
 */
package com.telteno.fspmc.ui.server;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.keys.ManagementKeys;
import com.telteno.fspms.api.users.Users;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Preferences dialog that manages FSPMS preferences.
 */
public final class ServerManagementDialog extends AbstractPropertiesDialog {

	private final FspmcApi fspmc;
	/**
	 * Kept in the same order as the tabs, so an index in this list is also the tab index used by
	 * checkProperties.
	 */
	private final List<PreferencesPage> pages = new ArrayList<PreferencesPage>(7);
	private final FTabbedPane tabbedPane = new FTabbedPane(SwingConstants.TOP, false);
	private final FButton restoreDefaultsButton = new FButton(CommonStrings.RESTORE_DEFAULTS);

	/**
	 * Constructor.
	 * 
	 * @param fspmc FSPMS.
	 * @param userManager User manager.
	 * @param managementKeys Management keys.
	 * @param parent Parent component.
	 */
	public ServerManagementDialog(
		final FspmcApi fspmc,
		final Users userManager,
		final ManagementKeys managementKeys,
		final Component parent) {

		super("preferencesDialog", parent, ResourceUtils.getResourceString("title"));
		this.fspmc = fspmc;

		setResizable(true);
		addPage(new HostsPage(fspmc));
		addPage(new KeysPage(fspmc, managementKeys));
		insertContent(tabbedPane);
		insertAdditionalButton(restoreDefaultsButton);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				updateRestoreDefaultsButtonState();
			}
		});

		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setDefaultOptions();
			}
		});

		pack();
		// Resizing is switched off only after pack, so the dialog keeps the size computed from the
		// pages' preferred sizes.
		setResizable(false);
	}

	private void updateRestoreDefaultsButtonState() {
		final PreferencesPage page = (PreferencesPage) tabbedPane.getSelectedComponent();

		if (page != null) {
			restoreDefaultsButton.setEnabled(page.isRestoreDefaultValuesEnabled());
		}
	}

	private void addPage(final PreferencesPage page) {
		pages.add(page);
		page.attach(this);
		// The tab is added with a null title and titled afterwards; its index is the tab count
		// minus one, and the page's own class is used to look up the resources.
		tabbedPane.addTab(null, page);
		UiResourceUtils.setTitleAndMnemonicFromResources(
			page.getClass(),
			tabbedPane,
			tabbedPane.getTabCount() - 1, 
			page.getTitleResourceKey());
	}

	@Override
	public void show() {
		// Sets the button for the tab selected at open time, since the change listener only runs
		// on later tab changes.
		updateRestoreDefaultsButtonState();
		super.show();
	}

	boolean checkProperties() {
		for (int i = 0; i < pages.size(); ++i) {
			final PreferencesPage page = pages.get(i);

			if (!page.checkValues()) {
				// Shows the offending page so the user sees which values failed; later pages are
				// not checked.
				tabbedPane.setSelectedIndex(i);
				return false;
			}
		}

		return true;
	}

	@Override
	protected void ok() {
		if (!checkProperties()) {
			return;
		}

		for (PreferencesPage page : pages) {
			page.saveValues();
		}

		// Runs only after every page's saveValues has completed.
		fspmc.getSessionManager().saveProperties();
		super.ok();
	}

	void setDefaultOptions() {
		PreferencesPage page = (PreferencesPage) tabbedPane.getSelectedComponent();
		page.restoreDefaultValues();
	}
}
