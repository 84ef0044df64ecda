/*
 * Builds a wizard page where the user picks one of four target patterns with radio buttons and,
 * for the two list-based patterns, edits a table of items to include or exclude. Each radio change
 * runs targetPatternChanged, which files the table's rows under the pattern shown before, refills
 * the table for the new pattern, and hides it when no list applies. includedItems and
 * excludedItems hold the two lists between switches. initFromTaskSettings fills them and the radio
 * choice from task settings, and saveTaskSettings writes them back after filtering. Subclasses
 * supply the columns, new rows, the filter, and the serialize and deserialize steps.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Content of this page creates a panel with radio buttons. Upon every change
 * content of the specific table is changed.
 */
abstract class TargetPage<T> extends ScheduledTaskWizardPage {
    /**
     * Target choices, each tied to the string kept in the target pattern setting; NOTHING and ALL
     * show no table, while ONLY_INCLUDED and ALL_EXCEPT_EXCLUDED show the included or the excluded
     * list.
     */
    static enum TargetPattern {

	NOTHING("0"),
	ALL("1"),
	ONLY_INCLUDED("2"),
	ALL_EXCEPT_EXCLUDED("3");

	private final String choiceValue;

	/**
	 * Linear search over the constants by stored string, so "2" gives ONLY_INCLUDED; a null or
	 * unknown value matches no constant and ends in IllegalArgumentException.
	 */
	static TargetPattern mapChoiceValueToTarget(final String value) {
	    for (final TargetPattern target : values()) {
		if (target.getChoiceValue().equals(value)) {
		    return target;
		}
	    }
	    throw new IllegalArgumentException("No target pattern that " +
		    "corresponds to '" + value + " choice value");
	}

	TargetPattern(final String value) {
	    choiceValue = value;
	}

	String getChoiceValue() {
	    return choiceValue;
	}

    }

    /**
     * Shared immutable empty list used to clear the table when the pattern has no list.
     */
    private final List<T> noTableItems = Collections.emptyList();

    private ItemsTable<T> table;

    private FPanel tablePanel;

    private FTitledBorder tableTitle;

    private final TaskSetting targetPatternSetting;

    private final TaskSetting includedItemsSetting;

    private final TaskSetting excludedItemsSetting;

    private FButton addButton;

    private FButton removeButton;

    private FButton removeAllButton;

    /**
     * Pattern whose items the table currently shows; it is null until the first pattern change, so
     * the first saveTableItems stores nothing.
     */
    private TargetPattern previousPattern = null;

    /**
     * Filled with one radio button per constant by createMainPanel; getTargetPattern and
     * setScanTarget look buttons up here.
     */
    private final Map<TargetPattern, FRadioButton> targetToRadioButton =
	new HashMap<TargetPattern, FRadioButton>();

    /**
     * Both lists survive switches between patterns, so items entered under one list come back when
     * the user returns to it.
     */
    protected List<T> includedItems = new ArrayList<T>();

    protected List<T> excludedItems = new ArrayList<T>();

    protected TargetPage(final Class<? extends TargetPage<T>> pageClazz,
	    final ScheduledTaskWizard taskWizard,
	    final FspmcApi fspmc,
	    final SettingValuesEditor valuesEditor,
	    final TaskSetting targetPatternSetting,
	    final TaskSetting includedItemsSetting,
	    final TaskSetting excludedItemsSetting,
	    final TaskSettings settings) {
	super(pageClazz, taskWizard, fspmc, valuesEditor, settings);
	this.targetPatternSetting = targetPatternSetting;
	this.includedItemsSetting = includedItemsSetting;
	this.excludedItemsSetting = excludedItemsSetting;
	createUi();
	// Selecting NOTHING gives the page a selected pattern, so getTargetPattern does not throw;
	// targetPatternChanged then hides the table and records NOTHING as previousPattern.
	setScanTarget(TargetPattern.NOTHING);
	targetPatternChanged();
    }

