/*
 * Edits the virus-scanning settings of a scheduling wizard for either mailboxes or public folders;
 * the mode given to the constructor picks which group of MIB leaf ids is read and written.
 * setValue hands rows and the table entry to the base class, fills the action combo box from the
 * leaf's choice restriction and loads the other controls of the inner panel. fillValue writes the
 * controls back as integer and text nodes, and restoreDefaults resets them from the leaves'
 * default values. The warning subject and message never appear on the panel: they live in fields
 * of the page and change only through the shared edit dialog. next keeps the wizard on this page
 * while either extension field contains a slash.
 */
package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.SnmpInt;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;

final class VirusScanningPage extends SchedulingWizardPage {

	/**
	 * Mode values; every branch tests only for MAILBOX, so any other mode, not just
	 * PUBLIC_FOLDERS, takes the public-folder leaves.
	 */
	public static final int MAILBOX = 1;

	public static final int PUBLIC_FOLDERS = 2;

	/**
	 * Files-to-scan codes 0 to 3, stored in the attachments-to-scan leaf; each code pairs with one
	 * radio button in getFilesToScan and setFilesToScan.
	 */
	public static final int NONE_EXPORTED = 0;

	public static final int ALL_FILES = 1;

	public static final int ALL_FILES_WITH_EXCLUDED = 2;

	public static final int ALL_FILES_EXCEPT_EXCLUDED = 3;

	/**
	 * Mailbox leaf ids; each public-folder id below is the matching mailbox id plus 100, for
	 * example 114 and 214 for the infected-attachment action.
	 */
	public static final long MAILBOXES_ATTACHMENTS_TO_SCAN_ID = 110;

	public static final long MAILBOXES_INCLUDED_EXTENSIONS_ID = 111;

	public static final long MAILBOXES_EXCLUDED_EXTENSIONS_ID = 112;

	public static final long MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID = 114;

	public static final long MAILBOXES_SEND_WARNING_MESSAGE_ID = 115;

	public static final long MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID = 118;

	public static final long MAILBOXES_SCAN_MESSAGE_BODY_ID = 119;

	public static final long MAILBOXES_SCAN_OLE_OBJECT_ID = 120;
	
	public static final long MAILBOXES_INTELLIGENT_FILE_TYPE_ID = 131;

	public static final long MAILBOXES_INFORMATION_SUBJECT_ID = 116;

	public static final long MAILBOXES_INFORMATION_MESSAGE_ID = 117;

	/**
	 * Ids handed to the help dialog with the mailbox title in showHelp.
	 */
	long helpMailboxArray[] = {
		MAILBOXES_ATTACHMENTS_TO_SCAN_ID,
		MAILBOXES_INCLUDED_EXTENSIONS_ID,
		MAILBOXES_EXCLUDED_EXTENSIONS_ID,
		MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID,
		MAILBOXES_SEND_WARNING_MESSAGE_ID,
		MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID,
		MAILBOXES_SCAN_MESSAGE_BODY_ID,
		MAILBOXES_SCAN_OLE_OBJECT_ID,
		MAILBOXES_INTELLIGENT_FILE_TYPE_ID,
		MAILBOXES_INFORMATION_SUBJECT_ID,
		MAILBOXES_INFORMATION_MESSAGE_ID
	};

	/**
	 * Ids handed to the edit-message dialog in editWarning; only the subject and message leaves.
	 */
	long helpEditMailboxArray[] = {
		MAILBOXES_INFORMATION_SUBJECT_ID,
		MAILBOXES_INFORMATION_MESSAGE_ID
	};

	public static final long PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID = 210;

	public static final long PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID = 211;

	public static final long PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID = 212;

	public static final long PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID = 214;

	public static final long PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID = 215;

	public static final long PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID = 218;

	public static final long PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID = 219;

	public static final long PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID = 220;

	public static final long PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID = 231;

	public static final long PUBLIC_FOLDER_INFORMATION_SUBJECT_ID = 216;

	public static final long PUBLIC_FOLDER_INFORMATION_MESSAGE_ID = 217;

	/**
	 * Ids handed to the help dialog with the public-folder title in showHelp.
	 */
	long helpPublicFolderArray[] = {
		PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID,
		PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID,
		PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID,
		PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID,
		PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID,
		PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID,
		PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID,
		PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID,
		PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID,
		PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
		PUBLIC_FOLDER_INFORMATION_MESSAGE_ID
	};

