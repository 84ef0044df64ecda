/*
 * A wizard page that picks an extra-filtering setting from a combo box. The box holds only the
 * choices that a policy restriction supplies. setValue loads the choices and selects the given
 * value, and it must run before getValue or toString, which read the current selection as an
 * SnmpVar. toString gives the page's overview line: a resource label, the selected choice and a
 * newline.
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
 * The "Extra filtering" wizard page.
 */

final class ExtraFilteringPage extends ServiceWizardPage {
    /**
     * Created with the page; its combo box stays empty until setValue fills it.
     */
    private final ExtraFilteringPanel panel = new ExtraFilteringPanel();

    /**
     * Creates a ExtraFilteringPage object.
     */
    ExtraFilteringPage(String title, String help) {
        super(new BorderLayout(), title);
        panel.setHelpText(help);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Gives one overview line made of the resource text, the selected choice's display text and a
     * trailing newline.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("extraFiltering.overview"));
        sb.append(getSelectedItem().toString());
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Each call appends the restriction's choices to those already present. The selection uses a
     * newly built SnmpVar that holds the value, not an object taken from the list.
     */
    void setValue(String value, PolicyChoice policyRestriction) {
        for (Enumeration e = policyRestriction.choices(); e.hasMoreElements();) {
            panel.field.addItem(e.nextElement());
        }

        panel.field.setSelectedItem(SnmpVar.createSnmpVar(0, value));
    }

    /**
     * Gives the SnmpVar's value string rather than its display text.
     */
    String getValue() {
        return getSelectedItem().getValue();
    }

    private SnmpVar getSelectedItem() {
        return (SnmpVar) panel.field.getSelectedItem();
    }

    /**
     * Lays out the label in column 0 and the combo box in column 1 with a 5-unit left inset. The
     * combo box column takes the spare width, and the row is anchored to the top of the control
     * panel.
     */
    private static final class ExtraFilteringPanel extends WizardPagePanel {
        final FLabel label = new FLabel(ResourceUtils.getResourceString("extraFiltering.label"));

        final FComboBox field = new FComboBox();

        ExtraFilteringPanel() {
            label.setLabelFor(field);
            label.setDisplayedMnemonic(UiResourceUtils
                    .getMnemonicFromResources("extraFiltering.mnemonic"));
            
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
