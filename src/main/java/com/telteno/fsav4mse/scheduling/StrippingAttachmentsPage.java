/*
 * Builds one wizard page that edits a policy table entry's attachment-stripping settings, in one
 * of two modes that choose between two parallel sets of node ids. setValue loads a row into the
 * inner panel. It fills both choice combo boxes from each node's restriction choices, sets the
 * text fields, radio selection and check boxes, and caches the notification subject and message,
 * which afterwards change only through editWarning. fillValue writes the controls and cached
 * strings back under the same ids. restoreDefaults resets the controls from node defaults, next
 * refuses to advance while either file list text contains a slash, and help shows the ids for the
 * current mode.
 */
package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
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
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

final class StrippingAttachmentsPage  extends SchedulingWizardPage {
	/**
	 * Every mode test in this class compares only against MAILBOX, so any other mode value, not
	 * just PUBLIC_FOLDERS, selects the public folder ids, help texts and labels.
	 */
	public static final int MAILBOX = 1;
	public static final int PUBLIC_FOLDERS = 2;

	/**
	 * Codes stored under the strip-attachments ids; getStripAttachment and setStripAttachment map
	 * them one-to-one onto the four radio buttons in this order.
	 */
	public static final int NONE_STRIP_ATTACHMENT = 0;
	public static final int STRIP_ALL_ATTACHMENT = 1;
	public static final int STRIP_ALL_FILES_EXCEPT_ATTACHMENT = 2;
	public static final int STRIP_ONLY_DISALLOWED_ATTACHMENT = 3;

	/**
	 * Mailbox node ids, looked up with tableEntry.indexOf and passed to the fill and value
	 * helpers; each public folder id further down is its mailbox counterpart plus 100, but the
	 * code always picks one of the two by mode rather than computing it.
	 */
	public static final long MAILBOXES_STRIP_ATTACHMENTS_ID = 141;
	public static final long MAILBOXES_INTELLIGENT_FILE_TYPE_ID = 161;
	public static final long MAILBOXES_ALLOWED_ATTACHMENTS_ID = 142;
	public static final long MAILBOXES_DISALLOWED_ATTACHMENTS_ID = 143;

	public static final long MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID = 150;
	public static final long MAILBOXES_SEND_WARNING_MESSAGE_ID = 146;
	public static final long MAILBOXES_NOTIFY_ADMINISTRATOR_ID = 151;
	public static final long MAILBOXES_INFORMATION_SUBJECT_ID = 147;
	public static final long MAILBOXES_INFORMATION_MESSAGE_ID = 148;

	/**
	 * Ids handed to HelpDialog.setHelp by help() in mailbox mode, in the order listed.
	 */
	private static final long[] helpMailboxArray = new long[] {
		MAILBOXES_STRIP_ATTACHMENTS_ID,
		MAILBOXES_INTELLIGENT_FILE_TYPE_ID,
		MAILBOXES_ALLOWED_ATTACHMENTS_ID,
		MAILBOXES_DISALLOWED_ATTACHMENTS_ID,
		MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID,
		MAILBOXES_SEND_WARNING_MESSAGE_ID,
		MAILBOXES_NOTIFY_ADMINISTRATOR_ID,
		MAILBOXES_INFORMATION_SUBJECT_ID,
		MAILBOXES_INFORMATION_MESSAGE_ID,
	};
	
	/**
	 * Only the subject and message ids, passed to the shared edit dialog by editWarning in mailbox
	 * mode.
	 */
	long[] helpEditMailboxArray = new long[] {
			MAILBOXES_INFORMATION_SUBJECT_ID,
			MAILBOXES_INFORMATION_MESSAGE_ID
		};

	public static final long PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID = 241;
	public static final long PUBLIC_FOLDERS_INTELLIGENT_FILE_TYPE_ID = 261;
	public static final long PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_ID = 242;
	public static final long PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_ID = 243;

