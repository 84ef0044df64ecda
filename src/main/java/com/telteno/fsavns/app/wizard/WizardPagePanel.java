/*
 * Lays out wizard pages as a help label across the top and a control panel beneath it. Subclasses
 * add their own widgets to the control panel using grid-bag constraints.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;

public class WizardPagePanel extends FPanel {
    protected final FPanel controlPanel = new FPanel();

    public final MultiLineLabel helpLabel = new MultiLineLabel(0.35, 0.5);

    public WizardPagePanel() {
        this(true);
    }

    /**
     * Creates a new panel.
     * 
     * @param indentLeft if true indentation 20 pixels will be added to left
     */
    public WizardPagePanel(boolean indentLeft) {
        super(new FGridBagLayout());
        // The same left indent, 20 or 0, is applied to both the help label and the control panel,
        // so the two stay aligned.
        final int left = indentLeft ? 20 : 0;

        add(helpLabel, FGridBagLayout.getSharedConstraints(1, 0, 2, 1, 1.0,
                0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, left, 0, 0));

        // Top inset 10 separates the controls from the help text; weight 1.0 lets this cell take
        // the extra space.
        add(controlPanel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0,
                1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, left, 0, 0));
        // Gives the control panel a grid-bag layout, so the constraints that subclasses pass when
        // adding widgets take effect.
        controlPanel.setLayout(new FGridBagLayout());
    }

    public void setHelpText(final String value) {
        helpLabel.setText(value);
    }

    public FPanel getControlPanel() {
        return controlPanel;
    }
}
