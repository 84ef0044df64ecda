/*
 * Lays out the editing panel for a single leaf value on an inherited grid-bag layout. The value
 * editor sits at the top left, with the final button and a hidden table link beside it. An
 * optional min/max range panel goes below them, and the button panel comes last. init must run
 * first because it places the fixed controls and builds the one-line range layout. setRange and
 * setValueEditor can then be called again and again to swap the range layout and the value editor.
 * usedTwoLineForRange records which range layout rangePanel currently holds.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.policy.editors.restrictions.FinalButton;

import javax.swing.JComponent;

public class LeafEditorComponent extends DefaultPolicyEditorComponent {

    private final FPanel rangePanel = new FPanel();

    /**
     * Static label shown in front of the minimum default value; setRange fills the value label
     * next to it.
     */
    private final FLabel labelMin = new FLabel(ResourceUtils
            .getResourceString("min"));

    private final FLabel labelMax = new FLabel(ResourceUtils
            .getResourceString("max"));

    /**
     * Placeholder text that setRange replaces with the minimum value, or with an empty string when
     * no range is shown.
     */
    private final FLabel defMinValue = new FLabel(" ");

    private final FLabel defMaxValue = new FLabel(" ");

    private final FinalButton finalButton = new FinalButton();

    private final FButton showDomainValuesButton = new FButton(ResourceUtils
            .getResourceString("showDomainValues"));

    /**
     * Starts false to match the one-line layout that init builds, so setRange only rebuilds
     * rangePanel when the requested mode differs.
     */
    protected boolean usedTwoLineForRange = false;

    /**
     * Editor currently placed in grid cell (0,0); kept so the next setValueEditor call can remove
     * it and requestDefaultFocus can try it first.
     */
    protected JComponent valueEditorComponent = null;

    protected final Link editTableLink = new Link();

    protected LeafEditorComponent() {
    }

    public void init(boolean readOnlyMode) {
        super.init(readOnlyMode);

        // The link text depends on the mode given to init, so readOnlyMode must be known before
        // the link is labelled.
        editTableLink.setText(ResourceUtils
                .getResourceString((readOnlyMode ? "viewTable"
                        : "editTable")));

        editTableLink.setVisible(false);

        add(finalButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0,
                0.0, FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 5));

        add(editTableLink, FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 5));

        // One-line range layout: min label, min value, max label, max value at x = 0, 1, 3, 4. The
        // outer cells have weight 4 and the inner cells weight 1, so the extra width goes to the
        // edges and the pair stays near the centre.
        rangePanel.setLayout(new FGridBagLayout());

        rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(0, 0, 1,
                1, 4.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));

        rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(1, 0,
                1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 10));

        rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(3, 0, 1,
                1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));

        rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(4, 0,
                1, 1, 4.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));

        // The button goes into buttonPanel from the superclass at grid x = 4, not into this
        // component's own grid.
        buttonPanel.add(showDomainValuesButton, FGridBagLayout
                .getSharedConstraints(4, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTH,
                        FGridBagConstraints.Fill.GB_NONE, 5, 5, 5, 5));
    }

    protected void fillEditorPanel() {
    }

    /**
     * Shows the range only when both values are non-null; if either is null, both labels are
     * cleared and the panel is removed. For example, setRange("0", "100", true) stacks "min 0"
     * over "max 100", while setRange(null, "100", false) hides the range.
     */
    public final void setRange(String minDefValue, String maxDefValue,
                               boolean useTwoLine) {
        if ((minDefValue != null) && (maxDefValue != null)) {
            // The layout is rebuilt only when the mode changes, so repeated calls with the same
            // mode just update the text.
            if (usedTwoLineForRange != useTwoLine) {
                rangePanel.removeAll();

                // Two-line mode: labels in column 0 and values in column 1, with min in row 0 and
                // max in row 1.
                if (useTwoLine) {
                    rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(
                            0, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));

                    rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(
                            1, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));

                    rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(
                            0, 1, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));

                    rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(
                            1, 1, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));
                } else {
                    rangePanel.add(labelMin, FGridBagLayout.getSharedConstraints(
                            0, 0, 1, 1, 4.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));

                    rangePanel.add(defMinValue, FGridBagLayout.getSharedConstraints(
                            1, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTH,
                            FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 10));

                    rangePanel.add(labelMax, FGridBagLayout.getSharedConstraints(
                            3, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTH,
                            FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 5));

                    rangePanel.add(defMaxValue, FGridBagLayout.getSharedConstraints(
                            4, 0, 1, 1, 4.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 5));
                }

                usedTwoLineForRange = useTwoLine;
            }

            // Added on every call; because Swing first detaches a component from its current
            // parent, this re-places rangePanel at row 1 across 3 columns instead of adding it
            // twice.
            add(rangePanel,FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0,
                            0.0, FGridBagConstraints.Anchor.GB_NORTH,
                            FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 10, 0,
                            5));

            defMinValue.setText(minDefValue);
            defMaxValue.setText(maxDefValue);
        } else {
            defMinValue.setText("");
            defMaxValue.setText("");
            remove(rangePanel);
        }

        // Lays the container out again so that adding, removing or resizing the range panel takes
        // effect.
        validate();
    }

    /**
     * Replaces any previous editor with the new one at cell (0,0). The button panel is placed
     * again at row 3. When the editor does not fill vertically, the button panel takes the
     * vertical weight of 1.0, which soaks up the spare height so the editor stays at the top.
     */
    public void setValueEditor(JComponent component, boolean fillVertically) {
        if (valueEditorComponent != null) {
            remove(valueEditorComponent);
        }

        add(component, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, (fillVertically ? 1.0 : 0.0),
                FGridBagConstraints.Anchor.GB_NORTH,
                (fillVertically ? FGridBagConstraints.Fill.GB_BOTH
                        : FGridBagConstraints.Fill.GB_HORIZONTAL), 5, 5, 0, 5));

        add(buttonPanel, FGridBagLayout.getSharedConstraints(
                0, 3, 3, 1, 1.0, (fillVertically ? 0.0 :  1.0),
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        valueEditorComponent = component;
    }

    /**
     * Maps the ids 2, 14 and 18 to this class's own controls; every other id is looked up by the
     * superclass.
     */
    public JComponent getComponentById(int componentId) {
        switch (componentId) {
        case  2: return this.finalButton;
        case 14: return this.showDomainValuesButton;
        case 18: return this.editTableLink;
        default: return super.getComponentById(componentId);
        }
    }

    /**
     * Focus goes to the value editor when it accepts it; the superclass is asked only when there
     * is no editor or the editor refuses.
     */
    public boolean requestDefaultFocus() {
         return (((valueEditorComponent != null) && (valueEditorComponent.requestDefaultFocus()) )
             || super.requestDefaultFocus());
    }
}