	public static final long PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID = 250;
	public static final long PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID = 246;
	public static final long PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID = 251;
	public static final long PUBLIC_FOLDER_INFORMATION_SUBJECT_ID = 247;
	public static final long PUBLIC_FOLDER_INFORMATION_MESSAGE_ID = 248;

	private static final long[] helpPublicFolderArray = new long[] {
			PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID,
			PUBLIC_FOLDERS_INTELLIGENT_FILE_TYPE_ID,
			PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_ID,
			PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_ID,
			PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID,
			PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID,
			PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID,
			PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
			PUBLIC_FOLDER_INFORMATION_MESSAGE_ID,
		};

	/**
	 * Public folder counterpart of helpEditMailboxArray, used by editWarning when mode is not
	 * MAILBOX.
	 */
	static final long[] helpEditPublicFolderArray = new long[] {
		PUBLIC_FOLDER_INFORMATION_SUBJECT_ID,
		PUBLIC_FOLDER_INFORMATION_MESSAGE_ID
	};
	
	/**
	 * Built in the constructor before createUI adds it; every page method reads and writes the
	 * controls through this reference.
	 */
	private final StrippingAttachmentsPanel panel;

	private final int mode;

	/**
	 * Notification subject and message kept outside any panel control: setValue loads them,
	 * editWarning replaces them only on OK, and fillValue writes them back.
	 */
	private String subjectValue, messageValue;
	/**
	 * Node defaults captured by setValue and handed to the edit dialog alongside the current
	 * values.
	 */
	private String subjectDefaultValue, messageDefaultValue;
	
	StrippingAttachmentsPage(SchedulingWizard schedulingWizard, String subtitle, int mode) {
		super(subtitle, schedulingWizard);
		this.mode = mode;

		panel = new StrippingAttachmentsPanel(mode);

		// Must run after panel is assigned, because createUI adds that panel to the page's center.
		createUI();
		
		// Help text for the panel is chosen by mode; only the mailbox key is tested, everything
		// else gets the public folder text.
		if(mode == MAILBOX)
			panel.setHelp(ResourceUtils.getResourceString("mailboxesStrippingAttachmentsHelp"));
		else 
			panel.setHelp(ResourceUtils.getResourceString("publicFolderStrippingAttachmentsHelp"));
	}
	
