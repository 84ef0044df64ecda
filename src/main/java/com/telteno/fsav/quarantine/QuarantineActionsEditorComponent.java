/*
 * Builds the quarantine policy editor panel as a two-column grid. The upper part is a table of
 * quarantined objects with a release and a delete button beside it. The lower part is an actions
 * table with four further buttons (clear, clear-all, force-row and force-all). Both button panels
 * are only built when init is called with read-only mode off. The owning editor reaches the
 * buttons and the actions table through getComponentById and integer ids, and reaches the upper
 * table through getQuarantineContentTable. init must run before either table is used: until then
 * both table fields are null, while the buttons already exist from their field initializers.
 */
package com.telteno.fsav.quarantine;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fspms.api.quarantine.QuarantinedObject;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Quarantine Actions Table Editor Component.
 */
public final class QuarantineActionsEditorComponent extends AbstractPolicyEditorComponent {
    /**
     * Release Quarantine Entries button Id.
     */
    public static final int RELEASE_QUARANTINE_ENTRIES_BUTTON_ID = 21;

    /**
     * Delete Quarantine Entries button Id.
     */
    public static final int DELETE_QUARANTINE_ENTRIES_BUTTON_ID = 22;

    //components
    private ItemsTable<QuarantinedObject> quarantineContentTable;
    /**
     * Created in createMainPanel, so it is null before init and getComponentById(7) returns null
     * until then.
     */
    private FTable actionsTable;
    /**
     * Labelled with Action.toString, the localized action name, which is the same text the actions
     * table's action column shows for stored rows. Being created at construction, the buttons can
     * be looked up by id even before init.
     */
    private final FButton releaseButton = new FButton(QuarantineActionsTableEditor.Action.RELEASE.toString());
    private final FButton deleteButton = new FButton(QuarantineActionsTableEditor.Action.DELETE.toString());
    /**
     * The four labels come from resource strings; these buttons answer to ids 5, 6, 11 and 12 and
     * are only placed in the layout when not read-only.
     */
    private final FButton clearButton = new FButton(ResourceUtils.getResourceString("clearButton"));
    private final FButton clearAllButton = new FButton(ResourceUtils.getResourceString("clearAllButton"));
    private final FButton forceRowButton = new FButton(ResourceUtils.getResourceString("forceRowButton"));
    private final FButton forceAllButton = new FButton(ResourceUtils.getResourceString("forceAllButton"));
    /**
     * Both button panels stay null in read-only mode and before init, which is why setOpaque
     * checks them.
     */
    private FPanel quarantineButtonsPanel;
    private FPanel actionsButtonsPanel;

    /**
     * Kept until init because it is handed to the actions table, which only exists once
     * createMainPanel runs.
     */
    private final PropertiesStore propertiesStore;

    /**
     * Constructs <code>QuarantineActionsEditorComponent</code> object.
     *
     * @param propertiesStore properties store
     */
    public QuarantineActionsEditorComponent(final PropertiesStore propertiesStore) {
        // Every child is added with grid bag constraints: column 0 holds headings, tables and
        // separator, and column 1 holds the button panels next to their tables.
        super(new FGridBagLayout());
        this.propertiesStore = propertiesStore;
    }

    @Override
    public JComponent getComponentById(int componentId) {
        JComponent result = null;

        switch (componentId) {
            case RELEASE_QUARANTINE_ENTRIES_BUTTON_ID: {
                result = releaseButton;
                break;
            }
            case DELETE_QUARANTINE_ENTRIES_BUTTON_ID: {
                result = deleteButton;
                break;
            }
            case 5: {
                result = clearButton;
                break;
            }
            case 6: {
                result = clearAllButton;
                break;
            }
            case 11: {
                result = forceRowButton;
                break;
            }
            case 12: {
                result = forceAllButton;
                break;
            }
            case 7: {
                result = actionsTable;
                break;
            }
            default: {
                // null
            }
        }

        return result;
    }

    /**
     * Initialize the component.
     *
     * @param isReadOnlyMode flag showing whether readonly mode is on
     */
    public void init(boolean isReadOnlyMode) {
        // The read-only flag is only known here, so the layout is built here rather than in the
        // constructor; a second call would add another full set of children and replace both table
        // fields.
        createMainPanel(isReadOnlyMode);
    }

