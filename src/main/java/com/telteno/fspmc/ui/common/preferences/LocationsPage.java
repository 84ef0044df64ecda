/*
 * Edits two locations: the program used to open HTML, and the directory where messages are saved
 * together with a checkbox that turns message saving on. The checkbox enables or disables the
 * message directory field and its browse button through updateButtons. attach loads the values
 * from the session manager and records them as old values. checkValues creates the message
 * directory when saving is on and the directory or the checkbox has changed, and saveValues writes
 * back only the values that differ from the recorded ones.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.Platform;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

/**
 * Unlike the intelligent installation page, this page writes only the settings that changed,
 * comparing against a snapshot taken in attach.
 */
public final class LocationsPage extends PreferencesPage {

	/**
	 * These keys are shared by setProperties when reading and by saveValues when writing.
	 */
	private static final String MESSAGE_PATH_PROPERTY = "fsa.message.path";
	private static final String MESSAGE_SAVE_PROPERTY = "fsa.message.saveMessages";
	private static final String BROWSER_PATH_PROPERTY = "fsa.ui.browserPath";

	private final FsaPrivateApi fsa;

	private final FTextField htmlBrowserField = new FTextField(15);
	/**
	 * Text that attach recorded from the browser field. saveValues compares against it, and it is
	 * null until attach runs.
	 */
	private String htmlBrowserOldValue = null;

	private final FTextField messagePathField = new FTextField(15);
	/**
	 * Text recorded from the message path field in attach. checkValues and saveValues compare the
	 * trimmed current text against it to detect a change.
	 */
	private String messagePathOldValue = null;
	private final BrowseButton messagePathBrowseButton = new BrowseButton();

	private final FCheckBox saveMessagesCheckbox;
	/**
	 * Checkbox state recorded in attach. A change to it alone is enough to trigger directory
	 * creation in checkValues and a write in saveValues.
	 */
	private boolean saveMessagesOldValue = false;

	/**
	 * The message field's own background, captured in the constructor and restored by
	 * updateButtons when the field is enabled again.
	 */
	public Color background;

