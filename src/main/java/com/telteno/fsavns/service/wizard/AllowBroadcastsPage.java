/*
 * A wizard page with a combo box for a broadcasts setting, offering only the choices a policy
 * restriction allows. setValue fills the choices and selects the current value, and must be called
 * before getValue or toString, which both read the selected SnmpVar. toString gives one overview
 * line: a resource label, the selected choice and a newline.
 */
package com.telteno.fsavns.service.wizard;

import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.Enumeration;

/**
 * The "Allow broadcasts" wizard page.
 */

final class AllowBroadcastsPage extends ServiceWizardPage {
    /**
     * Built once with the page; setValue adds choices to its combo box.
     */
    private final AllowBroadcastsPanel panel = new AllowBroadcastsPanel();

    /**
     * Creates a AllowBroadcastsPage object.
     */
    AllowBroadcastsPage(String title, String help) {
        super(new BorderLayout(), title);
        panel.setHelpText(help);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * The overview line is the resource text followed directly by the selected choice's text,
     * ending with a newline.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("allowBroadcasts.overview"));
        sb.append(getSelectedItem().toString());
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Each call appends the restriction's choices again. The selection is made with a newly
     * created SnmpVar that carries the value, not with one of the listed choice objects.
     */
    void setValue(String value, PolicyChoice policyRestriction) {
        Enumeration choices = policyRestriction.choices();
        while (choices.hasMoreElements()) {
            panel.field.addItem(choices.nextElement());
        }
        panel.field.setSelectedItem(SnmpVar.createSnmpVar(0, value));
    }

    /**
     * Returns the raw value string of the chosen SnmpVar, not its display text.
     */
    String getValue() {
        return getSelectedItem().getValue();
    }

    private SnmpVar getSelectedItem() {
        return (SnmpVar) panel.field.getSelectedItem();
    }

    /**
     * The label sits in column 0 with no horizontal weight. The combo box sits in column 1 with a
     * 5-unit left inset and takes the spare width. The row is anchored to the top of the control
     * panel.
     */
    private static final class AllowBroadcastsPanel extends WizardPagePanel {
        final FLabel label = new FLabel(ResourceUtils.getResourceString("allowBroadcasts.label"));

        final FComboBox field = new FComboBox();

        AllowBroadcastsPanel() {
            label.setLabelFor(field);
            label.setDisplayedMnemonic(UiResourceUtils
                    .getMnemonicFromResources("allowBroadcasts.mnemonic"));
            
            FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0,
                    0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0,
                    0));
            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0,
                    0, 0, 0));
        }
    }
}
