/*
 * Shows the second wizard page, where the user chooses no message, the default message, or a
 * custom text. RuleWizard sets the initial choice through setMessageMode and reads it back through
 * getMessageType and getMessage when filling rows. ActionRuleTypePage.next also calls
 * setMessageMode, through the wizard, when the rule types change. Changes to the radio buttons and
 * to the text call updateState, which asks the owning wizard to re-evaluate its buttons. This
 * keeps Next disabled while a custom message is chosen with an empty field.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserMessagePage extends WizardPage {
    /**
     * Message type codes. RuleWizard.fillRow turns DEFAULT_MESSAGE and CUSTOMIZED_MESSAGE into "1"
     * in column 5 and NO_MESSAGE into "0".
     */
    public static final int NO_MESSAGE = 0;

    public static final int DEFAULT_MESSAGE = 2;

    public static final int CUSTOMIZED_MESSAGE = 1;

    private final UserMessagePanel panel;

    UserMessagePage() {
        super(new BorderLayout(), null, ResourceUtils
                .getResourceString("title"));
        panel = new UserMessagePanel();

        panel.setHelpText(ResourceUtils.getResourceString("help"));
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public boolean isFinishEnabled() {
        // Same delegation as on the rule type page: the RuleWizard window decides whether Finish
        // is available.
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Next is blocked only when a custom message is chosen and its text is empty. Custom with ""
     * gives false; default or no message gives true whatever the field holds.
     */
    public boolean isNextEnabled() {
        return !panel.customizedMessageRadioButton.isSelected()
                || panel.messageField.getText().length() != 0;
    }

    void updateState() {
        // Does nothing while the page is not attached to a wizard.
        if (getWizard() != null) {
            getWizard().updateState();
        }
    }

    /**
     * A non-static inner class, so its listeners can call the page's updateState. The constructor
     * selects no button, so getMessageType reports CUSTOMIZED_MESSAGE until setMessageMode picks
     * one.
     */
    private final class UserMessagePanel extends WizardPagePanel {
        private final FRadioButton noMessageRadioButton = new FRadioButton(
                ResourceUtils
                        .getResourceString("noMessage"));

        private final FRadioButton defaultMessageRadioButton = new FRadioButton(
                ResourceUtils
                        .getResourceString("defaultMessage"));

        private final FRadioButton customizedMessageRadioButton = new FRadioButton(
                ResourceUtils
                        .getResourceString("customizedMessage"));

        private final FTextField messageField;

        UserMessagePanel() {
            noMessageRadioButton.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("noMessage.mnemonic"));
            defaultMessageRadioButton.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("defaultMessage.mnemonic"));
            customizedMessageRadioButton
                    .setMnemonic(UiResourceUtils
                            .getMnemonicFromResources("customizedMessage.mnemonic"));
            messageField = new FTextField(new FPlainDocument(8196, true));

            // Keeps the field's natural height and pins its width to 300 for preferred, minimum
            // and maximum size.
            final Dimension dPref = messageField.getPreferredSize();
            final Dimension d = new Dimension(300, dPref.height);
            messageField.setPreferredSize(d);
            messageField.setMinimumSize(d);
            messageField.setMaximumSize(d);

            FButtonGroup buttonGroup = new FButtonGroup();
            buttonGroup.add(noMessageRadioButton);
            buttonGroup.add(defaultMessageRadioButton);
            buttonGroup.add(customizedMessageRadioButton);

            // The three buttons take rows 0 to 2 of one column. The field takes row 3, with a left
            // inset of 20 that sets it in under the buttons.
            controlPanel
                    .add(
                        noMessageRadioButton,
                        FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0,
                                0, 0, 0));

            controlPanel.add(defaultMessageRadioButton, FGridBagLayout
                    .getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            controlPanel.add(customizedMessageRadioButton, FGridBagLayout
                    .getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            controlPanel.add(messageField, FGridBagLayout
                    .getSharedConstraints(0, 3, 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 20, 5,
                            0));

            addListeners();
        }

        /**
         * Add listeners to the widgets.
         */
        private void addListeners() {
            // Shared by the no-message and default buttons. It disables the field but does not
            // clear it; fillRow reads the text only for a custom message.
            final ItemListener noMessageRadioButtonListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    messageField.setEditable(false);
                    messageField.setEnabled(false);
                    updateState();
                };
            };

            noMessageRadioButton.addItemListener(noMessageRadioButtonListener);
            defaultMessageRadioButton
                    .addItemListener(noMessageRadioButtonListener);

            // Enables the field, re-evaluates Next, and moves focus into the field so the user can
            // type straight away.
            customizedMessageRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    messageField.setEditable(true);
                    messageField.setEnabled(true);
                    updateState();
                    messageField.requestFocusInWindow();
                }
            });

            // Every insert, removal or attribute change re-evaluates Next, so it switches on with
            // the first typed character and off when the field empties.
            messageField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        updateState();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        updateState();
                    }

                    public void changedUpdate(DocumentEvent e) {
                        updateState();
                    }
                });
        }
    }

    /**
     * NO_MESSAGE always clears and disables the field. Any other mode selects custom when the
     * message is non-empty and default otherwise. Example: (null, DEFAULT_MESSAGE) selects
     * default, while ("Hi", DEFAULT_MESSAGE) selects custom with "Hi".
     */
    void setMessageMode(String message, int messageMode) {
        if (messageMode == NO_MESSAGE) {
            panel.noMessageRadioButton.setSelected(true);
            panel.messageField.setEditable(false);
            panel.messageField.setEnabled(false);
            panel.messageField.setText(null);
        } else {
            if (message != null && message.length() != 0) {
                panel.customizedMessageRadioButton.setSelected(true);
                panel.messageField.setEditable(true);
                panel.messageField.setEnabled(true);
                panel.messageField.setText(message);
            } else {
                panel.defaultMessageRadioButton.setSelected(true);
                panel.messageField.setEditable(false);
                panel.messageField.setEnabled(false);
                panel.messageField.setText(null);
            }
            // Called directly here. The NO_MESSAGE branch relies on the item listener, which only
            // fires if the selection actually changes.
            updateState();
        }
    }

    /**
     * Checks no message, then default, and treats everything else as custom.
     */
    int getMessageType() {
        if (panel.noMessageRadioButton.isSelected()) {
            return NO_MESSAGE;
        } else if (panel.defaultMessageRadioButton.isSelected()) {
            return DEFAULT_MESSAGE;
        } else {
            return CUSTOMIZED_MESSAGE;
        }
    }

    String getMessage() {
        // Returns the raw field text. It is cleared whenever setMessageMode picks no message or
        // default.
        return panel.messageField.getText();
    }
}