	/**
	 * Ids handed to the edit-message dialog in public-folder mode.
	 */
	long helpEditPublicFolderArray[] = {
		PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
		PUBLIC_FOLDER_INFORMATION_MESSAGE_ID
	};

	/**
	 * Holds the controls that the outer page reads in fillValue and sets in setValue and
	 * restoreDefaults; the page reaches its fields directly.
	 */
	final class VirusScanningPanel extends SchedulingWizardPanel{

		/**
		 * Makes the four scan radio buttons mutually exclusive, so getFilesToScan finds exactly
		 * one selected once the constructor has run.
		 */
		final FButtonGroup scanGroup = new FButtonGroup();

		final FRadioButton notScanRadioButton = new FRadioButton(
				ResourceUtils.getResourceString("notScanRadioButton"));

		final FRadioButton scanAllRadioButton = new FRadioButton(
				ResourceUtils.getResourceString("scanAllRadioButton"));

		final FRadioButton scanAllExtRadioButton = new FRadioButton(
				ResourceUtils.getResourceString("scanAllExtRadioButton"));

		final FRadioButton scanAllExceptRadioButton = new FRadioButton(
				ResourceUtils.getResourceString("scanAllExceptRadioButton"));

		/**
		 * Extension list written to the included-extensions leaf; enabled only while
		 * scanAllExtRadioButton is selected.
		 */
		final FTextField scanAllExtTextField = new FTextField();

		/**
		 * Extension list written to the excluded-extensions leaf; enabled only while
		 * scanAllExceptRadioButton is selected.
		 */
		final FTextField scanAllExceptTextField = new FTextField();
		
		final FCheckBox intelligentFileTypeCheckBox = new FCheckBox(
			    ResourceUtils.getResourceString("intelligentFileTypeCheckBox"));

		final FCheckBox infectedAttachmentsCheckBox = new FCheckBox();

		/**
		 * Assigned in the constructor because its label depends on the mode.
		 */
		final FCheckBox sendVirusCheckBox;

		final FCheckBox scanMessageCheckBox = new FCheckBox(
				ResourceUtils.getResourceString("scanMessageCheckBox"));

		final JCheckBox scanOleCheckBox = new FCheckBox(
				ResourceUtils.getResourceString("scanOLECheckBox"));

		/**
		 * Filled in setValue from the action leaf's choices; the position of an item is the value
		 * fillValue writes.
		 */
		final DefaultComboBoxModel disinfectAttachmentComboBoxModel = new DefaultComboBoxModel();

		final FComboBox disinfectAttachmentComboBox = new FComboBox(
				disinfectAttachmentComboBoxModel);

		final FButton editWarningButton = new FButton(
				ResourceUtils.getResourceString("editWarningButton"));

