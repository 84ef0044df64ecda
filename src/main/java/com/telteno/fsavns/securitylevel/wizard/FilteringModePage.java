/*
 * Wizard page that offers the allowed filtering modes of a security level in a combo box. setValue
 * fills the box from the MIB column's PolicyChoice and preselects the current or default value.
 * getValue returns the value string of the chosen entry, which the wizard writes to column 5. The
 * wizard shows this page only outside AV mode, but it still uses the page's value.
 */
package com.telteno.fsavns.securitylevel.wizard;

import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.Enumeration;

final class FilteringModePage extends WizardPage {

    private final FilteringModePanel panel = new FilteringModePanel();

    FilteringModePage() {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public boolean isFinishEnabled() {
        // Finish availability comes entirely from the wizard, since this page has no required
        // input.
        return ((SecurityLevelWizard) getWizard().getWindow()).isFinishEnabled();
    }

    void setValue(final String value, final PolicyChoice choice) {

        // Each call appends the choices without clearing the box. The editor builds a new wizard,
        // and so a new page, for every add or edit.
        Enumeration<SnmpVar> e = choice.choices();

        while (e.hasMoreElements()) {
            panel.filteringModeComboBox.addItem(e.nextElement());
        }

        // Selection goes through the combo box's match against the listed items, using a new
        // SnmpVar that carries the given value string.
        panel.filteringModeComboBox.setSelectedItem(SnmpVar.createSnmpVar(0, value));
    }

    String getValue() {
        return ((SnmpVar)panel.filteringModeComboBox.getSelectedItem()).getValue();
    }

    private static final class FilteringModePanel extends WizardPagePanel {

        final FLabel filteringModeLabel = new FLabel(ResourceUtils.getResourceString("filteringMode.label"));
        final FComboBox filteringModeComboBox = new FComboBox();
        final MultiLineLabel detailedHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("detailedHelp"), 0.35, 0.5);

        FilteringModePanel() {

            filteringModeLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("filteringMode.mnemonic"));
            filteringModeLabel.setLabelFor(filteringModeComboBox);

            FPanel panel = new FPanel();
            panel.setLayout(new FGridBagLayout());

            panel.add(filteringModeLabel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0,
                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            panel.add(filteringModeComboBox,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));


            // The label and combo box sit together in a nested panel on row 0, and the detailed
            // help on row 1 takes the extra vertical space.
            controlPanel.add(panel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            controlPanel.add(detailedHelpLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 20, 0, 0, 0));
        }
    }
}