    // content
    @Override
    protected FPanel createMainPanel() {
	final FPanel panel = new FPanel(new FGridBagLayout());
	final FButtonGroup targetGroup = new FButtonGroup();
	for (final TargetPattern target : TargetPattern.values()) {
	    final FRadioButton radioButton =
		UiResourceUtils.setTextAndMnemonicFromResources(pageClazz,
			new FRadioButton(), target.name());
	    targetToRadioButton.put(target, radioButton);
	    targetGroup.add(radioButton);
	    // Only the newly selected button reacts; the deselection event of the old button is
	    // ignored, so each switch runs targetPatternChanged once.
	    radioButton.addItemListener(new ItemListener() {

		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) {
			targetPatternChanged();
		    }
		}
	    });
	    panel.add(radioButton, FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		    0.0,
		    0.0,
		    FGridBagConstraints.Anchor.GB_NORTHWEST,
		    FGridBagConstraints.Fill.GB_NONE,
		    0,
		    0,
		    0,
		    0));
	}

	table = new ItemsTable<T>("targetsTable", getItemTableProperties());
	table.setPropertiesStore(fspmc.getSessionManager());
	tablePanel = createTablePanel();
	{
	    final FPanel wrapperPanel = new FPanel(new FGridBagLayout());
	    wrapperPanel.add(tablePanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
		    1.0,
		    1.0,
		    FGridBagConstraints.Anchor.GB_CENTER,
		    FGridBagConstraints.Fill.GB_BOTH,
		    0,
		    0,
		    0,
		    0));
	    panel.add(wrapperPanel, FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		    1.0,
		    1.0,
		    FGridBagConstraints.Anchor.GB_NORTHWEST,
		    FGridBagConstraints.Fill.GB_BOTH,
		    10,
		    0,
		    0,
		    0));
	}

	// Waiting until the selection stops adjusting avoids refreshing the buttons for every
	// intermediate step of a mouse drag.
	final ListSelectionListener selectionButtonsUpdater = new ListSelectionListener() {

	    public void valueChanged(final ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
		    updateTableButtonsState();
		}
	    }
	};
	table.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);
	// Fires when the table starts or stops editing a cell, because its "tableCellEditor" property
	// changes, so button states also follow in-place edits.
	final PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener() {

	    public void propertyChange(final PropertyChangeEvent event) {
		updateTableButtonsState();
	    }
	};
	table.addPropertyChangeListener("tableCellEditor",
		inPlaceEditingButtonsUpdater);

	return panel;
    }

    private FPanel createTablePanel() {
	final FPanel panel = new FPanel(new FGridBagLayout());
	tableTitle = new FTitledBorder("", FTitledBorder.Renderers.STYLISH_RENDERER);
	panel.setBorder(tableTitle);

	{
	    final FScrollPane scrollPanel = new FScrollPane(table);
	    // The scroll area asks for room for nine rows, e.g. 9 × 16 = 144 pixels at a 16-pixel row
	    // height.
	    scrollPanel.setPreferredSize(new Dimension(0, 9 * table.getRowHeight()));
	    scrollPanel.setMinimumSize(new Dimension(0, 9 * table.getRowHeight()));
	    panel.add(scrollPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
		    1.0,
		    1.0,
		    FGridBagConstraints.Anchor.GB_CENTER,
		    FGridBagConstraints.Fill.GB_BOTH,
		    0,
		    0,
		    0,
		    0));
	}
	panel.add(createTableButtonsPanel(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
		0.0,
		1.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_VERTICAL,
		0,
		10,
		0,
		0));

	// Works on a copy of the rows: it appends createNewItem, refills the table, selects the new
	// last row in column 0, and opens that cell for editing.
	addButton.addActionListener(new ActionListener() {

	    public void actionPerformed(final ActionEvent e) {
		final List<T> items = getTableItems();
		items.add(createNewItem());
		table.fill(items);
		final int size = table.getRowCount();
		table.setRowSelectionInterval(size - 1, size - 1);
		table.setColumnSelectionInterval(0, 0);
		updateTableButtonsState();
		table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
	    }
	});

	removeButton.addActionListener(new ActionListener() {

	    public void actionPerformed(final ActionEvent e) {
		// Remembered before the rows are replaced, so the selection can be restored near the same
		// place.
		final int selectedIndex = table.getSelectedRow();
		final List<T> items = getTableItems();
		// removeAll drops every element of the copy that equals a selected item.
		items.removeAll(table.getSelectedItems());
		table.fill(items);
		final int size = table.getRowCount();
		// Keeps the selection at the old index, or moves it to the new last row when the old index
		// is past the end; e.g. removing row 4 of 5 leaves 4 rows and selects row 3. No selection
		// is set when the table ends up empty.
		if (size > 0) {
		    if (selectedIndex < size) {
			table.setRowSelectionInterval(selectedIndex, selectedIndex);
		    }
		    else {
			table.setRowSelectionInterval(size - 1, size - 1);
		    }
		}
		updateTableButtonsState();
	    }
	});

	removeAllButton.addActionListener(new ActionListener() {

	    public void actionPerformed(final ActionEvent e) {
		// Clears only the table; includedItems and excludedItems change when saveTableItems next
		// runs.
		table.fill(new ArrayList<T>());
		updateTableButtonsState();
	    }
	});

	return panel;
    }

    private FPanel createTableButtonsPanel() {
	final FPanel panel = new FPanel(new FGridBagLayout());
	addButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "addButton");
	removeButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "removeButton");
	removeAllButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "removeAllButton");

	panel.add(addButton, FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		0.0,
		0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		0,
		0,
		0,
		0));
	panel.add(removeButton, FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		0.0,
		0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		5,
		0,
		0,
		0));
	panel.add(removeAllButton, FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		0.0,
		0.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_NONE,
		5,
		0,
		0,
		0));
	panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(0, -1, 1, 1,
		0.0,
		1.0,
		FGridBagConstraints.Anchor.GB_CENTER,
		FGridBagConstraints.Fill.GB_VERTICAL,
		0,
		0,
		0,
		0));
	return panel;
    }

    // dynamic content
    @Override
    public void willBecomeCurrentPage() {
	updateTableButtonsState();
    }

    /**
     * Add stays enabled; Remove needs at least one selected row, and Remove all needs at least one
     * row.
     */
    public void updateTableButtonsState() {
	removeButton.setEnabled(table.getSelectedRowCount() > 0);
	removeAllButton.setEnabled(table.getRowCount() > 0);
    }

    protected void setScanTarget(final TargetPattern target) {
	// Selection goes through the radio button, whose item listener from createMainPanel runs
	// targetPatternChanged when the button becomes selected.
	targetToRadioButton.get(target).setSelected(true);
    }

    /**
     * Order matters: the rows must be saved under previousPattern before the table is refilled and
     * previousPattern moves on, otherwise the shown items would be lost or filed under the new
     * pattern. E.g. going from ONLY_INCLUDED to ALL_EXCEPT_EXCLUDED stores the rows in
     * includedItems, then shows excludedItems.
     */
    private void targetPatternChanged() {
	saveTableItems();
	loadTableItems();
	previousPattern = getTargetPattern();
	updateTableButtonsState();
    }

    /**
     * Only the two list patterns store anything; after NOTHING or ALL, or while previousPattern is
     * null, the lists stay as they are.
     */
    private void saveTableItems() {
	if (previousPattern == TargetPattern.ONLY_INCLUDED) {
	    // Kept as unmodifiable copies, so later table edits do not change the stored list.
	    includedItems = FCollections.unmodifiableListCopy(getTableItems());
	}
	else if (previousPattern == TargetPattern.ALL_EXCEPT_EXCLUDED) {
	    excludedItems = FCollections.unmodifiableListCopy(getTableItems());
	}
    }

    /**
     * The table gets a copy of the stored list, and the border title, read from the page's
     * resources, names the list being edited.
     */
    private void loadTableItems() {
	final TargetPattern newPattern = getTargetPattern();
	if (newPattern == TargetPattern.ONLY_INCLUDED) {
	    table.fill(FCollections.unmodifiableListCopy(includedItems));
	    tableTitle.setTitle(ResourceUtils.getResourceString(pageClazz, "includedItems"));
	    tablePanel.setVisible(true);
	}
	else if (newPattern == TargetPattern.ALL_EXCEPT_EXCLUDED) {
	    table.fill(FCollections.unmodifiableListCopy(excludedItems));
	    tableTitle.setTitle(ResourceUtils.getResourceString(pageClazz, "excludedItems"));
	    tablePanel.setVisible(true);
	}
	else {
	    table.fill(noTableItems);
	    tablePanel.setVisible(false);
	}
    }

    private List<T> getTableItems() {
	// Returns a modifiable copy of the model's rows, so callers can add or remove items without
	// touching the table until they call fill.
	return FCollections.modifiableListCopy(table.getModel().getItems());
    }

    /**
     * Expects one selected radio button; with none selected it throws IllegalStateException.
     */
    protected TargetPattern getTargetPattern() {
	for (final Map.Entry<TargetPattern, FRadioButton> entry :
		targetToRadioButton.entrySet()) {
	    if (entry.getValue().isSelected()) {
		return entry.getKey();
	    }
	}
	throw new IllegalStateException();
    }

    // navigation & help
    public boolean isHelp() {
	return true;
    }

    @Override
    public boolean next() {
	// Validation runs only while a list is shown, so NOTHING and ALL pass straight on.
	if (isTableActive()) {
	    final String errorMessage = validateTableItems(getTableItems());
	    if (errorMessage != null) {
		// validateTableItems returns a resource key, which is turned into the message text here;
		// returning false keeps the wizard on this page.
		getGuiManager().showErrorMessage(ResourceUtils.getResourceString(pageClazz, errorMessage));
		return false;
	    }
	}
	// On success the table is refilled with the subclass's filtered rows, so rows dropped by
	// filterItems also vanish from view.
	table.fill(filterItems(getTableItems()));
	return true;
    }

    private boolean isTableActive() {
	final TargetPattern targetPattern = getTargetPattern();
	return targetPattern == TargetPattern.ONLY_INCLUDED
		|| targetPattern == TargetPattern.ALL_EXCEPT_EXCLUDED;
    }

    // content
    protected abstract List<? extends ItemProperty<T>> getItemTableProperties();

    protected abstract T createNewItem();

    @Override
    protected void initFromTaskSettings() {
	// setScanTarget may run targetPatternChanged through the listener; previousPattern is then set
	// to the stored pattern.
	setScanTarget(TargetPattern.mapChoiceValueToTarget(getSetting(targetPatternSetting)));
	previousPattern = getTargetPattern();
	// The lists are read after the pattern is set, so anything the listener saved from the table
	// is replaced by the stored values before loadTableItems shows them.
	includedItems = deserializeItems(getSetting(includedItemsSetting));
	excludedItems = deserializeItems(getSetting(excludedItemsSetting));
	loadTableItems();
	updateTableButtonsState();
    }

    @Override
    protected void saveTaskSettings() {
	setSetting(targetPatternSetting, getTargetPattern().getChoiceValue());
	// Moves the table's current rows into the list for the shown pattern first, so edits not yet
	// filed by a pattern switch are saved too.
	saveTableItems();
	// Both lists are written whatever the pattern, each filtered before serialization.
	setSetting(includedItemsSetting, serializeItems(filterItems(includedItems)));
	setSetting(excludedItemsSetting, serializeItems(filterItems(excludedItems)));
    }

    /**
     * Returns the resource key "noItemsSpecified" when nothing survives filterItems, or null when
     * the list is acceptable.
     */
    private String validateTableItems(final List<T> items) {
	final List<T> filteredItems = filterItems(items);
	if (filteredItems.isEmpty()) {
	    return "noItemsSpecified";
	}
	return null;
    }

    protected abstract List<T> deserializeItems(String itemsStr);

    protected abstract String serializeItems(List<T> items);

    /**
     * Subclasses decide which rows count; the result drives validation, the table after next, and
     * what is saved.
     */
    protected abstract List<T> filterItems(List<T> items);

}
