/*
 * Panel that shows one of two children at a time, a field supplied by a subclass or a combo box of
 * choices, and swaps between them on demand. The editorComponent field points at the child
 * currently shown. isUseChoices compares it with the combo by identity, and setComponent rebuilds
 * the layout only when the target changes. Enabled state and foreground are pushed to both
 * children, so whichever one is shown next already matches.
 */
package com.telteno.policy.editors;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

abstract class EditorComponent extends FPanel {

    /**
     * The child currently shown. It starts as the field, so the panel stays in field mode until
     * setChoices is called.
     */
    protected JComponent editorComponent;

    private final JComponent fieldComponent;
    private final FComboBox choiceComponent;
    private int alignment = SwingConstants.CENTER;

    EditorComponent(boolean inPlace) {
        super(new FGridBagLayout());
        setOpaque(false);
        // createFieldComponent runs inside this constructor, before subclass field initializers,
        // and layoutComponent is also overridable and called here.
        editorComponent = fieldComponent = createFieldComponent(inPlace);
        choiceComponent = createChoiceComponent();
        choiceComponent.setBackground(Color.WHITE);
        layoutComponent();
    }

    /**
     * Mouse listeners are forwarded to the combo as well, so clicks on it reach the same listener;
     * the field does not receive them.
     */
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        choiceComponent.addMouseListener(l);
    }

    protected abstract JComponent createFieldComponent(boolean inPlace);

    private FComboBox createChoiceComponent() {
        FComboBox cbx = new FComboBox();
        cbx.setLightWeightPopupEnabled(true);
        return cbx;
    }

    public void setAlignment(int alignment) {
        // Only CENTER and LEFT are accepted; any other value throws before the stored alignment
        // changes.
        if (alignment != SwingConstants.CENTER && alignment != SwingConstants.LEFT) {
            throw new IllegalArgumentException("Alignment value must SwingConstants.CENTER or SwingConstants.LEFT");
        }

        // The layout is rebuilt only when the alignment actually changes.
        if (this.alignment != alignment) {
            this.alignment = alignment;
            doLayoutComponent();
        }
    }

    public int getAlignment() {
        return alignment;
    }

    final boolean isUseChoices() {
        return editorComponent == choiceComponent;
    }

    final boolean isUseField() {
        return !isUseChoices();
    }

    final boolean isChoiceComponentFocusOwner() {
        return choiceComponent.isFocusOwner();
    }

    Object getSelectedChoice() {
        return (isUseChoices()) ? choiceComponent.getSelectedItem() : null;
    }

    void setChoices(final Object choices[], final Object selectedChoice) {
        setComponent(choiceComponent);
        // The cast assumes setChoiceModel installed a PolicyChoiceModel; any other model fails
        // here with ClassCastException.
        final PolicyChoiceModel model = (PolicyChoiceModel) choiceComponent.getModel();
        model.removeAllObjects();

        // The placeholder is the only item added for an empty array, so the selection step below
        // then picks it at index 0.
        if (choices.length == 0) {
            //  This is necessary in order to make combobox appear
            //  even if there are no items
            model.addObject("  ");
        }

        for (Object choice : choices) {
            if (choice != null) {
                model.addObject(choice); // adding null causes exception in repaint in some Java versions
            }
        }
        if (selectedChoice != null) {
            choiceComponent.setSelectedItem(null);
            choiceComponent.setSelectedItem(selectedChoice);
        }

        // If nothing ended up selected, the last item is chosen; for example, three choices with
        // no match select index 2.
        if (choiceComponent.getSelectedIndex() == -1) {
            choiceComponent.setSelectedIndex(model.getSize() - 1);
        }
    }

    void setField() {
        setComponent(fieldComponent);
    }

    protected final void setComponent(final JComponent component) {
        // Compared by identity; swapping to the child already shown does nothing.
        if (editorComponent != component) {
            editorComponent = component;

            doLayoutComponent();
        }
    }

    public boolean hasFocus() {
        // Focus on the active child counts as focus on the panel.
        return super.hasFocus() || editorComponent.hasFocus();
    }

    public void requestFocus() {
        if (editorComponent != null) {
            editorComponent.requestFocus();
        }
    }

    void setComponentEditable(boolean editable) {
        // Here only the combo is affected; subclasses extend this to their field.
        choiceComponent.setEnabled(editable);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        choiceComponent.setEnabled(enabled);
        // Both children are updated whichever one is shown.
        fieldComponent.setEnabled(enabled);
    }

    void setComponentForeground(final Color color) {
        choiceComponent.setForeground(color);
        fieldComponent.setForeground(color);
    }

    boolean isTextComponentContextMenuEnabled() {
        // No text field here, so no context menu; FieldEditorComponent overrides both methods.
        return false;
    }

    void setTextComponentContextMenuEnabled(boolean enabled) {

    }

    void addChoiceListener(final ActionListener al) {
        choiceComponent.addActionListener(al);
    }

    void setChoiceModel(final PolicyChoiceModel cbm) {
        choiceComponent.setModel(cbm);
    }

    void setChoiceRenderer(final ListCellRenderer lcr) {
        choiceComponent.setRenderer(lcr);
    }

    final void doLayoutComponent() {
        // All children are removed and only the current one is added back. Without validate and
        // repaint, a swap would not show until the next layout pass.
        removeAll();
        layoutComponent();
        validate();
        repaint();
    }

    protected void layoutComponent() {
        // One cell that takes all horizontal weight, fills horizontally and is anchored west.
        add(editorComponent, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }
}
