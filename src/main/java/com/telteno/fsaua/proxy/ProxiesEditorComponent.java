/*
 * Lays out the proxy table view. It holds a title label and the scrolled table, with a two-column
 * grid of action buttons beside the table that is filled only when not read-only. A restriction
 * editor can be placed between the title and the table. Callers reach the buttons and table
 * through getComponentById with fixed integer IDs, enable or disable all buttons together, and
 * swap the restriction editor in and out, which revalidates and repaints. The constructor only
 * stores settings; init must be called before any child is added.
 */
package com.telteno.fsaua.proxy;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;

import javax.swing.JComponent;

public class ProxiesEditorComponent extends AbstractPolicyEditorComponent {

    private final String tableTitle;
    private final FTable tableComponent = new FTable();

    /**
     * Field initializers run in declaration order, so tableComponent is already built when the
     * scroll pane wraps it; moving this field above it would wrap null.
     */
    private final FScrollPane tableScrollPane = new FScrollPane(tableComponent);
    private final FPanel buttonPanel = new FPanel(new FGridBagLayout());

    private final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
    private final FButton clearRowButton = new FButton(ResourceUtils.getResourceString("clearRow"));
    private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearTable"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRow"));
    private final FButton forceTableButton = new FButton(ResourceUtils.getResourceString("forceTable"));


    /**
     * Caution! <code>restrictionEditor</code> can be == null even if restriction editor exists
     * because it was not activated yet.
     */
    private JComponent restrictionEditor = null;


    public ProxiesEditorComponent(String tableTitle, PropertiesStore propertiesStore) {
        super(new FGridBagLayout());
        this.tableTitle = tableTitle;
        // The properties store is passed straight to the table; this class keeps no reference of
        // its own.
        tableComponent.setPropertiesStore(propertiesStore);
    }



    /**
     * Returns component with specified ID
     */
    public JComponent getComponentById(int componentID) {
        // IDs 3 to 7, 11 and 12 map to the six buttons and the table. Any other ID, including 8 to
        // 10, returns null, so callers must handle null.
        switch (componentID) {
            case 3:
                return addButton;
            case 4:
                return editButton;
            case 5:
                return clearRowButton;
            case 6:
                return clearTableButton;
            case 7:
                return tableComponent;
            case 11:
                return forceRowButton;
            case 12:
                return forceTableButton;
            default:
                return null;
        }
    }


    public void init(boolean readOnlyMode) {

        // Stops the table from rebuilding its columns from the model, so columns set on the table
        // stay when the model changes.
        tableComponent.setAutoCreateColumnsFromModel(false);

        // In read-only mode the button panel stays empty but is still added below, so it keeps its
        // grid cell.
        if (!readOnlyMode) {
            createButtonPanel();
        }

        // Row 0 holds the title and row 1 is left for the restriction editor. Row 2 holds the
        // table, which takes all extra space, next to the button panel.
        add(new FLabel(tableTitle),
            FGridBagLayout.getSharedConstraints(
                                            0, 0, 2, 1, 1.0, 0,
                                            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        add(tableScrollPane,
            FGridBagLayout.getSharedConstraints(
                                            0, 2, 1, 1, 1.0, 1.0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        add(buttonPanel,
            FGridBagLayout.getSharedConstraints(
                                            1, 2, 1, 1, 0, 1.0,
                                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 8, 0, 0));
    }



    private void createButtonPanel() {

        // Left column: add, edit and clear row. Right column: force row, force table and clear
        // table. Rows after the first get an 8-pixel top inset and the right column an 8-pixel
        // left inset.
        buttonPanel.add(addButton,
            FGridBagLayout.getSharedConstraints(
                                            0, 0, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        buttonPanel.add(editButton,
            FGridBagLayout.getSharedConstraints(
                                            0, 1, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
        buttonPanel.add(clearRowButton,
            FGridBagLayout.getSharedConstraints(
                                            0, 2, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
        buttonPanel.add(forceRowButton,
            FGridBagLayout.getSharedConstraints(
                                            1, 0, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 8, 0, 0));
        buttonPanel.add(forceTableButton,
            FGridBagLayout.getSharedConstraints(
                                            1, 1, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 8, 0, 0));
        buttonPanel.add(clearTableButton,
            FGridBagLayout.getSharedConstraints(
                                            1, 2, 1, 1, 0, 0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 8, 0, 0));
        // This last cell spans both columns and takes all the vertical weight, which keeps the
        // buttons packed at the top.
        buttonPanel.add(UiUtils.createStrut(),
            FGridBagLayout.getSharedConstraints(
                                            0, 3, 2, 1, 0, 1.0,
                                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }



    /**
     * Covers only the six buttons; the table's enabled state is left unchanged.
     */
    public void setAllComponentsEnabled(boolean enabledOrNothing) {
        addButton.setEnabled(enabledOrNothing);
        editButton.setEnabled(enabledOrNothing);
        clearRowButton.setEnabled(enabledOrNothing);
        clearTableButton.setEnabled(enabledOrNothing);
        forceRowButton.setEnabled(enabledOrNothing);
        forceTableButton.setEnabled(enabledOrNothing);
    }


    public void setOpaque(boolean opaqueOrTransparent) {
        super.setOpaque(opaqueOrTransparent);
        // buttonPanel is still null if this runs from the superclass constructor, before field
        // initializers; the check skips it then.
        if (buttonPanel != null) {
            buttonPanel.setOpaque(opaqueOrTransparent);
        }
    }


    public void setRestrictionEditor(JComponent editor) {
        // Passing the instance already shown does nothing. Otherwise the current editor is removed
        // first, so only one editor occupies row 1.
        if (restrictionEditor != editor) {
            removeRestrictionEditor();
            this.restrictionEditor = editor;
            add(editor, FGridBagLayout.getSharedConstraints(
                                            0, 1, 2, 1, 1.0, 0,
                                            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            revalidateAndRepaint();
        }
    }


    public void removeRestrictionEditor() {
        // Does nothing when no editor is held, so an extra call does not trigger another
        // revalidate.
        if (restrictionEditor != null) {
            remove(restrictionEditor);
            this.restrictionEditor = null;
            revalidateAndRepaint();
        }
    }
}
