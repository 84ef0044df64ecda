package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FWrappingPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ViewportLayout;

/**
 * Panel of the FTable-based policy table editor (TableEditor): the table in a scroll pane at grid
 * row 1, the per-row buttons at row 2 and, unless read-only, the whole-table buttons and the
 * import/export buttons below separators (rows 3 to 6). In read-only mode only the export button
 * is shown. Ids: 3 add, 4 edit, 5 clear rows, 6 clear table, 7 the table, 11 force rows, 12 force
 * table, 16 import, 17 export; 0 and 10 come from the superclass.
 */
public class TableEditorComponent extends DefaultPolicyEditorComponent {

    private final FTable tableComponent = new FTable(null, null, null, "policyTable");
    private final FScrollPane tableScrollPane = new FScrollPane(tableComponent);

    private final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
    private final FButton clearRowButton = new FButton(ResourceUtils.getResourceString("clearRowButtonLabel"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButtonLabel"));

    private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearAllRowButtonLabel"));
    private final FButton forceTableButton = new FButton(ResourceUtils.getResourceString("forceAllRowButtonLabel"));

    private final FButton importButton = new FButton(ResourceUtils.getResourceString("importButton"));
    private final FButton exportButton = new FButton(ResourceUtils.getResourceString("exportButton"));

    private FWrappingPanel rowsControlButtonPanel = null;
    private FWrappingPanel importExportButtonPanel = null;
    private FSeparator importExportSeparator = null;

    public TableEditorComponent(PropertiesStore propertiesStore) {
        tableComponent.setPropertiesStore(propertiesStore);
    }

    @Override
    public void init(boolean readOnlyMode) {
        super.init(readOnlyMode);

        // The editor builds the columns itself (TableEditor.setupColumnModel) and keeps their
        // widths, so the table neither creates columns from the model nor resizes them.
        tableComponent.setAutoCreateColumnsFromModel(false);
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    @Override
    protected void fillEditorPanel() {
        // The row controls are asked for here, after construction, so subclasses can return their
        // own (initialised) buttons.
        rowsControlButtonPanel = new FWrappingPanel(2, createRowControls());

        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
        add(rowsControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    @Override
    protected void fillButtonPanel(boolean readOnlyMode) {
        if (readOnlyMode) {
            importExportButtonPanel = new FWrappingPanel(2, new AbstractButton[] { exportButton });
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        } else {
            FWrappingPanel tableControlButtonPanel = new FWrappingPanel(2,
                    new AbstractButton[] { clearTableButton, forceTableButton });
            add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
            add(tableControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            importExportButtonPanel = new FWrappingPanel(2, new AbstractButton[] { importButton, exportButton });
            importExportSeparator = new FSeparator();
            add(importExportSeparator, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }

    /**
     * The components shown under the table, in display order. Subclasses may add their own.
     */
    protected Collection<? extends JComponent> createRowControls() {
        return Arrays.asList(addButton, editButton, clearRowButton, forceRowButton);
    }

    /**
     * Keeps the table at the height of rowCount rows instead of letting it fill the editor: the
     * scroll pane loses its vertical weight and a strut in row 7 takes the spare height.
     */
    public void makeTableFitEditor(int rowCount) {
        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
        add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(0, 7, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setMinimumVisibleRowCount(rowCount);

        tableScrollPane.getViewport().setLayout(new ViewportLayout() {
            @Override
            public Dimension minimumLayoutSize(Container parent) {
                // Lets the viewport shrink to the table's own viewport size when it has few rows.
                return tableComponent.getPreferredScrollableViewportSize();
            }
        });
    }

    @Override
    public void setMinimumVisibleRowCount(int rowCount) {
        tableComponent.setMinimumVisibleRowCount(rowCount);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        rowsControlButtonPanel.setVisible(editable);
    }

    @Override
    public void setAllComponentsEnabled(boolean enabled) {
        super.setAllComponentsEnabled(enabled);

        addButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        clearRowButton.setEnabled(enabled);
        forceRowButton.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        forceTableButton.setEnabled(enabled);
        importButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
    }

    @Override
    public JComponent getComponentById(int componentId) {
        switch (componentId) {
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
            case 16:
                return importButton;
            case 17:
                return exportButton;
            default:
                return super.getComponentById(componentId);
        }
    }

    @Override
    public void setComponentVisible(int componentId, boolean visible) {
        super.setComponentVisible(componentId, visible);

        // The separator above import/export shows while either button does (it does not exist in
        // read-only mode).
        if (componentId == 16 || componentId == 17) {
            if (importExportSeparator != null) {
                importExportSeparator.setVisible(importButton.isVisible() || exportButton.isVisible());
            }
            if (importExportButtonPanel != null) {
                UiUtils.revalidateAndRepaint(importExportButtonPanel);
            }
        }
    }

    @Override
    public boolean requestDefaultFocus() {
        return tableComponent.requestFocusInWindow();
    }
}
