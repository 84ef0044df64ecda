/*
 * Lays out a policy editor panel in a grid-bag layout. An optional restriction editor sits in row
 * 0 across two columns, and a button panel sits in row 3. init must run first: it adds the button
 * panel and, unless read-only, places the clear and force buttons side by side inside it. Only one
 * restriction editor is held at a time, and setting a new one removes the previous one. The ids 0
 * and 10 are how callers reach the clear and force buttons by number.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

import javax.swing.JComponent;

public class DefaultPolicyEditorComponent extends AbstractPolicyEditorComponent {

    /**
     * The buttons get their own nested grid-bag panel, so their columns are laid out apart from
     * the outer rows.
     */
    final FPanel buttonPanel = new FPanel(new FGridBagLayout());

    final FButton clearButton = new FButton(ResourceUtils.getResourceString("clearButtonLabel"));
    final FButton forceButton = new FButton(ResourceUtils.getResourceString("force"));

    /**
     * Holds the restriction editor now added to this panel, or null when none is, so it can be
     * removed later.
     */
    private JComponent restrictionEditor = null;

    public DefaultPolicyEditorComponent() {
        super(new FGridBagLayout());
    }

    @Override
    public void init(boolean readOnlyMode) {
        fillEditorPanel();
        fillButtonPanel(readOnlyMode);
    }

    protected void fillEditorPanel() {
        // Row 3 is below the restriction editor's row 0. This cell takes the vertical weight and
        // fills horizontally, anchored north.
        add(buttonPanel,
                FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    protected void fillButtonPanel(boolean readOnlyMode) {
        // In read-only mode the button panel stays empty. getComponentById still returns both
        // buttons, even though they are never added.
        if (!readOnlyMode) {
            buttonPanel.add(
                    clearButton,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));

            buttonPanel.add(
                    forceButton,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
        }
    }

    @Override
    public void setRestrictionEditor(JComponent restrictionPanel) {
        // An identity check: passing the panel already shown does nothing, which avoids a remove,
        // re-add and repaint.
        if (this.restrictionEditor != restrictionPanel) {
            removeRestrictionEditor();
            this.restrictionEditor = restrictionPanel;

            add(
                    this.restrictionEditor,
                    FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH,
                            FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            revalidateAndRepaint();
        }
    }

    @Override
    public void removeRestrictionEditor() {
        // Does nothing when no editor is present, so calling it twice is harmless.
        if (this.restrictionEditor != null) {
            this.remove(this.restrictionEditor);
            this.restrictionEditor = null;
            revalidateAndRepaint();
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.clearButton.setVisible(editable);
        this.forceButton.setVisible(editable);
    }

    @Override
    public void setAllComponentsEnabled(boolean enabled) {
        this.clearButton.setEnabled(enabled);
        this.forceButton.setEnabled(enabled);
    }

    @Override
    public JComponent getComponentById(int componentId) {
        // Any id other than 0 or 10 yields null.
        switch (componentId) {
            case 0: return this.clearButton;
            case 10: return this.forceButton;
        }
        return null;
    }

}