    /**
     * Lays out five grid rows in column 0 (heading, quarantine table, separator, heading, actions
     * table), with a button panel beside each table in column 1 when editing is allowed.
     */
    private void createMainPanel(boolean readOnlyMode) {
        quarantineContentTable = createQuarantineContentTable();
        // Auto-resize off keeps column widths fixed and lets the scroll pane scroll sideways.
        // Multiple-interval selection lets one release or delete click act on several entries,
        // since the editor loops over all selected items.
        quarantineContentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        quarantineContentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        quarantineContentTable.setSortingEnabled(true);

        // Spans both grid columns so the heading sits above the table and its buttons.
        add(UiUtils.createHeading2Label(ResourceUtils.getResourceString("quarantineContentTable")),
            FGridBagLayout
                .getSharedConstraints(
                    0,
                    1,
                    2,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5,
                    0,
                    0,
                    5));

        // Only the two table scroll panes get weighty 1.0, so they share any extra height while
        // headings, separator and button panels keep their preferred height.
        add(new FScrollPane(quarantineContentTable), FGridBagLayout
            .getSharedConstraints(
                0,
                2,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5,
                10,
                5,
                5));

        // In read-only mode no button panel is added and quarantineButtonsPanel stays null.
        if (!readOnlyMode) {
            quarantineButtonsPanel = createFilesTableButtonsPanel();
            add(quarantineButtonsPanel, FGridBagLayout
                .getSharedConstraints(
                    1,
                    2,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5,
                    5,
                    5,
                    0));
        }

        // Spans both columns with weightx 1.0 and horizontal fill, so the line stretches across
        // the full width between the two tables.
        add(new GroupSeparator(), FGridBagLayout
            .getSharedConstraints(
                0,
                3,
                2,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5,
                10,
                5,
                5));

        add(UiUtils.createHeading2Label(ResourceUtils.getResourceString("actionsTable")),
            FGridBagLayout
                .getSharedConstraints(
                    0,
                    4,
                    2,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5,
                    0,
                    0,
                    5));

        // Built here rather than as a field so it can receive the properties store and the
        // renderer before it is added.
        actionsTable = new FTable();
        actionsTable.setPropertiesStore(propertiesStore);
        actionsTable.setMinimumVisibleRowCount(7);
        actionsTable.setTableObjectRenderingCustomizer(new DefaultObjectRenderingCustomizer() {
            /**
             * {@inheritDoc}
             */
            @Override
            public String getObjectVisualRepresentation(JTable table, Object value, final int row, final int column) {
                // The action column stores the action as a numeric string such as "1", and it is
                // shown as the localized action name; for example "2" renders as DELETE's name.
                // The view column is converted to a model index first so the check still holds
                // after the user moves columns. A value that matches no action number makes
                // getByValue throw.
                if (table.convertColumnIndexToModel(column)
                    == QuarantineActionsTableEditor.QuarantineActionsTableModel.ACTION_COLUMN) {
                    return QuarantineActionsTableEditor.Action.getByValue((String)value).toString();
                }
                // Every other column keeps the default rendering.
                return super.getObjectVisualRepresentation(table, value, row, column);
            }
        });

        add(new FScrollPane(actionsTable), FGridBagLayout
            .getSharedConstraints(
                0,
                5,
                1,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                5,
                10,
                5,
                5));

        // Same rule as the upper panel: actionsButtonsPanel stays null in read-only mode.
        if (!readOnlyMode) {
            actionsButtonsPanel = createActionsTableButtonsPanel();
            add(actionsButtonsPanel, FGridBagLayout
                .getSharedConstraints(
                    1,
                    5,
                    1,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    5,
                    5,
                    5,
                    0));
        }
    }

    /**
     * Builds four columns, each an AbstractItemProperty with a localized header and an id string,
     * showing malware type, infection name, file path and reporting host count. Each getValue
     * pulls one cell from a QuarantinedObject, so filling the table only needs the list of
     * objects.
     */
    private ItemsTable<QuarantinedObject> createQuarantineContentTable() {
        return new ItemsTable<QuarantinedObject>("quarantineContentTable", Arrays.asList(
                new AbstractItemProperty<QuarantinedObject>(
                    ResourceUtils.getResourceString("quarantineContentTable.malwareType"),
                    "malwareType") {
                    public Object getValue(final QuarantinedObject item) {
                        return item.getMalwareType();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                    ResourceUtils.getResourceString("quarantineContentTable.infectionName"),
                    "infectionName") {
                    public Object getValue(final QuarantinedObject item) {
                        return item.getInfectionName();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                    ResourceUtils.getResourceString("quarantineContentTable.filePath"),
                    "filePath") {
                    public Object getValue(final QuarantinedObject item) {
                        return item.getFilePath();
                    }
                },
                new AbstractItemProperty<QuarantinedObject>(
                    ResourceUtils.getResourceString("quarantineContentTable.hostsCount"),
                    "hostsCount") {
                    public Object getValue(final QuarantinedObject item) {
                        return IntegerUtils.asInteger(item.getReportingHostsCount());
                    }
                }));
    }

    /**
     * Stacks the release and delete buttons in one column; they are the same instances
     * getComponentById returns, so listeners and enabling applied by id act on what is shown.
     */
    private FPanel createFilesTableButtonsPanel() {
        FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.add(releaseButton, FGridBagLayout
            .getSharedConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                5,
                2,
                5));

        buttonsPanel.add(deleteButton, FGridBagLayout
            .getSharedConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE,
                2,
                5,
                2,
                5));

        return buttonsPanel;
    }

    /**
     * Stacks the four actions-table buttons like the release and delete panel, but with fill BOTH
     * so all four stretch to the width of the widest label.
     */
    private FPanel createActionsTableButtonsPanel() {
        FPanel buttonsPanel = new FPanel(new FGridBagLayout());
        buttonsPanel.add(clearButton, FGridBagLayout
            .getSharedConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                0,
                5,
                2,
                5));

        buttonsPanel.add(clearAllButton, FGridBagLayout
            .getSharedConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                2,
                5,
                2,
                5));

        buttonsPanel.add(forceRowButton, FGridBagLayout
            .getSharedConstraints(
                0,
                2,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                2,
                5,
                2,
                5));

        buttonsPanel.add(forceAllButton, FGridBagLayout
            .getSharedConstraints(
                0,
                3,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                2,
                5,
                2,
                5));

        return buttonsPanel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // Passes the flag on to the button panels, which are separate containers; the null checks
        // cover calls before init and read-only mode, where the panels are never built.
        if (quarantineButtonsPanel != null) {
            quarantineButtonsPanel.setOpaque(isOpaque);
        }
        if (actionsButtonsPanel != null) {
            actionsButtonsPanel.setOpaque(isOpaque);
        }
    }

    /**
     * Package-private so the editor in this package can attach its selection listener and refill
     * the table; returns null before init.
     */
    ItemsTable<QuarantinedObject> getQuarantineContentTable() {
        return quarantineContentTable;
    }
}
