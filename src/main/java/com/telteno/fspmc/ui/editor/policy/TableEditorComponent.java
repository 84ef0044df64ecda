/*
 * Builds a policy editor panel around a scrolling table: the table sits in grid row 1 and the row
 * buttons in row 2. Below them comes either a lone export button in read-only mode, or separators
 * with table-wide and import/export button panels in rows 3 to 6. init, fillEditorPanel and
 * fillButtonPanel override the parent's build hooks, and the panels they create are kept in fields
 * so that setEditable, setOpaque and setComponentVisible can reach them later. Components are also
 * exposed by numeric id, and makeTableFitEditor sizes the table to its content instead of
 * stretching it.
 */
package com.telteno.fspmc.ui.editor.policy;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FWrappingPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.DefaultPolicyEditorComponent;
import com.telteno.fspm.policy.PolicyTableRow;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ViewportLayout;

public class TableEditorComponent extends DefaultPolicyEditorComponent implements PolicyTableEditorComponent {
    
    /**
     * Typed as FTable so that subclasses can pass another table; the public constructor always
     * supplies an ItemsTable.
     */
    private final FTable tableComponent;
    private final FScrollPane tableScrollPane;
    
    private final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
    private final FButton clearRowButton = new FButton(ResourceUtils.getResourceString("clearRowButtonLabel"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButtonLabel"));
    
    /**
     * Built in fillEditorPanel and null until then; setEditable needs it to have been built.
     */
    private FWrappingPanel rowsControlButtonPanel;
    
    private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearAllRowButtonLabel"));
    private final FButton forceTableButton = new FButton(ResourceUtils.getResourceString("forceAllRowButtonLabel"));

    /**
     * Stays null in read-only mode, because fillButtonPanel creates no table-wide buttons there.
     */
    FWrappingPanel tableControlButtonPanel = null;
    
    private final FButton importButton = new FButton(ResourceUtils.getResourceString("importButton"));
    private final FButton exportButton = new FButton(ResourceUtils.getResourceString("exportButton"));

    private FWrappingPanel importExportButtonPanel = null;
    
    /**
     * Only created in editable mode; setComponentVisible skips it while it is null.
     */
    private FSeparator importExportSeparator = null;
    
    public TableEditorComponent(PropertiesStore propertiesStore) {
        this(new ItemsTable<PolicyTableRow>("policyTable"), propertiesStore);
    }

    /**
     * For a table that is no ItemsTable; getTableComponent does not serve such a component.
     */
    protected TableEditorComponent(FTable tableComponent, PropertiesStore propertiesStore) {
        this.tableComponent = tableComponent;
        tableScrollPane = new FScrollPane(tableComponent);
        // The store is handed to the table itself and is not kept in this class.
        tableComponent.setPropertiesStore(propertiesStore);
    }

    @Override
    public void init(boolean readOnlyMode) {
        super.init(readOnlyMode);
        
        // Columns are no longer rebuilt when the model changes, so the column setup stays as
        // configured. With resizing off, a wide table scrolls horizontally instead of squeezing
        // its columns.
        tableComponent.setAutoCreateColumnsFromModel(false);
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    @Override
    protected void fillEditorPanel() {
        // The row buttons come from the overridable createRowControls, so a subclass can change
        // the set.
        rowsControlButtonPanel = new FWrappingPanel(2, createRowControls());
        
        // A y weight of 1.0 lets the table take all the spare height; makeTableFitEditor re-adds
        // it with 0.0 to stop that.
        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
        add(rowsControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }
    
    /**
     * Always call if overridden
     */
    @Override
    protected void fillButtonPanel(boolean readOnlyMode) {
        // Read-only mode gets only export, in row 3. Editable mode gets a separator in row 3,
        // table controls in row 4, a separator in row 5, and import and export in row 6.
        if (readOnlyMode) {
            importExportButtonPanel = new FWrappingPanel(2, new AbstractButton[] { exportButton });
            
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        } else {
            tableControlButtonPanel = new FWrappingPanel(2, createTableControls());

            add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
            add(tableControlButtonPanel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            importExportButtonPanel = new FWrappingPanel(2, new AbstractButton[] { importButton, exportButton });
            importExportSeparator = new FSeparator();

            add(importExportSeparator, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
            add(importExportButtonPanel, FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }

    /**
     * Hook for subclasses. Arrays.asList returns a fixed-size list, so an override that extends
     * the parent's result must copy it before adding buttons.
     */
    protected Collection<? extends JComponent> createRowControls() {
        return Arrays.asList(addButton, editButton, clearRowButton, forceRowButton);
    }

    protected Collection<? extends JComponent> createTableControls() {
        return Arrays.asList(clearTableButton, forceTableButton);
    }

    /**
     * Adding a component that is already in this container moves it, so the scroll pane keeps grid
     * row 1 but loses its vertical weight. The strut in row 7, below every button panel, takes the
     * spare height instead, so the table keeps its preferred viewport height.
     */
    public void makeTableFitEditor(int rowCount) {
        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
        add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(0, 7, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // Columns now fill the width, and when one column is resized the following columns absorb
        // the change.
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setMinimumVisibleRowCount(rowCount);

        tableScrollPane.getViewport().setLayout(new ViewportLayout() {
            @Override
            public Dimension minimumLayoutSize(Container parent) { // This is needed here to shrink the table when table has no rows (size would be dictated by table's preferred size otherwise)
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
        
        // Only the row buttons are hidden; the table-wide and import/export panels stay.
        // fillEditorPanel must have run first, since that is where this panel is built.
        rowsControlButtonPanel.setVisible(editable);
    }

    @Override
    public void setAllComponentsEnabled(boolean enabled) {
        super.setAllComponentsEnabled(enabled);
        
        // Each of the eight buttons is set here, so a new button needs its own line to follow the
        // enabled state.
        addButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        clearRowButton.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        forceRowButton.setEnabled(enabled);
        forceTableButton.setEnabled(enabled);
        importButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
    }

    @Override
    public JComponent getComponentById(int componentId) {
        // Each listed id maps to one component. Any other id, including the gaps 8 to 10 and 13 to
        // 15, falls through to the parent.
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
    public void setComponentVisible(int componentId, boolean flag) {
        // After the parent changes visibility, the separator stays shown while either import or
        // export is visible. Hiding import while export is shown keeps it, and hiding both hides
        // it. Read-only mode has no separator, so there only the panel is relaid out.
        super.setComponentVisible(componentId, flag);
        
        // 16 and 17 are the import and export buttons
        if ((componentId == 16) ||
                (componentId == 17)) {
            
            if (importExportSeparator != null) {
                importExportSeparator.setVisible(importButton.isVisible() ||
                        exportButton.isVisible());
            }

            if (importExportButtonPanel != null) {
                UiUtils.revalidateAndRepaint(importExportButtonPanel);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Adds the table's preferred viewport height to the parent's preferred height; for
        // example, 200 plus 150 gives 350. The width comes from the parent alone.
        return new Dimension(super.getPreferredSize().width, 
                super.getPreferredSize().height +
                tableComponent.getPreferredScrollableViewportSize().height);
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        
        // The other panels are checked inside this row-panel check, so nothing is touched before
        // fillEditorPanel has built the panels.
        if (rowsControlButtonPanel != null) {
            rowsControlButtonPanel.setOpaque(isOpaque);
            if (tableControlButtonPanel != null) {
                tableControlButtonPanel.setOpaque(isOpaque);
            }
            if (importExportButtonPanel != null) {
                importExportButtonPanel.setOpaque(isOpaque);
            }
        }
    }
    
    @Override
    public boolean requestDefaultFocus() {
        // Focus goes to the table rather than to a button; the call returns false when Swing knows
        // the request will fail.
        return tableComponent.requestFocusInWindow();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemsTable<PolicyTableRow> getTableComponent() {
        // The generic cast is unchecked: at run time only the ItemsTable class is verified, so a
        // table that is not an ItemsTable throws ClassCastException here.
        return (ItemsTable<PolicyTableRow>) tableComponent;
    }

    public FScrollPane getTableScrollPane() {
        return tableScrollPane;
    }
}
