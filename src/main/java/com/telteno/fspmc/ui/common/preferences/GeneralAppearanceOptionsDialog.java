/*
 * Lets the user pick the interface language (system default or English), a font and a look and
 * feel, all of which are held by the GUI manager. show loads the manager's current values into the
 * widgets before the dialog is displayed, and the restore-defaults button loads the manager's
 * defaults instead. ok writes all three back and tells the user once if any change needs a
 * restart. The combo box lists look-and-feel names in the order of the lookAndFeels list, so a
 * selected index maps straight to an entry there.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FontPicker;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.style.FontSpec;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager.LookAndFeelInfo;

final class GeneralAppearanceOptionsDialog extends AbstractPropertiesDialog {
	private final FspmcGUIManager guiManager;
	private final FComboBox lookAndFeelComboBox;
	/**
	 * Parallel to the combo box entries: index i in the box is entry i here.
	 */
	private final List<LookAndFeelInfo> lookAndFeels;

	private final FRadioButton englishLangOption =
		new FRadioButton(ResourceUtils.getResourceString("engBox")); //NOI18N

	private final FRadioButton systemDefaultLangOption =
		new FRadioButton(ResourceUtils.getResourceString("defBox")); //NOI18N

	private final FontPicker fontPicker;


	GeneralAppearanceOptionsDialog(FspmcApi fspmcApi, Component parent) {
		super(
			"generalAppearanceOptionsDialog", //NOI18N
			parent,
			ResourceUtils.getResourceString("OptionsPageTitle")); //NOI18N

		guiManager = fspmcApi.getGuiManager();

		// One zero-inset object shared by all three titled borders.
		Insets insets = new Insets(0, 0, 0, 0);

		MultiLineLabel languageHelpLabel =
			new MultiLineLabel(ResourceUtils.getResourceString("labelForBox")); //NOI18N

		englishLangOption.setMnemonic(
			UiResourceUtils.getMnemonicFromResources("engBoxMnemonic")); //NOI18N
		systemDefaultLangOption.setMnemonic(
			UiResourceUtils.getMnemonicFromResources("defBoxMnemonic")); //NOI18N

		// The group keeps the two language options mutually exclusive when the user clicks them.
		FButtonGroup group = new FButtonGroup();
		group.add(systemDefaultLangOption);
		group.add(englishLangOption);

		FPanel languagePanel = new FPanel(new FGridBagLayout());
		languagePanel.setBorder(
			new FTitledBorder(
				ResourceUtils.getResourceString("allBoxBorderTitle"), //NOI18N
				insets));
		languagePanel.add(
			languageHelpLabel,
			FGridBagLayout.getSharedConstraints(
				0, 0, 1, 1, 0.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				8, 16, 0, 0));
		languagePanel.add(
			systemDefaultLangOption,
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_NONE,
				8, 16, 0, 0));
		languagePanel.add(
			englishLangOption,
			FGridBagLayout.getSharedConstraints(
				0, 2, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_NONE,
				0, 16, 0, 0));


		fontPicker = new FontPicker(36);

		FPanel fontPanel = new FPanel(new FGridBagLayout());
		fontPanel.setBorder(
			new FTitledBorder(
				ResourceUtils.getResourceString("FontTitle"), //NOI18N
				insets));

		MultiLineLabel fontHelpLabel =
			new MultiLineLabel(ResourceUtils.getResourceString("fontHelp")); //NOI18N

		fontPanel.add(
			fontHelpLabel,
			FGridBagLayout.getSharedConstraints(
				0, 0, 1, 1, 0.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				8, 16, 0, 0));
		fontPanel.add(
			fontPicker.getComponent(),
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				8, 16, 0, 0));

		lookAndFeels = fspmcApi.getGuiManager().getAvailableSupportedLookAndFeels();
		// Names are added in list order, which lets setLookAndFeelInfo and saveLookAndFeelInfo
		// translate between a combo index and a list entry.
		List<String> lafNames = new ArrayList<String>(lookAndFeels.size());
		for (LookAndFeelInfo lookAndFeel : lookAndFeels) {
			lafNames.add(lookAndFeel.getName());
		}
		lookAndFeelComboBox = new FComboBox(lafNames);

		MultiLineLabel lafHelpLabel =
			new MultiLineLabel(ResourceUtils.getResourceString("LFLabel")); //NOI18N

		FLabel lafLabel =
		new FLabel(ResourceUtils.getResourceString("lookAndFeelLabel")); //NOI18N

		lafLabel.setDisplayedMnemonic(
			UiResourceUtils.getMnemonicFromResources("lookAndFeelLabelMnemonics")); //NOI18N
		// Links the label to the combo box, the target of its displayed mnemonic.
		lafLabel.setLabelFor(lookAndFeelComboBox);

		FPanel lafPanel = new FPanel(new FGridBagLayout());
		lafPanel.setBorder(
			new FTitledBorder(
				ResourceUtils.getResourceString("LFTitle"), //NOI18N
				insets));
		lafPanel.add(
			lafHelpLabel,
			FGridBagLayout.getSharedConstraints(
				0, 0, 2, 1, 0.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				8, 16, 0, 0));
		lafPanel.add(
			lafLabel,
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 0.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_NONE,
				8, 16, 0, 0));
		lafPanel.add(
			lookAndFeelComboBox,
			FGridBagLayout.getSharedConstraints(
				1, 1, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_WEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				8, 8, 0, 0));

		// The three panels stack top to bottom, with top insets of 16 between them; only the
		// look-and-feel panel has a weighty of 1.0, so it takes any extra height.
		FPanel pane = new FPanel(new FGridBagLayout());
		pane.add(
			languagePanel,
			FGridBagLayout.getSharedConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				0, 0, 0, 0));
		pane.add(
			fontPanel,
			FGridBagLayout.getSharedConstraints(
				0, 1, 1, 1, 1.0, 0.0,
				FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				16, 0, 0, 0));
		pane.add(
			lafPanel,
			FGridBagLayout.getSharedConstraints(
				0, 2, 1, 1, 1.0, 1.0,
				FGridBagConstraints.Anchor.GB_NORTHWEST,
				FGridBagConstraints.Fill.GB_HORIZONTAL,
				16, 0, 0, 0));
		insertContent(getTitle(), pane);

		// Restoring defaults only changes the widgets; nothing is saved until ok runs.
		FButton restoreDefaultsButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
		restoreDefaultsButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					restoreDefaults();
				}
			});
		insertAdditionalButton(restoreDefaultsButton);
	}


	/**
	 * Refreshes every widget from the manager on each showing, so edits from an earlier cancelled
	 * showing are not kept. Focus then starts on whichever language option ends up selected.
	 */
	public void show() {
		setLookAndFeelInfo(guiManager.getLookAndFeelInfo());
		setFontSpec(guiManager.getFontSpec());
		setEnglishLanguage(guiManager.isEnglishLanguage());
		if (systemDefaultLangOption.isSelected()) {
			setInitiallyFocusedComponent(systemDefaultLangOption);
		} else {
			setInitiallyFocusedComponent(englishLangOption);
		}
		super.show();
	}


	/**
	 * Runs only after the user confirms the reset prompt, and uses the manager's default look and
	 * feel, font and language.
	 */
	private void restoreDefaults() {
		if (guiManager.userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) { //NOI18N
			setLookAndFeelInfo(guiManager.getDefaultLookAndFeelInfo());
			setFontSpec(guiManager.getDefaultFontSpec());
			setEnglishLanguage(guiManager.isEnglishLanguageByDefault());
		}
	}


	/**
	 * Sets both buttons explicitly rather than leaving the group to clear the other one.
	 */
	private void setEnglishLanguage(boolean english) {
		englishLangOption.setSelected(english);
		systemDefaultLangOption.setSelected(!english);
	}


	private void setFontSpec(FontSpec fontSpec) {
		fontPicker.setFontSpec(fontSpec);
	}


	/**
	 * The combo index is found with indexOf on lookAndFeels, which matches entries by equals.
	 */
	private void setLookAndFeelInfo(LookAndFeelInfo lookAndFeelInfo) {
		lookAndFeelComboBox.setSelectedIndex(lookAndFeels.indexOf(lookAndFeelInfo));
	}


	/**
	 * All three saves run before the test, so a short-circuiting || cannot skip any of them. Each
	 * returns true when its change needs a restart, and a single combined message is shown before
	 * the base handling runs.
	 */
	protected void ok() {
		boolean restartNeededForLaf = saveLookAndFeelInfo();
		boolean restartNeededForLang = saveEnglishLanguage();
		boolean restartNeededForFont = saveFontSpec();
		if (restartNeededForLaf || restartNeededForLang || restartNeededForFont) {
			guiManager.showInfoMessage(ResourceUtils.getResourceString("restartNeeded")); //NOI18N
		}
		super.ok();
	}


	/**
	 * The combo index picks the matching LookAndFeelInfo from the parallel list.
	 */
	private boolean saveLookAndFeelInfo() {
		return guiManager.setLookAndFeelInfo(
				lookAndFeels.get(lookAndFeelComboBox.getSelectedIndex()));
	}


	private boolean saveFontSpec() {
		return guiManager.setFontSpec(fontPicker.getFontSpec());
	}


	private boolean saveEnglishLanguage() {
		return guiManager.setEnglishLanguage(englishLangOption.isSelected());
	}
}