	private void createUI() {
		add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Inner, non-static panel so its listeners can call the enclosing page's restoreDefaults and
	 * editWarning. It holds every control the page reads, laid out as three titled sections.
	 * sendWarningCheckBox is the only control whose label depends on mode, so it is assigned in
	 * the constructor instead of at its declaration.
	 */
	final class StrippingAttachmentsPanel extends SchedulingWizardPanel {
		/**
		 * Keeps the four radio buttons mutually exclusive; getStripAttachment relies on at most
		 * one being selected.
		 */
		final FButtonGroup stripGroup = new FButtonGroup();
		final FRadioButton doNotStripAttachmentsRadioButton = new FRadioButton(ResourceUtils.getResourceString("doNotStripAttachmentsRadioButton"));
		final FRadioButton stripAllAttachmentsRadioButton = new FRadioButton(ResourceUtils.getResourceString("stripAllAttachmentsRadioButton"));
		final FRadioButton stripAllExceptAllowedRadioButton = new FRadioButton(ResourceUtils.getResourceString("stripAllExceptAllowedRadioButton"));
		final FRadioButton stripOnlyDisallowedRadioButton = new FRadioButton(ResourceUtils.getResourceString("stripOnlyDisallowedRadioButton"));
		final JCheckBox intelligentFileTypeCheckBox = new FCheckBox(ResourceUtils.getResourceString("intelligentFileTypeCheckBox"));
		final JCheckBox sendWarningCheckBox;

		final JTextField stripAllExceptAllowedTextField = new FTextField();
		final JTextField stripOnlyDisallowedTextField = new FTextField();

		/**
		 * Filled by setValue with SnmpVar choices in enumeration order, so a combo index equals a
		 * position in the node's restriction choices; fillValue stores that index.
		 */
		final DefaultComboBoxModel actionStripAttachmentComboBoxModel = new DefaultComboBoxModel();
		final FComboBox actionStripAttachmentComboBox = new FComboBox(actionStripAttachmentComboBoxModel);

		final DefaultComboBoxModel sendInformationAlertComboBoxModel = new DefaultComboBoxModel();
		final FComboBox sendInformationAlertComboBox = new FComboBox(sendInformationAlertComboBoxModel);

		final JButton editWarningButton = new FButton(ResourceUtils.getResourceString("editMessageButton"));

		StrippingAttachmentsPanel(int mode) {
			super(true);

			// The same resource string is formatted with either the owner or the originator word,
			// depending on mode.
			if(mode == MAILBOX)
				sendWarningCheckBox = new FCheckBox(ResourceUtils.getResourceString("sendWarningCheckBox", new Object[] {
						ResourceUtils.getResourceString("owner")
					}));
			else
				sendWarningCheckBox = new FCheckBox(ResourceUtils.getResourceString("sendWarningCheckBox", new Object[] {
						ResourceUtils.getResourceString("originator")
					}));
			sendWarningCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("sendWarningCheckBoxMnemonic"));

			stripGroup.add(doNotStripAttachmentsRadioButton);
			stripGroup.add(stripAllAttachmentsRadioButton);
			stripGroup.add(stripAllExceptAllowedRadioButton);
			stripGroup.add(stripOnlyDisallowedRadioButton);

			editWarningButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("editMessageButtonMnemonic"));
			doNotStripAttachmentsRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("doNotStripAttachmentsRadioButtonMnemonic"));
			stripAllAttachmentsRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("stripAllAttachmentsRadioButtonMnemonic"));
			stripAllExceptAllowedRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("stripAllExceptAllowedRadioButtonMnemonic"));
			stripOnlyDisallowedRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("stripOnlyDisallowedRadioButtonMnemonic"));

			FPanel stripPanel = new FPanel();
			stripPanel.setLayout(new FGridBagLayout());
			stripPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("stripAttachmentsTitle"), 0));

			FPanel actionStripPanel = new FPanel();
			actionStripPanel.setLayout(new FGridBagLayout());
			actionStripPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("actionStrippedAttachmentsTitle"), 0));

			FPanel notificationStripPanel = new FPanel();
			notificationStripPanel.setLayout(new FGridBagLayout());
			notificationStripPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("notificationTitle"), 0));

			// The three sections sit in rows 1 to 3 of the inherited controlPanel; the first two
			// share vertical weight 1.0, while the notification row has zero weight and keeps its
			// preferred height.
			controlPanel.add(stripPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));
			controlPanel.add(actionStripPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));
			controlPanel.add(notificationStripPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 0, 5, 0, 0));

			stripPanel.add(doNotStripAttachmentsRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			stripPanel.add(stripAllAttachmentsRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			stripPanel.add(stripAllExceptAllowedRadioButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));

			// With GB_NONE fill a field is shown at its preferred size, so this fixes the shown
			// width at 200 while keeping the field's natural height.
			stripAllExceptAllowedTextField.setPreferredSize(new Dimension(200, stripAllExceptAllowedTextField.getPreferredSize().height));
			stripOnlyDisallowedTextField.setPreferredSize(new Dimension(200, stripOnlyDisallowedTextField.getPreferredSize().height));

			// Each text field goes in the row right under its radio button with a 40 left inset
			// instead of 20, which indents it beneath that button.
			stripPanel.add(stripAllExceptAllowedTextField, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 40, 0, 0));
			stripPanel.add(stripOnlyDisallowedRadioButton, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 20, 0, 0));
			stripPanel.add(stripOnlyDisallowedTextField, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 0, 40, 0, 0));
			intelligentFileTypeCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("intelligentFileTypeCheckBoxMnemonic"));
			stripPanel.add(intelligentFileTypeCheckBox, FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE, 3, 20, 0, 0));
			actionStripPanel.add(actionStripAttachmentComboBox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 20, 0, 0));

			// Puts the notify label and its combo on one row; setLabelFor lets the label's
			// mnemonic move focus to the combo.
			FPanel adminPanel = new FPanel();
			adminPanel.setLayout(new FGridBagLayout());
			FLabel notifyAdminLabel = new FLabel(ResourceUtils.getResourceString("notifyAdministratorLabel"));
			notifyAdminLabel.setLabelFor(sendInformationAlertComboBox);
			notifyAdminLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("notifyAdministratorLabelMnemonic"));

			adminPanel.add(notifyAdminLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 5, 20, 0, 0));
			adminPanel.add(sendInformationAlertComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 0));

			notificationStripPanel.add(sendWarningCheckBox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 0, 20, 0, 0));
			notificationStripPanel.add(editWarningButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_NONE, 5, 20, 0, 0));
			notificationStripPanel.add(adminPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));

			// Registered only after every control referenced by the listeners has been created.
			addListeners();
		}

		private void addListeners() {
			// restoreButton is inherited; pressing it reloads node defaults into the controls
			// through the page.
			restoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StrippingAttachmentsPage.this.restoreDefaults();
				}
			});
			editWarningButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StrippingAttachmentsPage.this.editWarning();
				}
			});

			// These listeners never check e.getStateChange, so each one also runs when its button
			// is deselected, and each sets both text fields every time. Only the field tied to the
			// chosen strip mode is meant to be enabled.
			doNotStripAttachmentsRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					stripAllExceptAllowedTextField.setEnabled(false);
					stripOnlyDisallowedTextField.setEnabled(false);
				}
			});
			stripAllAttachmentsRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					stripAllExceptAllowedTextField.setEnabled(false);
					stripOnlyDisallowedTextField.setEnabled(false);
				}
			});
			stripAllExceptAllowedRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					stripAllExceptAllowedTextField.setEnabled(true);
					stripOnlyDisallowedTextField.setEnabled(false);
				}
			});
			stripOnlyDisallowedRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					stripAllExceptAllowedTextField.setEnabled(false);
					stripOnlyDisallowedTextField.setEnabled(true);
				}
			});
		}

		/**
		 * Tests the buttons in code order; when none of the first three is selected, including
		 * when no button is selected at all, the result is STRIP_ONLY_DISALLOWED_ATTACHMENT.
		 */
		int getStripAttachment() {
			int ret;

			if(doNotStripAttachmentsRadioButton.isSelected())
				ret = NONE_STRIP_ATTACHMENT;
			else if(stripAllAttachmentsRadioButton.isSelected())
				ret = STRIP_ALL_ATTACHMENT;
			else if(stripAllExceptAllowedRadioButton.isSelected())
				ret = STRIP_ALL_FILES_EXCEPT_ATTACHMENT;
			else
				ret = STRIP_ONLY_DISALLOWED_ATTACHMENT;
			return ret;
		}

		/**
		 * An unknown code falls to default and leaves the current selection unchanged; for
		 * example, 7 selects nothing new.
		 */
		public void setStripAttachment(int type) {
			switch(type) {
			case NONE_STRIP_ATTACHMENT:
				doNotStripAttachmentsRadioButton.setSelected(true);
				break;
			case STRIP_ALL_ATTACHMENT:
				stripAllAttachmentsRadioButton.setSelected(true);
				break;
			case STRIP_ALL_FILES_EXCEPT_ATTACHMENT:
				stripAllExceptAllowedRadioButton.setSelected(true);
				break;
			case STRIP_ONLY_DISALLOWED_ATTACHMENT:
				stripOnlyDisallowedRadioButton.setSelected(true);
				break;
			default:
				break;

			}
		}
	}
	
	/**
	 * Writes each control under the id for the current mode. Check boxes become 1 or 0, the radio
	 * group becomes a strip code, and combos become their selected index, which is -1 when nothing
	 * is selected. Subject and message come from the cached fields, not from any control.
	 */
	void fillValue() {
		if(mode == MAILBOX) {
			fillIntegerNode(MAILBOXES_STRIP_ATTACHMENTS_ID, panel.getStripAttachment());
			fillIntegerNode(MAILBOXES_INTELLIGENT_FILE_TYPE_ID, panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(MAILBOXES_SEND_WARNING_MESSAGE_ID, panel.sendWarningCheckBox.isSelected() ? 1 : 0);
			fillTextNode(MAILBOXES_ALLOWED_ATTACHMENTS_ID, panel.stripAllExceptAllowedTextField.getText());
			fillTextNode(MAILBOXES_DISALLOWED_ATTACHMENTS_ID, panel.stripOnlyDisallowedTextField.getText());

			// The stored number is the combo position, not the SnmpVar's own value; it matches the
			// choice order only because setValue adds the choices in enumeration order.
			fillIntegerNode(MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID, panel.actionStripAttachmentComboBox.getSelectedIndex());
			fillIntegerNode(MAILBOXES_NOTIFY_ADMINISTRATOR_ID, panel.sendInformationAlertComboBox.getSelectedIndex());
			fillTextNode(MAILBOXES_INFORMATION_SUBJECT_ID, subjectValue);
			fillTextNode(MAILBOXES_INFORMATION_MESSAGE_ID, messageValue);
		} else {
			fillIntegerNode(PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID, panel.getStripAttachment());
			fillIntegerNode(PUBLIC_FOLDERS_INTELLIGENT_FILE_TYPE_ID, panel.intelligentFileTypeCheckBox.isSelected() ? 1 : 0);
			fillIntegerNode(PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID, panel.sendWarningCheckBox.isSelected() ? 1 : 0);
			fillTextNode(PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_ID, panel.stripAllExceptAllowedTextField.getText());
			fillTextNode(PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_ID, panel.stripOnlyDisallowedTextField.getText());

			fillIntegerNode(PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID, panel.actionStripAttachmentComboBox.getSelectedIndex());
			fillIntegerNode(PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID, panel.sendInformationAlertComboBox.getSelectedIndex());
			fillTextNode(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID, subjectValue);
			fillTextNode(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID, messageValue);
		}
	}
	
	/**
	 * Resets the controls from node defaults in three ways. For each combo it walks the node's
	 * restriction choices, counting positions, and selects the position whose choice equals
	 * node.getDefVal(). If there is no match or no restriction, the selection stays as it was.
	 * Text fields take the node default text. Radio and check boxes take parsed default integers,
	 * using fallbacks when getDefaultIntValue returns -1.
	 */
	void restoreDefaults() {
		int index;
		index = tableEntry.indexOf((mode == MAILBOX) ? MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID : PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID, getMibVersion());
		if(index >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			PolicyChoice restriction =  (PolicyChoice)getRestriction(node);
			SnmpVar defVar = node.getDefVal();
			if(restriction != null) {
				int i = 0;
				// Every choice is compared, so if several equal the default, the last match
				// decides the selection.
				for (Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); ) {
					if(defVar.equals(enumeration.nextElement()))
						panel.actionStripAttachmentComboBox.setSelectedIndex(i);
					i++;
				}
			}
		}

		// Same walk as above, for the notify-administrator combo and its node.
		index = tableEntry.indexOf((mode == MAILBOX) ? MAILBOXES_NOTIFY_ADMINISTRATOR_ID : PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID, getMibVersion());
		if(index >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			PolicyChoice restriction = (PolicyChoice)getRestriction(node);
			SnmpVar defVar = node.getDefVal();
			if(restriction != null) {
				int i = 0;
				for(Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); ) {
					if(defVar.equals(enumeration.nextElement()))
						panel.sendInformationAlertComboBox.setSelectedIndex(i);
					i++;
				}
			}
		}

		panel.stripAllExceptAllowedTextField.setText(getDefaultTextValue((mode == MAILBOX) ? MAILBOXES_ALLOWED_ATTACHMENTS_ID : PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_ID));
		panel.stripAllExceptAllowedTextField.getCaret().setDot(0); // to scroll back to beggining of the text
		panel.stripOnlyDisallowedTextField.setText(getDefaultTextValue((mode == MAILBOX) ? MAILBOXES_DISALLOWED_ATTACHMENTS_ID : PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_ID));
		panel.stripOnlyDisallowedTextField.getCaret().setDot(0); // to scroll back to beggining of the text

		// -1 is getDefaultIntValue's result for a missing node or an unparsable default, and it
		// falls back to no stripping; a real default of -1 would fall back the same way.
		int intValue = getDefaultIntValue((mode == MAILBOX) ? MAILBOXES_STRIP_ATTACHMENTS_ID : PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID);
		if(intValue != -1)
			panel.setStripAttachment(intValue);
		else
			panel.setStripAttachment(NONE_STRIP_ATTACHMENT);

		intValue = getDefaultIntValue((mode == MAILBOX) ? MAILBOXES_INTELLIGENT_FILE_TYPE_ID : PUBLIC_FOLDERS_INTELLIGENT_FILE_TYPE_ID);
		// Any nonzero default checks the box, so a default of 2 checks it and 0 clears it; with no
		// usable default the box ends up checked.
		if(intValue != -1)
			panel.intelligentFileTypeCheckBox.setSelected(intValue != 0);
		else
			panel.intelligentFileTypeCheckBox.setSelected(true);

		// Same rule as the intelligent file type box: nonzero checks, and a missing or unparsable
		// default leaves it checked.
		intValue = getDefaultIntValue((mode == MAILBOX) ? MAILBOXES_SEND_WARNING_MESSAGE_ID : PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID);
		if(intValue != -1)
			panel.sendWarningCheckBox.setSelected(intValue != 0);
		else
			panel.sendWarningCheckBox.setSelected(true);
	}
	
	/**
	 * Calls super.setValue first, before any lookup here. In this method, tableEntry is the
	 * parameter, which shadows the inherited field used by the helper methods.
	 */
	void setValue(String[] row, MIBTableEntry tableEntry) {
		super.setValue(row, tableEntry);

		if(mode == MAILBOX) {
			// Index of the action node inside the entry, which also indexes the raw row; a
			// negative index means the node is absent, and the combo is then left untouched.
			int index = tableEntry.indexOf(MAILBOXES_ACTION_STRIPPED_ATTACHMENTS_ID, getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				PolicyChoice restriction = (PolicyChoice)getRestriction(node);
				// A null raw value falls back to the node's default text before matching. The
				// combo selects the choice whose getValue() equals that string; if the third
				// choice matches, index 2 is selected and fillValue later writes 2.
				String value = row[index];
				if(value == null)
					value = node.getDefaultValue();
				if(restriction != null) {
					int i = 0;
					for(Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); ) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						// Choices are appended in enumeration order, so combo index i is the i-th
						// restriction choice.
						panel.actionStripAttachmentComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue()))
							panel.actionStripAttachmentComboBox.setSelectedIndex(i);
						i++;
					}
				}
			}
			index = tableEntry.indexOf(MAILBOXES_NOTIFY_ADMINISTRATOR_ID, getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				PolicyChoice restriction = (PolicyChoice)getRestriction(node);
				String value = row[index];
				if(value == null)
					value = node.getDefaultValue();
				if(restriction != null) {
					int i = 0;
					for(Enumeration enumeration = restriction.choices(); enumeration.hasMoreElements(); ) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						panel.sendInformationAlertComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue()))
							panel.sendInformationAlertComboBox.setSelectedIndex(i);
						i++;
					}
				}
			}

			panel.stripAllExceptAllowedTextField.setText(getTextValue(MAILBOXES_ALLOWED_ATTACHMENTS_ID));
			panel.stripOnlyDisallowedTextField.setText(getTextValue(MAILBOXES_DISALLOWED_ATTACHMENTS_ID));

			// A result of -1 leaves the radio selection as it was instead of forcing a code.
			int intValue = getIntValue(MAILBOXES_STRIP_ATTACHMENTS_ID);
			if(intValue != -1)
				panel.setStripAttachment(intValue);

			// Only exactly 1 checks the box; any other value except -1 clears it, and -1 leaves it
			// unchanged.
			intValue = getIntValue(MAILBOXES_INTELLIGENT_FILE_TYPE_ID);
			if(intValue != -1)
				panel.intelligentFileTypeCheckBox.setSelected(intValue == 1);

			intValue = getIntValue(MAILBOXES_SEND_WARNING_MESSAGE_ID);
			if(intValue != -1)
				panel.sendWarningCheckBox.setSelected(intValue == 1);

			// Cached for editWarning and fillValue, because no panel control shows the subject or
			// message.
			subjectValue = getTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
			messageValue = getTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);

			// Defaults kept only so the edit dialog can offer them; nothing else in this class
			// reads them.
			subjectDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_SUBJECT_ID);
			messageDefaultValue = getDefaultTextValue(MAILBOXES_INFORMATION_MESSAGE_ID);
		} else {
			// Mirrors the mailbox branch using the public folder ids, including the
			// null-to-default fallback and position-based combo selection.
			int index = tableEntry.indexOf(PUBLIC_FOLDERS_ACTION_STRIPPED_ATTACHMENTS_ID,getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index,getMibVersion());
				PolicyChoice restriction =  (PolicyChoice)getRestriction(node);
				int i = 0;
				String value = row[index];
				if(value == null)
					value = node.getDefaultValue();
				if(restriction != null) {
					for(Enumeration enumeration = restriction.choices();enumeration.hasMoreElements();) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						panel.actionStripAttachmentComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue()))
							panel.actionStripAttachmentComboBox.setSelectedIndex(i);
						i++;
					}
				}
			}
			index = tableEntry.indexOf(PUBLIC_FOLDERS_NOTIFY_ADMINISTRATOR_ID, getMibVersion());
			if(index >= 0) {
				MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				PolicyChoice restriction = (PolicyChoice)getRestriction(node);
				String value = row[index];
				if(value == null)
					value = node.getDefaultValue();
				int i = 0;
				if(restriction != null) {
					for(Enumeration enumeration = restriction.choices();enumeration.hasMoreElements();) {
						SnmpVar item = (SnmpVar)enumeration.nextElement();
						panel.sendInformationAlertComboBoxModel.addElement(item);
						if(value != null && value.equals(item.getValue()))
							panel.sendInformationAlertComboBox.setSelectedIndex(i);
						i++;
					}
				}
			}

			panel.stripAllExceptAllowedTextField.setText(getTextValue(PUBLIC_FOLDERS_ALLOWED_ATTACHMENTS_ID));
			panel.stripOnlyDisallowedTextField.setText(getTextValue(PUBLIC_FOLDERS_DISALLOWED_ATTACHMENTS_ID));

			// Same -1 and exactly-1 rules as in the mailbox branch.
			int intValue = getIntValue(PUBLIC_FOLDERS_STRIP_ATTACHMENTS_ID);
			if(intValue != -1)
				panel.setStripAttachment(intValue);

			intValue = getIntValue(PUBLIC_FOLDERS_INTELLIGENT_FILE_TYPE_ID);
			if(intValue != -1)
				panel.intelligentFileTypeCheckBox.setSelected(intValue == 1);

			intValue = getIntValue(PUBLIC_FOLDERS_SEND_WARNING_MESSAGE_ID);
			if(intValue != -1)
				panel.sendWarningCheckBox.setSelected(intValue==1);

			subjectValue = getTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
			messageValue = getTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);

			subjectDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_SUBJECT_ID);
			messageDefaultValue = getDefaultTextValue(PUBLIC_FOLDER_INFORMATION_MESSAGE_ID);
		}
	}
	
	/**
	 * Returns -1 when the node is absent or when IntegerUtils.parseInt rejects the default text
	 * with FNumberFormatException; callers treat -1 as "use a fallback".
	 */
	private int getDefaultIntValue(long id) {
		try {
			int index = tableEntry.indexOf(id, getMibVersion());
			if(index < 0)
				return -1;
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			return IntegerUtils.parseInt(node.getDefaultValue());
		} catch(FNumberFormatException nfe) {
			return -1;
		}
	}
	
	/**
	 * Returns the node's default text unparsed, or null when the id is not in the entry.
	 */
	private String getDefaultTextValue(long id) {
		int nameIndex = tableEntry.indexOf(id, getMibVersion());
		if(nameIndex >= 0) {
			MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(nameIndex, getMibVersion());
			return node.getDefaultValue();
		}
		return null;
	}
	
	/**
	 * Reuses the wizard's single dialog, so it is cleared before the current and default texts are
	 * loaded. isOk is read right after show returns, and the cached strings change only when it
	 * reports OK, so a cancel keeps the previous text.
	 */
	private void editWarning() {
		EditMessageDialog dlg = schedulingWizard.getEditMessageDialog();
		dlg.setTitle(ResourceUtils.getResourceString("editInformationalMessageTitle"));
		dlg.clear();
		dlg.setValue(subjectValue, messageValue, subjectDefaultValue, messageDefaultValue);
		if(mode == MAILBOX)
			dlg.setHelpArray(helpEditMailboxArray);
		else 
			dlg.setHelpArray(helpEditPublicFolderArray);
		dlg.show();
		if(dlg.isOk()) {
			subjectValue = dlg.getSubjectValue();
			messageValue = dlg.getMessageValue();
		}
	}
	
	/**
	 * The only rule is that the text contains no '/' character; an empty string passes, and "a/b"
	 * fails.
	 */
	private boolean isCorrectExtension(String txt) {
		return txt.indexOf('/') == -1;
	}

	/**
	 * Applies the same check as next, without showing messages; it is true only when both text
	 * fields pass.
	 */
	public boolean canNextWithoutWarning() {
		return isCorrectExtension(panel.stripOnlyDisallowedTextField.getText()) && 
			isCorrectExtension(panel.stripAllExceptAllowedTextField.getText());
	}

	/**
	 * Checks the allowed-list field before the disallowed one, so only the first failing field's
	 * error is shown; returning false keeps the wizard on this page.
	 */
	public boolean next() {
		if(!isCorrectExtension(panel.stripAllExceptAllowedTextField.getText())) {
			schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("exceptTextFieldIsIncorrect"));
			return false;
		} else if(!isCorrectExtension(panel.stripOnlyDisallowedTextField.getText())) {
			schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("disallowedTextFieldIsIncorrect"));
			return false;
		}
		return true;
	}

	/**
	 * Always reports that help exists, which help() serves for either mode.
	 */
	public boolean isHelp() {
		return true;
	}

	/**
	 * Shows the mode's title with its id array; only MAILBOX is tested, so any other mode gets the
	 * public folder ids.
	 */
	public void help() {
		HelpDialog dlg = schedulingWizard.getHelpDialog();
		if(mode == MAILBOX)
			dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesStrippingAttachmentsTitle"), helpMailboxArray);
		else
			dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "publicFoldersStrippingAttachmentsTitle"), helpPublicFolderArray);
		dlg.show();
	}
}