	LocationsPage(final FsaPrivateApi fsa) {
		super(new FGridBagLayout());

		this.fsa = fsa;
		htmlBrowserField.setName("BrowserPath");

		final Insets titledBorderInsets = new Insets(0,0,0,0);

		final FPanel htmlPanel = new FPanel(new FGridBagLayout());
		htmlPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("htmlBorderTitle"), titledBorderInsets));

		final FLabel pathLabel = new FLabel(ResourceUtils.getResourceString("htmlPathLabel"));
		pathLabel.setLabelFor(htmlBrowserField);
		pathLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("htmlPathLabelMnemonic"));

		final BrowseButton htmlPathBrowseButton = new BrowseButton();
		htmlPathBrowseButton.setToolTipText(ResourceUtils.getResourceString("htmlPathBrowseButtonToolTip"));

		// The browse dialog starts in the ProgramFiles directory from the environment on Windows,
		// and in /usr/bin on other platforms.
		htmlPathBrowseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final String defaultProgramsPath;
				if (Platform.currentPlatform().isWindows()) {
					defaultProgramsPath = System.getenv ("ProgramFiles");
				}
				else {
					defaultProgramsPath = "/usr/bin";
				}
				FFileChooser.browseFileForField(LocationsPage.this, ResourceUtils.getResourceString("htmlBrowseDialogTitle"),
						htmlBrowserField, new File(defaultProgramsPath));
			}
		});

		htmlPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("htmlHelpText")),
					  FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
														 FGridBagConstraints.Anchor.GB_WEST,
														 FGridBagConstraints.Fill.GB_HORIZONTAL,
														 8, 16, 0, 0));

		htmlPanel.add(pathLabel,
					  FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
														 FGridBagConstraints.Anchor.GB_EAST,
														 FGridBagConstraints.Fill.GB_NONE,
														 8, 16, 0, 0));

		htmlPanel.add(htmlBrowserField,
					  FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
														 FGridBagConstraints.Anchor.GB_WEST,
														 FGridBagConstraints.Fill.GB_HORIZONTAL,
														 8, 8, 0, 0));

		htmlPanel.add(htmlPathBrowseButton,
					  FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
														 FGridBagConstraints.Anchor.GB_WEST,
														 FGridBagConstraints.Fill.GB_NONE,
														 8, 8, 0, 0));

		final FPanel messageViewPanel = new FPanel(new FGridBagLayout());
		messageViewPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("messageBorderTitle"), titledBorderInsets));

		// Captured before updateButtons can ever run, so it holds the field's normal enabled color
		// rather than the disabled parent color.
		background = messagePathField.getBackground();

		messagePathBrowseButton.setToolTipText(ResourceUtils.getResourceString("messagePathBrowseButtonToolTip"));

		// The directory chooser starts at the FSA home directory from the session manager and
		// writes the chosen directory into messagePathField.
		messagePathBrowseButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						FFileChooser.browseDirForField(LocationsPage.this, ResourceUtils.getResourceString("messageBrowseDialogTitle"),
								messagePathField, fsa.getSessionManager().getFsaHome());
					}
				});

		saveMessagesCheckbox = new FCheckBox(ResourceUtils.getResourceString("saveMessagesOption"));
		saveMessagesCheckbox.setMnemonic(UiResourceUtils.getMnemonicFromResources("saveMessagesOptionMnemonic"));

		// Keeps the path controls in step with the checkbox while the user toggles it. Only
		// SELECTED and DESELECTED events change anything.
		saveMessagesCheckbox.addItemListener (new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED)
					updateButtons(false);
				else if (e.getStateChange() == ItemEvent.SELECTED)
					updateButtons(true);
			}
		});

		messageViewPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("messageHelpText")),
						  FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
															  FGridBagConstraints.Anchor.GB_WEST,
															  FGridBagConstraints.Fill.GB_HORIZONTAL,
															  8, 16, 0, 0));

		// The checkbox takes the label column, so turning message saving on and choosing its
		// directory share one row.
		messageViewPanel.add(saveMessagesCheckbox,
							  FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
															  FGridBagConstraints.Anchor.GB_EAST,
															  FGridBagConstraints.Fill.GB_NONE,
															  8, 16, 0, 0));

		messageViewPanel.add(messagePathField,
							  FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
																  FGridBagConstraints.Anchor.GB_WEST,
																  FGridBagConstraints.Fill.GB_HORIZONTAL,
																  8, 8, 0, 0));

		messageViewPanel.add(messagePathBrowseButton,
							  FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
																  FGridBagConstraints.Anchor.GB_WEST,
																  FGridBagConstraints.Fill.GB_NONE,
																  8, 8, 0, 0));

		add(htmlPanel,
			FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                                               FGridBagConstraints.Anchor.GB_NORTHWEST,
                                               FGridBagConstraints.Fill.GB_HORIZONTAL,
                                               13, 13, 0, 13));

		// As the last row, this panel takes all the extra height, which keeps both panels at the
		// top of the page.
		add(messageViewPanel,
			FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                                               FGridBagConstraints.Anchor.GB_NORTHWEST,
                                               FGridBagConstraints.Fill.GB_HORIZONTAL,
                                               16, 13, 21, 13));
	}
	
	/**
	 * The path controls are set from the checkbox value here, since the item listener fires only
	 * on a change, so they stay in step with whatever store is loaded.
	 */
	private void setProperties(final PropertiesStore propertiesStore) {
		htmlBrowserField.setText(propertiesStore.getProperty(BROWSER_PATH_PROPERTY));
		messagePathField.setText(propertiesStore.getProperty(MESSAGE_PATH_PROPERTY));
		saveMessagesCheckbox.setSelected( propertiesStore.getBooleanProperty(MESSAGE_SAVE_PROPERTY));
		updateButtons(saveMessagesCheckbox.isSelected());
	}

	@Override
	public void attach(final PreferencesDialog dialog) {
		// The old values are read back from the controls after loading, so later comparisons are
		// made against the stored values as displayed. The focus starts on the checkbox.
		setProperties(fsa.getSessionManager());
		saveMessagesOldValue = saveMessagesCheckbox.isSelected();
		htmlBrowserOldValue = htmlBrowserField.getText();
		messagePathOldValue = messagePathField.getText();
		saveMessagesCheckbox.requestFocus();
	}

	/**
	 * When false, the browse button is disabled, the field is made read-only and given its
	 * parent's background so that it looks inactive. When true, the field gets back the background
	 * captured in the constructor.
	 */
	private void updateButtons( final boolean update)
	{
		messagePathBrowseButton.setEnabled(update);
		messagePathField.setEditable(update);
		if( update )
			messagePathField.setBackground( background );
		else
			messagePathField.setBackground( messagePathField.getParent().getBackground() );
	}

	@Override
	public boolean checkValues() {
		// The directory is created only when saving is on and either the checkbox or the trimmed
		// path differs from its value at attach. For example, with saving already on and the path
		// unchanged, no directory call is made.
		String path = messagePathField.getText().trim();
        if(saveMessagesCheckbox.isSelected() && (saveMessagesOldValue != saveMessagesCheckbox.isSelected() || !path.equals(messagePathOldValue)))
        {
			try
			{
				IOUtils.mkDir(path);
			}
			catch(IOException ex)
			{
				// The I/O error message is shown, and the path field takes the focus. Returning
				// false means saveValues is not reached for this attempt.
				fsa.getGuiManager().showErrorMessage(ex.getLocalizedMessage());
				messagePathField.requestFocus();
				return false;
			}
		}

		return true;
	}

	@Override
	public void saveValues() {
		// Each setting is written only when it differs from its value at attach, so store entries
		// that were not touched are left as they were. The path values are trimmed before the
		// comparison and before they are written.
		String path = htmlBrowserField.getText().trim();
		if (!path.equals( htmlBrowserOldValue ) ) {
            fsa.getSessionManager().setProperty(BROWSER_PATH_PROPERTY, path);
        }
		path = messagePathField.getText().trim();
		if (!path.equals( messagePathOldValue ) ) {
            fsa.getSessionManager().setProperty(MESSAGE_PATH_PROPERTY, path);
        }
        if (saveMessagesOldValue != saveMessagesCheckbox.isSelected()) {
            fsa.getSessionManager().setBooleanProperty(MESSAGE_SAVE_PROPERTY, saveMessagesCheckbox.isSelected());
        }
    }

	@Override
	public void restoreDefaultValues() {
        // After confirmation, only the controls change, including the enabled state of the path
        // controls through setProperties. The store is updated only when saveValues finds
        // differences from the values recorded at attach.
        if (fsa.getGuiManager().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
			setProperties(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
        }
    }

	@Override
	public boolean isRestoreDefaultValuesEnabled() {
		return true;
	}
}
