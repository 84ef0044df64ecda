/*
 * Offers two actions on the given ManagementKeys, exporting them and replacing them from an
 * import. Each button builds a fresh ManagementKeysOperations over the same FspmcApi and keys. The
 * page holds no editable preferences: checkValues always passes, saveValues, restoreDefaultValues
 * and attach do nothing, and restoring defaults is reported as unavailable.
 */
package com.telteno.fspmc.ui.server;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.keys.ManagementKeysOperations;
import com.telteno.fspms.api.keys.ManagementKeys;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

public final class KeysPage extends PreferencesPage {
	/**
	 * Passed, together with the keys, to each ManagementKeysOperations the buttons create.
	 */
	public FspmcApi fspmc = null;
	/**
	 * The keys both actions operate on; set in the constructor and not reassigned here.
	 */
	private ManagementKeys managementKeys = null;
	
	/**
	 * Constructor.
	 * Instantiate components needed for management keys management user interface.
	 * @param fspmc instance of fspmc
	 * @param managementKeys management keys to export or replace
	 */
	KeysPage(final FspmcApi fspmc, final ManagementKeys managementKeys) {
		this.fspmc = fspmc;
		this.managementKeys = managementKeys;
		
		setLayout(new FGridBagLayout());
		
		// One Insets object shared by both titled borders.
		final Insets titledBorderInsets = new Insets(0, 0, 0, 0);
		
		// === Elements
		FButton exportKeysButton = new FButton(ResourceUtils.getResourceString("exportKeys"), UiResourceUtils
		        .getMnemonicFromResources("exportKeys.Mnemonic"));
		FButton importKeysButton = new FButton(ResourceUtils.getResourceString("importKeys"), UiResourceUtils
		        .getMnemonicFromResources("importKeys.Mnemonic"));
		
		// === Set same preferred width for all buttons
		List<FButton> buttons = Arrays.asList(exportKeysButton, importKeysButton);
		setPreferredWidth(buttons, getMaxPreferredWidth(buttons));
		
		// === Option Group : Export keys
		FPanel exportKeysPanel = new FPanel(new FGridBagLayout());
		exportKeysPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("exportKeys.OptionsBorder"),
		        titledBorderInsets));
		
		// Export keys message
		final MultiLineLabel exportKeysHelpTextLabel = new MultiLineLabel(ResourceUtils
		        .getResourceString("exportKeys.HelpText"));
		exportKeysPanel.add(exportKeysHelpTextLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
		        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
		
		// Export keys button
		exportKeysPanel.add(exportKeysButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
		        FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
		exportKeysButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportKeys();
			}
		});
				
		// === Option Group : Import keys
		FPanel importKeysPanel = new FPanel(new FGridBagLayout());
		importKeysPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("importKeys.OptionsBorder"),
		        titledBorderInsets));
		
		// Import keys button
		importKeysButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importKeys();
			}
		});
		
		// Import keys message
		final MultiLineLabel importKeysHelpTextLabel = new MultiLineLabel(ResourceUtils
		        .getResourceString("importKeys.HelpText"));
		// The help text spans both columns, and the button in column 1, which takes all extra
		// width, is anchored at the right beneath it.
		importKeysPanel.add(importKeysHelpTextLabel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
		        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
		
		// Import keys button
		importKeysPanel.add(importKeysButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
		        FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));		
				
		// Export keys panel
		add(exportKeysPanel, FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 1.0, 0.0,
		        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 0, 13));

		// Import keys panel		
		add(importKeysPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 1.0,
		        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 21, 13));
	}
	
	
	/**
	 * Action when Export management keys button is pressed.
	 */
	private void exportKeys() {
		// A new operations object per click, so nothing from an earlier export or import is held
		// by this page.
		ManagementKeysOperations keysOperations = new ManagementKeysOperations(this.fspmc, this.managementKeys);
		keysOperations.exportKeys();		
	}
	
	/**
	 * Action when Import management keys button is pressed.
	 */
	private void importKeys() {
		ManagementKeysOperations keysOperations = new ManagementKeysOperations(this.fspmc, this.managementKeys);
		// replaceKeys works on the same ManagementKeys object that export uses.
		keysOperations.replaceKeys();
	}
	

	@Override
    public boolean checkValues() {
		// Always true, because the page has no fields to validate.
		return true;
	}

	@Override
    public void saveValues() {
	}

	@Override
    public void restoreDefaultValues() {
	}

	@Override
    public boolean isRestoreDefaultValuesEnabled() {
		// False, as there are no values here to restore.
		return false;
	}

	@Override
	public void attach(ServerManagementDialog dialog) {
    }
}
