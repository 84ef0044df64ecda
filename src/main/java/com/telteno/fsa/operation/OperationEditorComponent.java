package com.telteno.fsa.operation;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;

import javax.swing.SwingConstants;

/**
 * Panel of the OperationEditor: a description of the operation, its start and cancel buttons and
 * a status line, on a grid-bag layout. The constructor calls createUi, which creates the
 * components; subclasses override it to build their own layout and must create startButton,
 * cancelButton and statusLabel there (their own fields are not yet initialised at that point).
 */
public class OperationEditorComponent extends FPanel {

    protected FButton startButton;

    protected FButton cancelButton;

    protected FLabel statusLabel;

    private MultiLineLabel descriptionLabel;

    public OperationEditorComponent() {
        super(new FGridBagLayout());
        createUi();
    }

    /**
     * Creates and lays out the components: description in row 0, then start button, cancel
     * button and status in row 1; a strut in row 2 takes the spare height.
     */
    protected void createUi() {
        descriptionLabel = new MultiLineLabel("");
        startButton = new FButton();
        cancelButton = new FButton(CommonStrings.CANCEL);
        statusLabel = new FLabel();
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);

        add(descriptionLabel, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        add(startButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        add(cancelButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        add(statusLabel, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 20, 5, 5));
        add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    public void setOperationDescription(String description) {
        if (descriptionLabel != null) {
            descriptionLabel.setText(description);
        }
    }

    public void setOperationButtonName(String name) {
        startButton.setText(name);
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }
}