		/**
		 * Builds the panel: the mode picks the wording of the warning check box, and every control
		 * then goes into one titled grid column, rows 0 to 12.
		 */
		VirusScanningPanel(int mode) {
			super(true);
			if(mode == MAILBOX) {
				// The label resource is formatted with "owner" in mailbox mode and with
				// "originator" otherwise.
				sendVirusCheckBox = new FCheckBox(
						ResourceUtils.getResourceString("sendVirusCheckBox",
										new Object[]{ResourceUtils.getResourceString("owner")}));
			}
			else {
				sendVirusCheckBox = new FCheckBox(
						ResourceUtils.getResourceString("sendVirusCheckBox",
										new Object[]{ResourceUtils.getResourceString("originator")}));
			}
			editWarningButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("editWarningButtonMnemonic"));
			intelligentFileTypeCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("intelligentFileTypeCheckBoxMnemonic"));
			UiResourceUtils.setTextAndMnemonicFromResources(
							infectedAttachmentsCheckBox, "infectedAttachmentsCheckBox");
			scanMessageCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("scanMessageCheckBoxMnemonic"));
			scanOleCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("scanOLECheckBoxMnemonic"));
			sendVirusCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("sendVirusCheckBoxMnemonic"));
			notScanRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("notScanRadioButtonMnemonic"));
			scanAllRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("scanAllRadioButtonMnemonic"));
			scanAllExtRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("scanAllExtRadioButtonMnemonic"));
			scanAllExceptRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("scanAllExceptRadioButtonMnemonic"));
			scanGroup.add(notScanRadioButton);
			scanGroup.add(scanAllRadioButton);
			scanGroup.add(scanAllExtRadioButton);
			scanGroup.add(scanAllExceptRadioButton);
			// Starts on code 2; the item listeners are added later in addListeners, so they do not
			// fire for this selection and the next line sets the matching enable state by hand.
			scanGroup.setSelected(scanAllExtRadioButton.getModel(), true);
			scanAllExceptTextField.setEnabled(false);

			FPanel scanPanel = new FPanel();
			scanPanel.setLayout(new FGridBagLayout());
			scanPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("filesToScanTitle"), 0));
			// Puts the scan group into the inherited controlPanel at row 1, spanning two columns
			// and taking all spare space.
			controlPanel.add(scanPanel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0,
											FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));

			// Fixes the width of both text fields at 200 pixels and keeps their own preferred
			// height.
			scanAllExtTextField.setPreferredSize(
				new Dimension(200, scanAllExtTextField.getPreferredSize().height));
			scanAllExceptTextField.setPreferredSize(
				new Dimension(200, scanAllExceptTextField.getPreferredSize().height));
			scanPanel.add(notScanRadioButton,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			scanPanel.add(scanAllRadioButton,
				FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			scanPanel.add(scanAllExtRadioButton,
				FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			// Indented further than the radio buttons so the field sits under the button that
			// enables it.
			scanPanel.add(scanAllExtTextField,
				FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 40, 0, 0));
			scanPanel.add(scanAllExceptRadioButton,
				FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			scanPanel.add(scanAllExceptTextField,
				FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 40, 0, 0));
			scanPanel.add(intelligentFileTypeCheckBox,
				FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 3, 20, 0, 0));

			// Nested panel so the label and the combo box share row 7 of the scan group.
			FPanel disinfectPanel = new FPanel();
			disinfectPanel.setLayout(new FGridBagLayout());

			FLabel infectedLabel = new FLabel(ResourceUtils.getResourceString("infectedLabel"));
			disinfectPanel.add(infectedLabel,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 0, 0, 3));
			infectedLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("infectedLabelMnemonic"));
			// Lets the label's mnemonic move focus to the combo box.
			infectedLabel.setLabelFor(disinfectAttachmentComboBox);
			disinfectPanel.add(disinfectAttachmentComboBox,
				FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 4, 0, 0));
			scanPanel.add(disinfectPanel,
				FGridBagLayout.getSharedConstraints(0, 7, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 7, 4, 0, 0));
			scanPanel.add(infectedAttachmentsCheckBox,
				FGridBagLayout.getSharedConstraints(0, 8, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 4, 0, 0));
			scanPanel.add(editWarningButton,
				FGridBagLayout.getSharedConstraints(0, 9, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 3, 4, 0, 0));
			scanPanel.add(sendVirusCheckBox,
				FGridBagLayout.getSharedConstraints(0, 10, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 4, 0, 0));
			scanPanel.add(scanMessageCheckBox,
				FGridBagLayout.getSharedConstraints(0, 11, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 4, 0, 0));
			scanPanel.add(scanOleCheckBox,
				FGridBagLayout.getSharedConstraints(0, 12, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 3, 4, 0, 0));

			addListeners();
		}

		/**
		 * Wires the restore button to the outer page and keeps the two text fields' enable state
		 * in step with the selected radio button.
		 */
		private void addListeners() {
			restoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					VirusScanningPage.this.restoreDefaults();
				}
			});

			editWarningButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editWarning();
				}
			});

			// Item listeners run on deselection as well as selection. ButtonGroup deselects the
			// old button before it selects the new one, so the new button's listener runs last and
			// its enable states stand.
			notScanRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					scanAllExceptTextField.setEnabled(false);
					scanAllExtTextField.setEnabled(false);
				}
			});

			scanAllRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					scanAllExceptTextField.setEnabled(false);
					scanAllExtTextField.setEnabled(false);
				}
			});

			scanAllExtRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					scanAllExceptTextField.setEnabled(false);
					scanAllExtTextField.setEnabled(true);
				}
			});

			scanAllExceptRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					scanAllExceptTextField.setEnabled(true);
					scanAllExtTextField.setEnabled(false);
				}
			});
		}

		/**
		 * Maps the selected radio button to codes 0 to 3; when none of the first three is
		 * selected, 3 is returned.
		 */
		public int getFilesToScan() {
			int ret;
			if(notScanRadioButton.isSelected()) {
				ret = NONE_EXPORTED;
			}
			else if(scanAllRadioButton.isSelected()) {
				ret = ALL_FILES;
			}
			else if(scanAllExtRadioButton.isSelected()) {
				ret = ALL_FILES_WITH_EXCLUDED;
			}
			else {
				ret = ALL_FILES_EXCEPT_EXCLUDED;
			}

			return ret;
		}

		/**
		 * Inverse of getFilesToScan; a code outside 0 to 3 matches no case and leaves the current
		 * selection as it is.
		 */
		public void setFilesToScan(int type) {
			switch(type) {
			case NONE_EXPORTED:
				notScanRadioButton.setSelected(true);
				break;

			case ALL_FILES:
				scanAllRadioButton.setSelected(true);
				break;

			case ALL_FILES_WITH_EXCLUDED:
				scanAllExtRadioButton.setSelected(true);
				break;

			case ALL_FILES_EXCEPT_EXCLUDED:
				scanAllExceptRadioButton.setSelected(true);
				break;
			}
		}
	}

	/**
	 * Inner panel, built once in the constructor for this page's mode.
	 */
	private final VirusScanningPanel panel;

	private final int mode;

	/**
	 * Current warning subject and message, loaded in setValue, replaced only when the edit dialog
	 * ends with OK, and written back in fillValue.
	 */
	private String subjectValue;

	private String messageValue;

	/**
	 * Leaf defaults for the warning texts, passed to the edit dialog together with the current
	 * values.
	 */
	private String subjectDefaultValue;

	private String messageDefaultValue;

	/**
	 * The panel has to exist before createUI adds it and before setHelp is called on it.
	 */
	VirusScanningPage(SchedulingWizard schedulingWizard, String subtitle, int mode) {
		super(subtitle, schedulingWizard);

		this.mode = mode;
		panel = new VirusScanningPanel(mode);
		createUI();

		if(mode == MAILBOX) {
			panel.setHelp(ResourceUtils.getResourceString(
									"mailboxesVirusScanningHelp"));
		}
		else {
			panel.setHelp(ResourceUtils.getResourceString(
									"publicFoldersVirusScanningHelp"));
		}
	}

	private void createUI() {
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Writes each control to its leaf in this mode's id group. Check boxes become 1 or 0, and the
	 * action is stored as the combo box's selected index, so it is -1 when nothing is selected.
	 */
	void fillValue() {
		if(mode == MAILBOX) {
			fillIntegerNode(MAILBOXES_ATTACHMENTS_TO_SCAN_ID,
										panel.getFilesToScan());
			fillTextNode(MAILBOXES_INCLUDED_EXTENSIONS_ID,
										panel.scanAllExtTextField.getText());
			fillTextNode(MAILBOXES_EXCLUDED_EXTENSIONS_ID,
										panel.scanAllExceptTextField.getText());
			fillIntegerNode(MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID,
										panel.disinfectAttachmentComboBox.getSelectedIndex());
			fillIntegerNode(MAILBOXES_SEND_WARNING_MESSAGE_ID,
										panel.sendVirusCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID,
										panel.infectedAttachmentsCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(MAILBOXES_SCAN_MESSAGE_BODY_ID,
										panel.scanMessageCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(MAILBOXES_SCAN_OLE_OBJECT_ID,
										panel.scanOleCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(MAILBOXES_INTELLIGENT_FILE_TYPE_ID,
										panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
			fillTextNode(MAILBOXES_INFORMATION_SUBJECT_ID, subjectValue);
			fillTextNode(MAILBOXES_INFORMATION_MESSAGE_ID, messageValue);
		}
		else {
			fillIntegerNode(PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID,
										panel.getFilesToScan());
			fillTextNode(PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID,
										panel.scanAllExtTextField.getText());
			fillTextNode(PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID,
										panel.scanAllExceptTextField.getText());
			fillIntegerNode(PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID,
										panel.disinfectAttachmentComboBox.getSelectedIndex());
			fillIntegerNode(PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID,
										panel.sendVirusCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID,
										panel.infectedAttachmentsCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID,
										panel.scanMessageCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID,
										panel.scanOleCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID,
										panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
			fillTextNode(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, subjectValue);
			fillTextNode(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID, messageValue);
		}
	}

	/**
	 * Resets the controls from the leaf defaults in the inherited tableEntry; the warning subject
	 * and message are left untouched.
	 */
	void restoreDefaults() {
		// Picks the default action by walking the restriction's choices in the same order setValue
		// added them to the model, so the counter i is the matching combo position. When no choice
		// equals the default, the selection stays as it is.
		int index = tableEntry.indexOf(mode == MAILBOX ? MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID :
			PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());

		if(index >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			PolicyChoice restriction = (PolicyChoice)getRestriction(node);
			SnmpVar defVar = node.getDefVal();
			int i = 0;
			if(restriction != null) {
				Enumeration enumeration = restriction.choices();
				while(enumeration.hasMoreElements()) {
					if(defVar.equals(enumeration.nextElement())) {
						// The model must already hold the choices from setValue; with an empty
						// model, setSelectedIndex with an index of 0 or more throws
						// IllegalArgumentException.
						panel.disinfectAttachmentComboBox.setSelectedIndex(i);
					}
					i ++;
				}
			}
		}

		panel.scanAllExtTextField.setText(getDefaultTextValue(
						mode == MAILBOX ? MAILBOXES_INCLUDED_EXTENSIONS_ID :
						PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID));
		// Moves the caret to the start so that a long list shows its beginning.
		panel.scanAllExtTextField.getCaret().setDot(0);
		panel.scanAllExceptTextField.setText(getDefaultTextValue(
						mode == MAILBOX ? MAILBOXES_EXCLUDED_EXTENSIONS_ID :
						PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID));
		panel.scanAllExceptTextField.getCaret().setDot(0);

		// Falls back to code 2 when the leaf is missing or its default cannot be read as an
		// integer.
		SnmpInt snmpInt = getDefaultIntValue(mode == MAILBOX ? MAILBOXES_ATTACHMENTS_TO_SCAN_ID :
										PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID);
		if(snmpInt != null) {
			try {
				panel.setFilesToScan(snmpInt.getIntValue());
			}
			catch(FNumberFormatException ex) {
				panel.setFilesToScan(ALL_FILES_WITH_EXCLUDED);
			}
		}
		else {
			panel.setFilesToScan(ALL_FILES_WITH_EXCLUDED);
		}

		// Any nonzero default checks the box, for example 0 unchecks it and 2 checks it; a missing
		// or unreadable default checks it.
		snmpInt = getDefaultIntValue(mode == MAILBOX ? MAILBOXES_INTELLIGENT_FILE_TYPE_ID :
		    PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID);
		if(snmpInt != null) {
		    try {
		        panel.intelligentFileTypeCheckBox.setSelected(snmpInt.getIntValue() != 0);
		    }
		    catch(FNumberFormatException ex) {
		        panel.intelligentFileTypeCheckBox.setSelected(true);
		    }
		}
		else {
		    panel.intelligentFileTypeCheckBox.setSelected(true);
		}

		setDefaultCheckBox(mode == MAILBOX ? MAILBOXES_INTELLIGENT_FILE_TYPE_ID :
		    PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID,
			panel.intelligentFileTypeCheckBox, true);
		// The remaining check boxes fall back to checked when their default is missing or
		// unreadable.
		setDefaultCheckBox(mode == MAILBOX ? MAILBOXES_SEND_WARNING_MESSAGE_ID :
							PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID,
							panel.sendVirusCheckBox, true);
		setDefaultCheckBox(mode == MAILBOX ? MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID :
							PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID,
							panel.infectedAttachmentsCheckBox, true);
		setDefaultCheckBox(mode == MAILBOX ? MAILBOXES_SCAN_MESSAGE_BODY_ID :
							PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID, panel.scanMessageCheckBox, true);
		setDefaultCheckBox(mode == MAILBOX ? MAILBOXES_SCAN_OLE_OBJECT_ID :
							PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID, panel.scanOleCheckBox, true);
	}

	/**
	 * Sets the box from the leaf's integer default, where nonzero means checked; it uses defValue
	 * when the leaf is absent or its value throws FNumberFormatException.
	 */
	private void setDefaultCheckBox(long id, JCheckBox checkBox, boolean defValue) {
		SnmpInt snmpInt = getDefaultIntValue(id);
		if(snmpInt != null) {
			try {
				checkBox.setSelected(snmpInt.getIntValue() != 0);
			}
			catch(FNumberFormatException ex) {
				checkBox.setSelected(defValue);
			}
		}
		else {
			checkBox.setSelected(defValue);
		}
	}

	/**
	 * Returns the leaf's default cast to SnmpInt, or null when the id is not in the table for the
	 * current MIB version. The default is expected to be an SnmpInt.
	 */
	private SnmpInt getDefaultIntValue(long id) {
		int index = tableEntry.indexOf(id, getMibVersion());

		if(index >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			return (SnmpInt) node.getDefVal();
		}
		return null;
	}

	/**
	 * Returns the leaf default as a string; it is null when the leaf is absent or has no default.
	 */
	private String getDefaultTextValue(long id) {
		int index = tableEntry.indexOf(id, getMibVersion());
		SnmpVar var;
		if(index >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			var = node.getDefVal();
			return var != null? var.getValue() : null;
		}
		return null;
	}

	/**
	 * The base class takes rows and tableEntry first; rows is indexed by the same position that
	 * indexOf returns for the table entry's children.
	 */
	void setValue(String rows[], MIBTableEntry tableEntry) {
		super.setValue(rows, tableEntry);
		int index;
		if(mode == MAILBOX) {
			index = tableEntry.indexOf(MAILBOXES_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				PolicyChoice restriction = (PolicyChoice)getRestriction(node);
				// An empty row falls back to the leaf's default string, which is then matched
				// against each choice's value. For example, a value "2" among choices "0", "1",
				// "2" selects index 2.
				String value = rows[index];
				if(value == null) {
					value = node.getDefaultValue();
				}

				int i = 0;
				if(restriction != null) {
					Enumeration enumeration = restriction.choices();
					while(enumeration.hasMoreElements()) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						// Each choice is appended to the model here; this is the only place in the
						// page that fills the combo box.
						panel.disinfectAttachmentComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue())) {
							panel.disinfectAttachmentComboBox.setSelectedIndex(i);
						}
						i ++;
					}
				}
			}

			panel.scanAllExtTextField.setText(
							getTextValue(MAILBOXES_INCLUDED_EXTENSIONS_ID));
			panel.scanAllExceptTextField.setText(
							getTextValue(MAILBOXES_EXCLUDED_EXTENSIONS_ID));

			// An int value of -1 is taken as no value and leaves the control as it is. A check box
			// is checked only for exactly 1, so a stored 2 unchecks it here, while restoreDefaults
			// would treat a default of 2 as checked.
			int intValue = getIntValue(MAILBOXES_ATTACHMENTS_TO_SCAN_ID);
			if(intValue != -1) {
				panel.setFilesToScan(intValue);
			}
			intValue = getIntValue(MAILBOXES_SEND_WARNING_MESSAGE_ID);
			if(intValue != -1) {
				panel.sendVirusCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(MAILBOXES_SAVE_INFECTED_ATTACHMENTS_ID);
			if(intValue != -1) {
				panel.infectedAttachmentsCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(MAILBOXES_SCAN_MESSAGE_BODY_ID);
			if(intValue != -1) {
				panel.scanMessageCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(MAILBOXES_SCAN_OLE_OBJECT_ID);
			if(intValue != -1) {
				panel.scanOleCheckBox.setSelected(intValue == 1);
			}
			intValue = getIntValue(MAILBOXES_INTELLIGENT_FILE_TYPE_ID);
			if(intValue != -1) {
				panel.intelligentFileTypeCheckBox.setSelected(intValue == 1);
			}
			// The warning texts are kept in fields, not controls, because they are only edited
			// through the dialog.
			subjectValue = getTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
			messageValue = getTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);

			subjectDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
			messageDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);
		}
		else {
			// Same loading as the mailbox branch, with the public-folder ids.
			index = tableEntry.indexOf(PUBLIC_FOLDER_ACTION_ON_INFECTED_ATTACHMENTS_ID, getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				PolicyChoice restriction = (PolicyChoice)getRestriction(node);
				String value = rows[index];
				if(value == null) {
					value = node.getDefaultValue();
				}

				int i = 0;
				if(restriction != null) {
					Enumeration enumeration = restriction.choices();
					while(enumeration.hasMoreElements()) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						panel.disinfectAttachmentComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue())) {
							panel.disinfectAttachmentComboBox.setSelectedIndex(i);
						}
						i ++;
					}
				}
			}

			panel.scanAllExtTextField.setText(getTextValue(PUBLIC_FOLDER_INCLUDED_EXTENSIONS_ID));
			panel.scanAllExceptTextField.setText(getTextValue(PUBLIC_FOLDER_EXCLUDED_EXTENSIONS_ID));

			int intValue = getIntValue(PUBLIC_FOLDER_ATTACHMENTS_TO_SCAN_ID);
			if(intValue != -1) {
				panel.setFilesToScan(intValue);
			}

			intValue = getIntValue(PUBLIC_FOLDER_SEND_WARNING_MESSAGE_ID);
			if(intValue != -1) {
				panel.sendVirusCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(PUBLIC_FOLDER_SAVE_INFECTED_ATTACHMENTS_ID);
			if(intValue != -1) {
				panel.infectedAttachmentsCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(PUBLIC_FOLDER_SCAN_MESSAGE_BODY_ID);
			if(intValue != -1) {
				panel.scanMessageCheckBox.setSelected(intValue == 1);
			}

			intValue = getIntValue(PUBLIC_FOLDER_SCAN_OLE_OBJECT_ID);
			if(intValue != -1) {
				panel.scanOleCheckBox.setSelected(intValue == 1);
			}
			intValue = getIntValue(PUBLIC_FOLDER_INTELLIGENT_FILE_TYPE_ID);
			if(intValue != -1) {
				panel.intelligentFileTypeCheckBox.setSelected(intValue == 1);
			}
			subjectValue = getTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
			messageValue = getTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);

			subjectDefaultValue =
							getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
			messageDefaultValue =
							getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);
		}
	}

	/**
	 * Opens the wizard's shared edit dialog with the current and default texts and this mode's
	 * help ids. The result is read as soon as show returns, so the dialog has to block until it is
	 * closed; cancelling keeps the earlier values.
	 */
	private void editWarning() {
		EditMessageDialog dlg = schedulingWizard.getEditMessageDialog();
		dlg.setTitle(ResourceUtils.getResourceString("editWarningMessageTitle"));
		dlg.setValue(subjectValue, messageValue, subjectDefaultValue, messageDefaultValue);
		if(mode == MAILBOX) {
			dlg.setHelpArray(helpEditMailboxArray);
		}
		else {
			dlg.setHelpArray(helpEditPublicFolderArray);
		}
		dlg.show();
		if(dlg.isOk()) {
			subjectValue = dlg.getSubjectValue();
			messageValue = dlg.getMessageValue();
		}
	}

	public void help() {
		showHelp();
	}

	/**
	 * Always reports that this page has help; help opens it with this mode's title and id list.
	 */
	public boolean isHelp() {
		return true;
	}

	private void showHelp() {
		HelpDialog dlg = schedulingWizard.getHelpDialog();
		if(mode == MAILBOX) {
			dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesVirusScanningTitle"), helpMailboxArray);
		}
		else {
			dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "publicFoldersVirusScanningTitle"), helpPublicFolderArray);
		}
		dlg.show();
	}

	/**
	 * Rejects only text that contains "/"; an empty string passes. For example, "doc;xls" is
	 * accepted and "doc/xls" is refused.
	 */
	private boolean isCorrectExtension(String txt) {
		return !txt.contains("/");
	}

	/**
	 * Same check as next, without showing any message.
	 */
	public boolean canNextWithoutWarning() {
		return isCorrectExtension(panel.scanAllExtTextField.getText()) &&
						isCorrectExtension(panel.scanAllExceptTextField.getText());
	}

	/**
	 * Checks the included list first, so when both fields are bad only its error is shown; false
	 * keeps the wizard on this page.
	 */
	public boolean next() {
		if(!isCorrectExtension(panel.scanAllExtTextField.getText())) {
			schedulingWizard.getGUIManager().showErrorMessage(
							ResourceUtils.getResourceString("scanAllExtTextFieldIsIncorrect"));
			return false;
		}

		if(!isCorrectExtension(panel.scanAllExceptTextField.getText())) {
			schedulingWizard.getGUIManager().showErrorMessage(
							ResourceUtils.getResourceString("scanAllExceptTextFieldIsIncorrect"));
			return false;
		}

		return true;
	}
}
