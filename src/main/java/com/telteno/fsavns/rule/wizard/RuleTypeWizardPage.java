/*
 * Builds the wizard step that chooses whether a rule allows or denies traffic, using two grouped
 * radio buttons with allow preselected. The choice is exchanged as an integer: 2 for allow and 3
 * for deny. RuleWizard parses the row's column 3 into setSelectedIndex and writes getSelectedIndex
 * back into it. toString renders the choice as one summary line.
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;

/**
 * This step is for selecting the rule action type - is it allowed or denied.
 */
final class RuleTypeWizardPage extends WizardPage {

    private static class ActionTypePanel extends WizardPagePanel {
        /**
         * Labels come from resources; mnemonics are set separately, after layout.
         */
        private final FRadioButton allowButton = new FRadioButton(ResourceUtils.getResourceString("allowButton"));
        private final FRadioButton denyButton = new FRadioButton(ResourceUtils.getResourceString("denyButton"));

        ActionTypePanel() {
            controlPanel.add(allowButton, FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                0,
                0,
                0,
                0)
            );
            // Gridy 1 and weighty 1.0 place deny below allow and give this row the spare height,
            // keeping both buttons at the top.
            controlPanel.add(denyButton, FGridBagLayout.getSharedConstraints(
                0,
                1,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5,
                0,
                0,
                0)
            );

            allowButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("allowButtonMnemonic"));
            denyButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("denyButtonMnemonic"));

            // New rules default to allow; RuleWizard.start overrides this for existing rows.
            allowButton.setSelected(true);

            FButtonGroup actionTypeGroup = new FButtonGroup();
            actionTypeGroup.add(allowButton);
            actionTypeGroup.add(denyButton);
        }
    }

    private final ActionTypePanel panel = new ActionTypePanel();

    /**
     * Instantiate panel that promts user to select action type of the rule.
     */
    RuleTypeWizardPage() {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

        add(panel, BorderLayout.CENTER);
    }

    public boolean isFinishEnabled() {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Set index of rule type button.
     *
     * @param index the rule type to select (2 = allow, 3 = deny)
     */
    void setSelectedIndex(int index) {
        // Because both buttons share a group, setSelectedIndex(3) selects deny and clears allow.
        switch (index) {
            case 2: panel.allowButton.setSelected(true); break;
            case 3: panel.denyButton.setSelected(true); break;
            // other values keep the current selection.
        }
    }

    /**
     * @return index of rule type.
     */
    int getSelectedIndex() {
        // Any state without allow selected reads as 3; the group and default selection keep
        // exactly one button on, so this means deny.
        if (panel.allowButton.isSelected()) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * String representation of this step.
     *
     * @return information about currently selected value of rule type.
     */
    public String toString() {
        // Produces, for example, "<title>:\t<allow label>\n"; the tab becomes a cell break in
        // SummaryPage.setMessage.
        StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("title") + ":\t");

        switch (getSelectedIndex()) {
            case 2: sb.append(ResourceUtils.getResourceString("allowButton")); break;
            case 3: sb.append(ResourceUtils.getResourceString("denyButton")); break;
        }
        sb.append('\n');
        return sb.toString();
    }
}
