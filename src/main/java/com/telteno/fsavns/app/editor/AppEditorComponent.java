/*
 * Builds a Swing editor with two stacked tables: a rule table with a column of edit, remove and
 * force buttons beside it, and an unknown-application table with create-rule and refresh buttons
 * below it. The constructor configures both tables and the selection listener; init must then run
 * to place everything, and in read-only sessions only the refresh button is placed. Callers reach
 * the buttons and rule table by numeric id through getComponentById, load unknown applications
 * through fillUnknownAppsTable, and save or restore column layout and sorting in a PropertiesStore
 * under the names in AppConstants.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class AppEditorComponent extends AbstractPolicyEditorComponent
{
	//**************************************************************************
	// Public statics: 
	//**************************************************************************

    public static final int REFRESH_BUTTON_ID = 20;
	public static final int CREATE_RULE_BUTTON_ID = 21;

	//**************************************************************************
	// Fields:
	//**************************************************************************
	
    private final FTable ruleTable;
    private final FScrollPane ruleTableScrollPane;

    /**
     * Typed table whose rows are ShownApplication items, each column backed by an ItemProperty
     * whose id is used when restoring its state.
     */
    private final ItemsTable<ShownApplication> unknownAppTable;
    private final FScrollPane unknownAppTableScrollPane;

    /**
     * Each label comes from a resource key looked up once, when the component is built.
     */
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("editButton")); //$NON-NLS-1$
	private final FButton removeButton = new FButton(ResourceUtils.getResourceString("removeButton")); //$NON-NLS-1$
	private final FButton removeAllButton = new FButton(ResourceUtils.getResourceString("removeAllButton")); //$NON-NLS-1$
	private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButton")); //$NON-NLS-1$
	private final FButton forceAllButton = new FButton(ResourceUtils.getResourceString("forceAllButton")); //$NON-NLS-1$

    private final FButton refreshButton = new FButton(ResourceUtils.getResourceString("refreshButton")); //$NON-NLS-1$
    private final FButton createRuleButton = new FButton(ResourceUtils.getResourceString("createRuleButton")); //$NON-NLS-1$

	/**
	 * Button columns filled by createButtonPanels and placed by createMainPanel; setOpaque passes
	 * its flag on to both.
	 */
	private final FPanel knownButtonPanel = new FPanel(new FGridBagLayout());
    private final FPanel unknownButtonPanel = new FPanel(new FGridBagLayout());
    
    /**
     * Supplies the session manager, which serves both as the tables' properties store and as the
     * source of read-only mode.
     */
    private final FsaPrivateApi fsa;

	//**************************************************************************
	// Construction:
	//**************************************************************************
	
	AppEditorComponent(final FsaPrivateApi fsa)
	{
		super(new FGridBagLayout());

        this.fsa = fsa;

        ruleTable = new FTable();
        ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ruleTable.setSortingEnabled(true);
        ruleTable.getTableHeader().setReorderingAllowed(true);
        // With automatic column creation off, a change to the model does not rebuild the columns,
        // so the column layout set up by restoreUiState is kept.
        ruleTable.setAutoCreateColumnsFromModel(false);
        // Columns keep their own widths and the scroll pane scrolls horizontally instead of
        // squeezing them to fit.
        ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ruleTable.setPropertiesStore(fsa.getSessionManager());
        ruleTableScrollPane = new FScrollPane(ruleTable);
    
        // Starts disabled because nothing is selected yet; the selection listener and
        // setAllComponentsEnabled are what turn it on.
        createRuleButton.setEnabled(false);

        unknownAppTable = new ItemsTable<ShownApplication>("unknownApplicationsTable", new UnknownApplicationTableModel());
        unknownAppTable.setPropertiesStore(fsa.getSessionManager());
        unknownAppTable.setSortingEnabled(true);
        unknownAppTable.setComparator(new UnknownApplicationComparator(unknownAppTable));
        unknownAppTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        unknownAppTable.getTableHeader().setReorderingAllowed(true);

        unknownAppTableScrollPane = new FScrollPane(unknownAppTable);

        // Used as both preferred and minimum size of both scroll panes, so each table asks for at
        // least 200 by 200 pixels before the grid bag shares out extra space.
        Dimension dim = new Dimension(200,200);
        ruleTableScrollPane.setPreferredSize(dim);
        ruleTableScrollPane.setMinimumSize(dim);

        unknownAppTableScrollPane.setPreferredSize(dim);
        unknownAppTableScrollPane.setMinimumSize(dim);

        addListeners();
	}

    private void addListeners() {

        unknownAppTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Follows the selection while the other buttons are enabled (refreshButton is set
                // only by setAllComponentsEnabled).
                createRuleButton.setEnabled(refreshButton.isEnabled() && !unknownAppTable.getSelectedItems().isEmpty());
            }
        });
    }

	//**************************************************************************
	// Overriden methods:
	//**************************************************************************
	
	@Override
	public JComponent getComponentById(final int componentID)
	{
		// Maps each known id to its button or to the rule table; any other id, including 0 or a
		// negative, yields null, so callers must check the result.
		switch (componentID)
		{
            case 4:
                return editButton;
            case 5:
                return removeButton;
            case 6:
                return removeAllButton;
            case 7:
                return ruleTable;
            case 11:
                return forceRowButton;
            case 12:
                return forceAllButton;
            case REFRESH_BUTTON_ID:
                return refreshButton;
            case CREATE_RULE_BUTTON_ID:
                return createRuleButton;
        }
		return null;
	}
	
    /**
     * Each table is saved under its own key from AppConstants, so the two states never overwrite
     * each other.
     */
    void saveUiState(final PropertiesStore store)
    {
        ruleTable.saveUiState(store, AppConstants.RULE_TABLE_PROPERTY_NAME);
        unknownAppTable.saveUiState(store, AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME);
    }
    
	/**
	 * Each helper writes default column ids and sort directions as temp properties and only then
	 * restores its table.
	 */
	void restoreUiState(final PropertiesStore store)
	{
        restoreRuleTableState(store);
        restoreUnknownAppTableState(store);
    }

    private void restoreRuleTableState(final PropertiesStore store) {

        // The cast requires the rule table's model to be a PolicyTableModel; any other model
        // throws ClassCastException here.
        PolicyTableModel policyTableModel = (PolicyTableModel) ruleTable.getModel();

        int propCount = policyTableModel.getColumnCount();

        StringBuilder propIDs = new StringBuilder();
        StringBuilder defSortingDirections = new StringBuilder();
        // Builds two comma-separated lists with one entry per column: the model's leaf index for
        // that column and a default sort direction of true. With three columns whose leaf indices
        // are 0, 2 and 5 the lists become "0,2,5" and "true,true,true"; the comma goes before
        // every entry but the first, so there is no trailing comma.
        for (int i =0; i< propCount; i++) {
            String propID = Integer.toString(policyTableModel.getLeafIndexForColumn(i)) ;
            if (i != 0) {
                propIDs.append(',');        
                defSortingDirections.append(',');        
            }
            propIDs.append(propID);
            defSortingDirections.append("true");    
        }
    
        // Written under the same prefix that restoreUiState is given, immediately before that
        // call, so the restore sees ids for the current column set.
        store.setTempProperty(AppConstants.RULE_TABLE_PROPERTY_NAME + ".columnIDs", propIDs.toString());
        store.setTempProperty(AppConstants.RULE_TABLE_PROPERTY_NAME + ".sorting.direction.default", defSortingDirections.toString());

        ruleTable.restoreUiState(store, AppConstants.RULE_TABLE_PROPERTY_NAME);
    }

    private void restoreUnknownAppTableState(final PropertiesStore store) {
    
        // Same scheme as restoreRuleTableState, except each id is the ItemProperty's own id string
        // rather than a column leaf index.
        List<ItemProperty<ShownApplication>> itemProperties =  unknownAppTable.getModel().getProperties();

        int propCount = itemProperties.size();

        // Capacities are only size estimates, since StringBuilder grows past them; an empty
        // property list leaves both strings empty.
        StringBuilder propIds = new StringBuilder((propCount + 2)*8);
        StringBuilder defSortingDirections = new StringBuilder(propCount*6);

        boolean firstProperty = true;
        for(ItemProperty<ShownApplication> itemProperty : itemProperties) {
            String propId =  itemProperty.getId();
            if (!firstProperty) {
                propIds.append(',');        
                defSortingDirections.append(',');        
            }

            propIds.append(propId);
            defSortingDirections.append("true");
            firstProperty = false;
        }

        store.setTempProperty(AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME + ".columnIDs", propIds.toString());
        store.setTempProperty(AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME + ".sorting.direction.default", defSortingDirections.toString());

        unknownAppTable.restoreUiState(store, AppConstants.UNKNOWN_APP_TABLE_PROPERTY_NAME);
    }

	@Override 
	public void init(boolean isReadOnlyMode)
	{
		// Read-only mode for the buttons is taken from the session manager inside
		// createButtonPanels; the panels must exist before createMainPanel places them.
		initTable();
		createButtonPanels();
		createMainPanel();
	}

	private void initTable() {
        ruleTable.setAutoCreateColumnsFromModel(false);
        ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        unknownAppTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * The one method in this class that loads rows into the unknown-application table.
     */
    void fillUnknownAppsTable(List<ShownApplication> apps) {
        unknownAppTable.fill(apps);
    }

	private void createButtonPanels() {

        // In read-only sessions the five rule buttons and createRuleButton are never placed,
        // leaving refreshButton alone in the unknown panel.
        if (!fsa.getSessionManager().isReadOnlyMode()) {

            // Rule buttons stack in column 0, rows 0 to 4, unstretched, in the order edit, remove,
            // remove all, force row, force all.
            knownButtonPanel.add(editButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 0, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 5, 2, 5));


            knownButtonPanel.add(removeButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 1, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        2, 5, 2, 5));

            knownButtonPanel.add(removeAllButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 2, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        2, 5, 2, 5));

            knownButtonPanel.add(forceRowButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 3, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        2, 5, 2, 5));

            knownButtonPanel.add(forceAllButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 4, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        2, 5, 2, 5));

            unknownButtonPanel.add(createRuleButton,
                    FGridBagLayout.getSharedConstraints(
                        0, 0, 1, 1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        5, 5, 5, 5));
        } 

        // Refresh stays in column 1 in every mode, so in read-only mode column 0 of this panel is
        // simply empty.
        unknownButtonPanel.add(refreshButton,
                FGridBagLayout.getSharedConstraints(
                    1, 0, 1, 1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 5, 5, 5));
    }
	
	/**
	 * Lays the component out as a two-column grid of six rows: headings and the separator span
	 * both columns, both tables sit in column 0 with weights that let them grow, and the rule
	 * buttons sit in column 1 beside the rule table.
	 */
	private void createMainPanel()
	{

        FLabel knownLabel = UiUtils.createHeading2Label(ResourceUtils.getResourceString("knownApplicationRulesLabel"));
        FLabel unknownLabel = UiUtils.createHeading2Label(ResourceUtils.getResourceString("unknownApplicationRulesLabel"));

        add(knownLabel,
                FGridBagLayout.getSharedConstraints(
                    0, 0, 2, 1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 0, 0, 5));


        // Both tables have weights of 1 in each direction, so extra height is split between them
        // and extra width goes to column 0.
        add(ruleTableScrollPane,
                FGridBagLayout.getSharedConstraints(
                    0, 1, 1, 1,
                    1,
                    1D,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_BOTH,
                    5, 10, 5, 5));

        add(knownButtonPanel,
                FGridBagLayout.getSharedConstraints(
                    1, 1, 1, 1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    0, 10, 0, 0));


        // Spans both columns and fills horizontally, separating the rule section from the
        // unknown-application section.
        add(new GroupSeparator(),
                FGridBagLayout.getSharedConstraints(
                    0, 2, 2, 1,
                    1D,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    5, 10, 5, 5));

        add(unknownLabel,
                FGridBagLayout.getSharedConstraints(
                    0, 3, 2, 1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5, 0, 0, 5));

        add(unknownAppTableScrollPane,
                FGridBagLayout.getSharedConstraints(
                    0, 4, 1, 1,
                    1D,
                    1D,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_BOTH,
                    5, 10, 5, 5));


        // Placed under the unknown table in column 0, unlike the rule buttons which sit beside
        // their table.
        add(unknownButtonPanel,
			FGridBagLayout.getSharedConstraints(
                0, 5, 1, 1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE,
                0, 10, 5, 0));
	}
	

	/**
	 * Every button follows enabled; createRuleButton is also enabled only while the
	 * unknown-app table has a selection, as in the listener in addListeners.
	 */
	@Override
	public void setAllComponentsEnabled(final boolean enabled)
	{
		editButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		removeAllButton.setEnabled(enabled);
		forceRowButton.setEnabled(enabled);
		forceAllButton.setEnabled(enabled);

        // refreshButton's enabled state is what the selection listener reads to decide whether
        // createRuleButton may turn on.
        refreshButton.setEnabled(enabled);
        createRuleButton.setEnabled(enabled && unknownAppTable.getSelectedRowCount() > 0);
    }
	
	@Override
	public void setOpaque(boolean isOpaque)
	{
		super.setOpaque(isOpaque);
		// Called by the superclass constructor before the fields are initialized
		if (knownButtonPanel != null)
		{
			knownButtonPanel.setOpaque(isOpaque);
			unknownButtonPanel.setOpaque(isOpaque);
		}
	}

    /**
     * Returns the table field itself, so changes made by callers act on the table shown here.
     */
    ItemsTable<ShownApplication> getUnknownAppTable() {
        return unknownAppTable;
    }
	
	FTable getRuleTable() {
		return ruleTable;
	}
}
