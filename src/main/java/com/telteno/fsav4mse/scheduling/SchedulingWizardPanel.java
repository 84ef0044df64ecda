/*
 * Builds a grid-bag panel with a help label in the top row, an empty control panel below it for
 * page-specific controls, and, when asked, a right-aligned Restore Defaults button in a third row.
 * One constraints object is reused for every add, so each placement sets all the fields it relies
 * on before calling add.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;

class SchedulingWizardPanel extends FPanel {

    // help label
    final MultiLineLabel helpLabel = new MultiLineLabel("", 0.35, 0.5);
    // main component
    final FPanel controlPanel = new FPanel();
    
    /**
     * Shared constraints: values persist between add calls, so any field that is not reassigned
     * keeps whatever the previous placement left in it.
     */
    final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
    /**
     * Created for every panel but placed on screen only when the constructor is passed true.
     */
    final FButton restoreButton = new FButton(CommonStrings.RESTORE_DEFAULTS);

    /** Create panel by default without <b>Restore Defaults</b> button */
    SchedulingWizardPanel() {
        // Delegates with false, so restoreButton still exists but is never added.
        this(false);
    }

    SchedulingWizardPanel(final boolean restoreDefaults) {
        super(new FGridBagLayout());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
        gbc.fill = FGridBagConstraints.Fill.GB_VERTICAL;
        gbc.top = 0;
        gbc.left = 0;
        gbc.bottom = 0;
        gbc.right = 0;

        // Help label
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTH;
        gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
        gbc.top = 0;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        add(helpLabel, gbc);

        controlPanel.setLayout(new FGridBagLayout());
        // gridheight is not set here and keeps the 1 left by the help label placement.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        // A weighty of 1.0 lets the control panel take the spare height, which keeps the optional
        // button row pushed to the bottom.
        gbc.weighty = 1.0;
        gbc.anchor = FGridBagConstraints.Anchor.GB_NORTH;
        gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
        gbc.top = 10;
        gbc.left = 10;
        gbc.bottom = 0;
        gbc.right = 0;
        add(controlPanel, gbc);

        if (restoreDefaults) {
            final FPanel buttonPanel = new FPanel();
            buttonPanel.setLayout(new FGridBagLayout());
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            // An east anchor with no fill keeps the button panel at its natural size against the
            // right edge.
            gbc.anchor = FGridBagConstraints.Anchor.GB_EAST;
            gbc.fill = FGridBagConstraints.Fill.GB_NONE;
            gbc.top = 0;
            gbc.left = 0;
            gbc.bottom = 0;
            gbc.right = 0;
            add(buttonPanel, gbc);
            if (restoreDefaults) {
                restoreButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("RestoreButtonMnemonic"));
                // gbc is reused for the nested buttonPanel layout, so these grid coordinates are
                // relative to that panel, not to this one.
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                gbc.anchor = FGridBagConstraints.Anchor.GB_EAST;
                gbc.fill = FGridBagConstraints.Fill.GB_NONE;
                gbc.top = 5;
                gbc.left = 5;
                gbc.bottom = 0;
                gbc.right = 10;
                buttonPanel.add(restoreButton, gbc);
            }
        }
    }

    /**
     * Set help label text
     */
    public void setHelp(final String help) {
        // Only the label text changes; the layout stays as the constructor built it.
        helpLabel.setText(help);
    }

}
