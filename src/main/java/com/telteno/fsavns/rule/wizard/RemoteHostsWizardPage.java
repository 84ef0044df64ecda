package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fsavns.rule.RulesTableConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class RemoteHostsWizardPage extends WizardPage {
    /**
     * Remote address panel - consists from widgets for choosing value and text field for editing value.
     */
    private static class RemoteAddressPanel extends WizardPagePanel {
        final FRadioButton anyHostButton = new FRadioButton();
        final FRadioButton myNetworkButton = new FRadioButton();
        final FRadioButton specifiedHostsButton = new FRadioButton();
        /**
         * Starts disabled; its text is read only while specifiedHostsButton is selected.
         */
        final FTextField hostsField = new FTextField(20, 57344, "hostsField");
        final MultiLineLabel exampleLabel = new MultiLineLabel(ResourceUtils.getResourceString("example"));

        RemoteAddressPanel() {
            UiResourceUtils.setTextAndMnemonicFromResources(anyHostButton, "anyHost");
            UiResourceUtils.setTextAndMnemonicFromResources(myNetworkButton, "myNetwork");
            UiResourceUtils.setTextAndMnemonicFromResources(specifiedHostsButton, "specifiedHosts");

            // Each widget sits in column 0; later ones use RELATIVE so each lands in the row below
            // the previous one.
            controlPanel.add(anyHostButton, FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0)
            );
            controlPanel.add(myNetworkButton, FGridBagLayout.getSharedConstraints(
                0,
                GridBagConstraints.RELATIVE,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                0)
            );
            controlPanel.add(specifiedHostsButton, FGridBagLayout.getSharedConstraints(
                0,
                GridBagConstraints.RELATIVE,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                0)
            );
            // Its weighty of 1.0 is the only nonzero vertical weight, so this row receives the
            // panel's spare height and the example label stays below it.
            controlPanel.add(hostsField, FGridBagLayout.getSharedConstraints(
                0,
                GridBagConstraints.RELATIVE,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5,
                20,
                0,
                0)
            );
            controlPanel.add(exampleLabel, FGridBagLayout.getSharedConstraints(
                0,
                GridBagConstraints.RELATIVE,
                1,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0)
            );

            // These lines run before the outer page attaches its item listeners, so the field must
            // be disabled here to match the initial "any host" selection.
            anyHostButton.setSelected(true);
            hostsField.setEnabled(false);

            // Grouping makes the three options mutually exclusive, so exactly one stays selected
            // after the initial setSelected.
            FButtonGroup buttonGroup = new FButtonGroup();
            buttonGroup.add(anyHostButton);
            buttonGroup.add(myNetworkButton);
            buttonGroup.add(specifiedHostsButton);
        }
    }

    private final RemoteAddressPanel panel = new RemoteAddressPanel();
    private final GUIManagerPrv guiManager;

    /**
     * Create page with remote address panel.
     *
     * @param guiManager access to the gui.
     */
    RemoteHostsWizardPage(GUIManagerPrv guiManager) {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        this.guiManager = guiManager;

        // The replacement document notifies the wizard on each insert or remove, so typing
        // re-evaluates isFinishEnabled and the navigation state.
        panel.hostsField.setDocument(new RemoteAddressPageDocument());

        // Item events fire on both selection and deselection, so every change within the group
        // re-runs the enable check.
        final ItemListener disableHostsField = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateHostsFieldEnabledState();
            }
        };
        panel.anyHostButton.addItemListener(disableHostsField);
        panel.myNetworkButton.addItemListener(disableHostsField);
        panel.specifiedHostsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateHostsFieldEnabledState();
            }
        });

        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

        add(panel, BorderLayout.CENTER);
    }

    /**
     * Delegates to RuleWizard, which allows finishing when editing an existing rule or on the last
     * page; the cast requires the wizard window to be a RuleWizard.
     */
    public boolean isFinishEnabled() {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Check if page if filled with correct data.
     *
     * @return true if page contains correct data
     */
    public boolean canNextWithoutWarning() {
        // The two radio choices always yield a non-empty literal, so only an empty or
        // whitespace-only host list makes this false.
        return isCorrectAddress();
    }

    /**
     * Check if entered address is correct.
     *
     * @return true if entered address is correct.
     */
    private boolean isCorrectAddress() {
        return getRemoteAddress().length() != 0;
    }

    /**
     * @return true if address field was filled with correct data and the page can proceed to next page of wizard.
     */
    public boolean next() {
        // Reachable only with specified hosts selected and a field that trims to empty; the error
        // goes through guiManager and the page stays.
        if (getRemoteAddress().length() == 0 ) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("emptyRemoteHostsMessage"));
            return false;
        } else if (!isCorrectAddress()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectRemoteHostsMessage"));
            return false;
        }
        return true;
    }

    /**
     * Set data from remote address in radio buttons or hosts field of the panel.
     *
     * @param address remote address
     */
    void setRemoteAddress(String address) {
        if (address.equals("0.0.0.0/0")) {
            panel.anyHostButton.doClick();
        } else if (address.equalsIgnoreCase("[myNetwork]")) {
            panel.myNetworkButton.doClick();
        } else {
            panel.specifiedHostsButton.doClick();
            panel.hostsField.setText(address);
        }
        // doClick on an already-selected button fires no item event, so this call keeps the field
        // state correct in that case too.
        updateHostsFieldEnabledState();
    }

    private void updateHostsFieldEnabledState() {
        if (panel.specifiedHostsButton.isSelected()) {
            panel.hostsField.setEnabled(true);
            // Move focus to the hosts field once it becomes editable.
            panel.hostsField.requestFocusInWindow();
        } else {
            panel.hostsField.setEnabled(false);
        }
    }

    /**
     * Retrieve remote address of rule from entered data.
     *
     * @return string representation of remote address
     */
    String getRemoteAddress() {
        // Returns the same strings setRemoteAddress recognises, so a row read in and written back
        // keeps its value.
        if (panel.anyHostButton.isSelected()) {
            return "0.0.0.0/0";
        } else if (panel.myNetworkButton.isSelected()) {
            return "[myNetwork]";
        } else {
            // Trimming turns "  host " into "host" and a blank entry into "", which next()
            // rejects.
            return panel.hostsField.getText().trim();
        }
    }

    /**
     * String representation of this step.
     *
     * @return information about currently selected value of remote address.
     */
    public String toString() {
        // For example "<title>:\t<hosts>\n"; RuleWizard.getOverview feeds this to SummaryPage,
        // where the tab splits the title and the value into separate cells.
        StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("title"));
        sb.append(":\t");

        String remoteHosts = getRemoteAddress();
        if (remoteHosts.equals("0.0.0.0/0")) {
            // Only the wildcard literal is replaced for display; "[myNetwork]" and host lists
            // appear unchanged.
            remoteHosts = RulesTableConstants.ANY_HOST_REPRESENTATION;
        }
        sb.append(remoteHosts);
        sb.append('\n');

        return sb.toString();
    }

    /**
     * Document for hosts field.
     */
    private final class RemoteAddressPageDocument extends FPlainDocument {
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            // The wizard is notified only when getWizard() returns non-null.
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            super.insertString(offs, text, attributes);
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }
}
