/*
 * Shows the hosts held by the new-hosts manager in a sortable table, and lets the user import
 * selected hosts into a chosen parent domain, delete them, or reload the list. init must run
 * first: it builds the model, table and comparator, lays out the widgets, and registers
 * domain-manager listeners that repaint or reload the table on the event thread. show picks the
 * import target from the GUI's selected domain and loads the hosts. dispose clears them,
 * unregisters every listener it added and saves column and sort state to the session manager. The
 * manager's host list is shared state: the comparator sorts it in place, and table row numbers are
 * used directly as positions in it.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.CommonTableOperations;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainTreeListener;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.domain.newhosts.HostImportObserver;
import com.telteno.fsa.domain.newhosts.NewHostLoadingObserver;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

/**
 * One page of the new-hosts dialog; all of its fields except the final widgets are assigned in
 * init or in methods init calls, so no other method may run before init.
 */
final class NewHostsPage implements NewHostsDialogPage {
    /**
     * Every host, domain, GUI and session access goes through this API handle.
     */
    private FspmcApi fspmc;

    private final FButton importButton = new FButton(ResourceUtils.getResourceString("import"));
    private final FButton deleteButton = new FButton(ResourceUtils.getResourceString("delete"));
    private final FButton selectAllButton = new FButton(ResourceUtils.getResourceString("selectAll"));
    private final FButton browseTargetDomainButton = new BrowseButton();
    private final FButton refreshButton = new FButton(ResourceUtils.getResourceString("refresh"));

    private final FTextField targetDomainField = new FTextField();
    /**
     * Starts at zero selected of zero total; updateStatisticsLabel replaces the text on each
     * selection or model change.
     */
    private final FLabel statisticLabel = new FLabel(ResourceUtils.getResourceString("stats", new Object[]{IntegerUtils.asInteger(0), IntegerUtils.asInteger(0)}));

    private NewHostsTableModel newHostsModel;
    private FTable newHostsTable;
    private Dialog dialog;

    /**
     * Every core domain property; each one not listed as ignored in the session becomes a fixed
     * table column.
     */
    private Collection<DomainProperty> domainProperties;
    private NewHostsComparator newHostsComparator;
    /**
     * Created on the first browse and then reused, with init re-run before each show.
     */
    private SelectDomainDialog selectDomainDialog = null;

    private FPanel mainPanel;
    /**
     * Ids of extra host properties reported by the last load, kept sorted; they become the
     * trailing table columns after the time column.
     */
    private final List<String> customPropertyIds = new ArrayList<String>();

    /**
     * Import target; null means no target is chosen yet, and importHosts then asks the user for
     * one.
     */
    private Domain parent = null;
    private final NewHostLoadingObserverImpl loadingHandler = new NewHostLoadingObserverImpl();
    private final HostImportObserverImpl hostImportObserver = new HostImportObserverImpl();
    /**
     * Both domain-manager listeners are kept so dispose can remove the exact instances that init
     * registered.
     */
    private HostConnectionStatusListener hostConnectionStatusListener = null;
    private DomainTreeListener domainTreeListener = null;
    /**
     * These three listeners are shared by the buttons and the context-menu items, and are kept as
     * fields so both sets of bindings can be removed in dispose.
     */
    private ActionListener refreshActionListener;
    private ActionListener deleteActionListener;
    private ActionListener importButtonActionListener;
    private NewHostsTableOperations tableOperations;

    /**
     * Order matters: the model must exist before the table and comparator wrap it, and createUi
     * needs both the table and fspmc.
     */
    public void init(final FspmcApi fspmc, final Dialog dialog) {
        this.fspmc = fspmc;
        this.dialog = dialog;
        domainProperties = Arrays.asList((DomainProperty[]) CoreDomainProperty.values());
        newHostsModel = new NewHostsTableModel();
        newHostsTable = new FTable(newHostsModel);
        newHostsComparator = new NewHostsComparator(newHostsModel);

        createUi();

        // Connection-status changes only affect how host names render, so they repaint the
        // displayName column through invokeInEdt instead of reloading.
        fspmc.getDomainManager().addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener () {
            public void hostConnectionStatusChanged(HostConnectionStatusEvent event) {
                EventQueueUtilities.invokeInEdt(new Runnable () {
                    public void run() {
                        updateDisplayNameColumn();
                    }
                });
            }
        });

        // A change in the domain tree may add or remove hosts, so it triggers a full refresh,
        // again routed through invokeInEdt.
        fspmc.getDomainManager().addDomainTreeListener(domainTreeListener = new DomainTreeListener() {
            public void domainTreeChanged() {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * Finds the view index of the column whose identifier is displayName, converts it to the model
     * index, and fires a change for every row of just that column so only those cells repaint. It
     * relies on such a column being present in the column model.
     */
    private void updateDisplayNameColumn() {
        final TableColumnModel columnModel = newHostsTable.getColumnModel();
        int columnIndex = columnModel.getColumnIndex("displayName");
        columnIndex = newHostsTable.convertColumnIndexToModel(columnIndex);

        final TableModelEvent tableModelEvent =
            new TableModelEvent(newHostsModel, 0, newHostsModel.getRowCount() - 1, columnIndex);

        newHostsModel.fireTableChanged(tableModelEvent);
    }

    /**
     * Maps the selected view rows to host ids through the model; refresh uses these ids to restore
     * the selection after the rows are rebuilt.
     */
    private Set<Long> getSelectedHostIds() {
        final int[] selectedIndexes = newHostsTable.getSelectedRows();
        return newHostsModel.getHostIds(selectedIndexes);
    }

    /**
     * Reselects the rows of the given hosts, merging runs of indexes that rise by one into single
     * intervals. For example, indexes 2, 3, 4, 7 and 9 add the intervals 2–4, 7–7 and 9–9. An
     * empty id set leaves the selection cleared.
     */
    private void setSelectedHosts(final Set<Long> selectedIds) {
        newHostsTable.clearSelection();

        final int[] indexesToSelect = newHostsModel.getHostIndexes(selectedIds);

        if (indexesToSelect.length > 0) {
            int startOfInterval = indexesToSelect[0];
            int endOfInterval = indexesToSelect[0];

            for (int i = 1; i < indexesToSelect.length; ++i) {
                // A gap ends the current run; the run is added and a new run starts at this index.
                if (endOfInterval + 1 != indexesToSelect[i]) {
                    newHostsTable.getSelectionModel().addSelectionInterval(startOfInterval, endOfInterval);
                    startOfInterval = indexesToSelect[i];
                }
                endOfInterval = indexesToSelect[i];
            }

            // The last run is never closed inside the loop, so it is added here.
            newHostsTable.getSelectionModel().addSelectionInterval(startOfInterval, endOfInterval);
        }
    }

    public String getTitleResourceKey() {
        return "title";
    }

    /**
     * If a host is selected, the import target is its parent; otherwise the selected domain itself
     * is used, and that may be null, in which case the field is cleared.
     */
    public void show() {
        final Domain currentDomain = fspmc.getGuiManager().getSelectedDomain();

        if (currentDomain instanceof Host) {
            parent = currentDomain.getParent();
        } else {
            parent = currentDomain;
        }

        targetDomainField.setText(parent != null ? parent.toString() : null);
        loadNewHosts();
        newHostsTable.requestFocus();
    }

    /**
     * The set is passed in empty, and whatever ids the manager adds during loading become the
     * custom columns. That is why the load comes before restoreTableState, which builds the
     * columns, and before resortNewHosts, which orders the freshly loaded list.
     */
    private void loadNewHosts() {
        final Set<String> customPropertyIdSet = new HashSet<String>();
        fspmc.getNewHostsManager().loadNewHosts(customPropertyIdSet, loadingHandler);
        customPropertyIds.clear();
        customPropertyIds.addAll(customPropertyIdSet);
        Collections.sort(customPropertyIds);

        restoreTableState();
        resortNewHosts();
        unhighlightButton();
    }

    /**
     * Always returns true. The unregistration calls mirror the registrations in init and
     * createEventBindings, so after dispose the page no longer reacts to domain events.
     */
    public boolean dispose() {
        parent = null;
        fspmc.getNewHostsManager().clearNewHosts();
        fspmc.getDomainManager().removeHostConnectionStatusListener(hostConnectionStatusListener);
        fspmc.getDomainManager().removeDomainTreeListener(domainTreeListener);

        removeEventBindings();
        tableOperations.removeEventBindings();

        saveTableState();
        return true;
    }

    private void removeEventBindings() {
        importButton.removeActionListener(importButtonActionListener);
        deleteButton.removeActionListener(deleteActionListener);
        refreshButton.removeActionListener(refreshActionListener);
    }

    /**
     * The context-menu items in NewHostsTableOperations attach the listener fields, so
     * createEventBindings must assign those fields before the operations object is built here.
     */
    private void createUi() {
        initTable();
        createMainPanel();
        createEventBindings();

        tableOperations = new NewHostsTableOperations();
        newHostsTable.setTableOperations(tableOperations);
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Row 0 holds the help text, row 1 the table, row 2 the statistics and the table buttons, and
     * row 4 the import target. Only the scroll pane uses Fill.GB_BOTH, so it is the part that
     * stretches with the dialog.
     */
    private void createMainPanel() {
        final FScrollPane scrollPane = new FScrollPane(newHostsTable);
        // Gives the scroll pane a small starting size; the grid bag layout can grow it from there.
        scrollPane.setPreferredSize(new Dimension(250, 70));

        mainPanel = new FPanel();
        mainPanel.setLayout(new FGridBagLayout());

        final Container targetDomainPanel = createTargetDomainPanel();
        final Container tableButtonPanel = createTableButtonPanel();
        final HelpText helpLabel = new HelpText(ResourceUtils.getResourceString("help"));

        mainPanel.add(helpLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));

        mainPanel.add(scrollPane,
            FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 16, 13, 0, 13));

        mainPanel.add(statisticLabel,
            FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 13, 0, 0));

        mainPanel.add(tableButtonPanel,
            FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 2.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 13));

        mainPanel.add(targetDomainPanel,
            FGridBagLayout.getSharedConstraints(0, 4, 3, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 13, 21, 13));
    }

    /**
     * The label's mnemonic moves focus to the browse button rather than the field, because the
     * field is read-only; the target can only change through the domain dialog.
     */
    private Container createTargetDomainPanel() {
        final Container targetDomainPanel = new FPanel(new FGridBagLayout());

        final FLabel targetDomainLabel = new FLabel(ResourceUtils.getResourceString("importTo"));
        targetDomainLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("importToMnemonic"));
        targetDomainLabel.setLabelFor(browseTargetDomainButton);
        targetDomainField.setEditable(false);

        targetDomainPanel.add(targetDomainLabel,
            FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        targetDomainPanel.add(targetDomainField,
            FGridBagLayout.getSharedConstraints( 1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0, 100, 0));

        targetDomainPanel.add(browseTargetDomainButton,
            FGridBagLayout.getSharedConstraints( 2, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        targetDomainPanel.add(importButton,
            FGridBagLayout.getSharedConstraints( 3, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        importButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("importMnemonic"));

        return targetDomainPanel;
    }

    /**
     * Holds Refresh, Delete and Select All in one row; only Refresh and Delete get icons.
     */
    private Container createTableButtonPanel() {
        final Container tableButtonPanel = new FPanel(new FGridBagLayout());

        tableButtonPanel.add(refreshButton,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0 ));

        tableButtonPanel.add(deleteButton,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        tableButtonPanel.add(selectAllButton,
            FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        refreshButton.setMnemonic( UiResourceUtils.getMnemonicFromResources("refreshMnemonic") );
        deleteButton.setMnemonic( UiResourceUtils.getMnemonicFromResources("deleteMnemonic") );
        selectAllButton.setMnemonic( UiResourceUtils.getMnemonicFromResources("selectAllMnemonic") );

        refreshButton.setIcon(Style.getCommonButtonIcon("reload"));
        deleteButton.setIcon(Style.getCommonButtonIcon("delete"));

        return tableButtonPanel;
    }

    /**
     * Selection changes update the label and buttons at once. Model changes defer the same updates
     * with invokeLater, so they read the row count and selection after the table has handled the
     * model event.
     */
    private void createEventBindings() {
        newHostsTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                // The Delete key runs the same confirm-and-remove path as the Delete button.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    delete();
                }
            }
        });

        newHostsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                updateStatisticsLabel();
                updateButtons();
            }
        });

        // The table does not reorder rows itself here; a header sort change reorders the manager's
        // list through resortNewHosts.
        newHostsTable.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged( final SortingChangeEvent e) {
                resortNewHosts();
            }
        });

        newHostsModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateStatisticsLabel();
                        updateButtons();
                    }
                });
            }
        });

        refreshActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                refresh();
            }
        };
        refreshButton.addActionListener(refreshActionListener);

        deleteActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                delete();
            }
        };
        deleteButton.addActionListener(deleteActionListener);

        // Kept local because the Select All binding is never removed, unlike the other three
        // listeners.
        final ActionListener selectAllActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                newHostsTable.selectAll();
            }
        };
        selectAllButton.addActionListener(selectAllActionListener);

        importButtonActionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                importHosts();
            }
        };
        importButton.addActionListener(importButtonActionListener);

        browseTargetDomainButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                browseTargetDomain();
            }
        });
    }

    /**
     * Copies the table's current sort columns and directions into the comparator, sorts the shared
     * host list in place, then tells the table that all data changed. As a side effect, each sort
     * moves the selection back to the first row.
     */
    void resortNewHosts() {
        newHostsComparator.sortingOrder = newHostsTable.getSortingOrder();
        newHostsComparator.sortingDirections = newHostsTable.getSortingDirections();

        Collections.sort(fspmc.getNewHostsManager().getNewHosts(), newHostsComparator);
        newHostsModel.fireTableDataChanged();
        setSelectedIndex(0);
    }

    /**
     * The selected ids are captured before the list is cleared, because the row indexes stop being
     * meaningful once the hosts are reloaded. The nested invokeLater makes the selection restore
     * run after the reload and its resort, which would otherwise leave only row 0 selected.
     */
    void refresh() {
        final Set<Long> selectedIds = getSelectedHostIds();
        fspmc.getNewHostsManager().getNewHosts().clear();

        EventQueue.invokeLater(new Runnable () {
            public void run() {
                saveTableState();
                loadNewHosts();

                EventQueue.invokeLater(new Runnable () {
                    public void run() {
                        setSelectedHosts(selectedIds);
                    }
                });
           }
        });
    }

    private void unhighlightButton() {
        fspmc.getGuiManager().highlightImportNewHostsButton(false);
    }

    /**
     * Builds the column ids in a fixed order: core properties that are not ignored, in enum order
     * and sorted ascending by default; then time, sorted descending by default; then the sorted
     * custom ids, ascending. For example, 5 core properties with 1 ignored and 2 custom ids give 7
     * column ids, while columnIndexToDomainProperty holds only 5 entries, the last one null for
     * time.
     */
    void restoreTableState() {
        final Set<String> ignoredDomainProps = loadIgnoredDomainProps();
        final int propCount = domainProperties.size();
        final List<String> columnIds = new ArrayList<String>(propCount + 2);
        final List<SortOrder> defSortingDirections = new ArrayList<SortOrder>(propCount + 2);
        final List<DomainProperty> columnIndexToDomainProperty = new ArrayList<DomainProperty>(propCount + 2);

        for (DomainProperty property : domainProperties) {
            final String propertyId = property.getId();

            if (!ignoredDomainProps.contains(propertyId)) {
                columnIds.add(propertyId);
                defSortingDirections.add(SortOrder.ASCENDING);
                columnIndexToDomainProperty.add(property);
            }
        }

        // Identifier of the column that holds the time each host last reported; it has no
        // DomainProperty, hence the null entry.
        final String lastReportedOid = "time";
        columnIds.add(lastReportedOid);
        defSortingDirections.add(SortOrder.DESCENDING);
        columnIndexToDomainProperty.add(null);

        final int customPropertyCount = customPropertyIds.size();

        for (int i = 0; i < customPropertyCount; ++i) {
            final String customPropertyId = customPropertyIds.get(i);
            columnIds.add(customPropertyId);
            defSortingDirections.add(SortOrder.ASCENDING);
        }

        newHostsModel.init(columnIndexToDomainProperty, fspmc.getNewHostsManager().getNewHosts(), customPropertyIds);

        // Default directions are registered before restoreUiState, so columns with no saved state
        // fall back to them. The key matches the one used by saveTableState.
        FTable.putDynamicDefaultSortingDirections(
                fspmc.getSessionManager(), "fsa.ui.domain.autoreg", defSortingDirections);

        newHostsTable.restoreUiState(fspmc.getSessionManager(), "fsa.ui.domain.autoreg", columnIds);
        // Keeps the comparator in step with the sort state restored from the session, so the next
        // resort uses it.
        newHostsComparator.sortingOrder = newHostsTable.getSortingOrder();
        newHostsComparator.sortingDirections = newHostsTable.getSortingDirections();
    }

    /**
     * The session property lists property ids separated by commas and/or spaces. For example, "a,
     * b,c" yields {a, b, c}. The property must be set, because StringTokenizer fails on a null
     * string.
     */
    private Set<String> loadIgnoredDomainProps() {
        final String ignoredDomainPropsStr =
            fspmc.getSessionManager().getProperty("fsa.ui.domain.autoreg.ignored");

        final StringTokenizer tokenizer = new StringTokenizer(ignoredDomainPropsStr, ", ");
        final Set<String> ignoredDomainProps = new HashSet<String>(4);

        while (tokenizer.hasMoreTokens()) {
            final String propName = tokenizer.nextToken();
            ignoredDomainProps.add(propName);
        }

        return ignoredDomainProps;
    }

    /**
     * Persists the column layout and sort state under the same key that restoreTableState reads.
     */
    void saveTableState() {
        newHostsTable.saveUiState(fspmc.getSessionManager(), "fsa.ui.domain.autoreg");
    }

    /**
     * Clamps the index into the row range and selects that single row. With 3 rows, an index of 5
     * becomes 2 and -1 becomes 0. When there are no rows the clamp gives -1, so the size check
     * leaves nothing selected.
     */
    private void setSelectedIndex(int newSelectionIndex) {
        final int size = newHostsModel.getRowCount();

        if (newSelectionIndex < 0) {
            newSelectionIndex = 0;
        } else if (newSelectionIndex >= size) {
            newSelectionIndex = size - 1;
        }

        newHostsTable.clearSelection();

        if (size > 0) {
            newHostsTable.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
        }
    }

    /**
     * Delete and import need at least one selected row; Select All only needs the list to be
     * non-empty.
     */
    void updateButtons() {
        final int[] selectedIndices = newHostsTable.getSelectedRows();
        final boolean selectionExists = selectedIndices != null && selectedIndices.length >= 1;
        deleteButton.setEnabled(selectionExists);
        importButton.setEnabled(selectionExists);
        selectAllButton.setEnabled(fspmc.getNewHostsManager().getNewHosts().size() > 0);
    }

    /**
     * The resource pattern receives the selected count first and the total second, matching the
     * zero-filled initial text.
     */
    private void updateStatisticsLabel() {
        final Integer totalHostCount = IntegerUtils.asInteger(fspmc.getNewHostsManager().getNewHosts().size());
        final Integer selectedHostCount = IntegerUtils.asInteger(newHostsTable.getSelectedRowCount());
        statisticLabel.setText(ResourceUtils.getResourceString("stats", new Object[]{selectedHostCount, totalHostCount}));
    }

    /**
     * With no target chosen, the user is warned and shown the domain dialog. If they still pick
     * nothing, the import is abandoned. The lead row is recorded before importing so endImport can
     * select a row near it afterwards.
     */
    private void importHosts() {
        final GUIManagerPrv guiManager = fspmc.getGuiManager();

        if (parent == null) {
            guiManager.showWarningMessage(ResourceUtils.getResourceString("specifyParent"));
            browseTargetDomain();

            if (parent == null) {
                return;
            }
        }

        hostImportObserver.setLeadSelection(newHostsTable.getSelectionModel().getLeadSelectionIndex());

        fspmc.getNewHostsManager().importHosts(
            hostImportObserver, newHostsTable.getSelectedRows(), parent);
    }

    /**
     * Asks for confirmation showing the number of selected rows, then removes those hosts through
     * the domain manager. The selected view rows are used directly as indexes into the manager's
     * list, which holds only because resortNewHosts sorts that list to match the table order.
     */
    void delete() {
        final GUIManagerPrv guiManager = fspmc.getGuiManager();
        final int[] selectedRows = newHostsTable.getSelectedRows();
        final int selectedRowsLength = selectedRows.length;

        if (guiManager.userConfirmed(ResourceUtils.getResourceString("deleteHosts?",
                new Object[]{IntegerUtils.asInteger(selectedRowsLength)}))) {
            final List<Domain> domains = new ArrayList<Domain>(selectedRowsLength);

            for (int row : selectedRows) {
                final Host host = fspmc.getNewHostsManager().getNewHosts().get(row);
                domains.add(host);
            }

            fspmc.getDomainManager().removeDomains(domains);
        }
    }

    /**
     * The dialog opens on the root domain with the current target passed in. The choice is read as
     * soon as show returns and cast to CompositeDomain. A null choice keeps the previous target
     * and text.
     */
    void browseTargetDomain() {
        if (selectDomainDialog == null) {
            selectDomainDialog = new SelectDomainDialog(dialog,
                    fspmc.getSessionManager(),
                    fspmc.getDomainManager(),
                    (TreeObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class),
                    fspmc.getGuiManager().getDomainTreeModel());
        }

        selectDomainDialog.init(fspmc.getDomainManager().getRootDomain(), parent, false);
        selectDomainDialog.show();

        final CompositeDomain newParent = (CompositeDomain) selectDomainDialog.getSelectedDomain();

        if (newParent != null) {
            parent = newParent;
            targetDomainField.setText(newParent.toString());
        }
    }

    /**
     * Columns are not created from the model; restoreUiState builds them from the ids in
     * restoreTableState. Automatic resizing is off, so wide tables scroll horizontally. Row height
     * is sized to fit the tallest host icon.
     */
    private void initTable() {
        newHostsTable.setPropertiesStore(fspmc.getSessionManager());
        newHostsTable.setAutoCreateColumnsFromModel(false);
        newHostsTable.setModel(newHostsModel);
        newHostsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        newHostsTable.getTableHeader().setReorderingAllowed(true);
        newHostsTable.setSortingEnabled(true);
        newHostsTable.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());
        newHostsTable.setTableObjectRenderingCustomizer((TableObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class));
    }

    /**
     * Reports a failed load to the user with the exception in the message; the page keeps whatever
     * rows were loaded.
     */
    private final class NewHostLoadingObserverImpl implements NewHostLoadingObserver {
        public void error(final Exception ex) {
            fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("cannotLoadNewHosts", new Object[]{ex}));
        }
    }

    /**
     * Receives import progress from the new-hosts manager and remembers the lead row captured by
     * importHosts.
     */
    private final class HostImportObserverImpl implements HostImportObserver {
        private int leadSelection;

        public void startImport() { }

        public void importError(final Throwable e) {
            fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("cannotAddHosts", new Object[]{e}));
        }

        /**
         * If every selected host was added, the lead row is reselected, clamped by
         * setSelectedIndex, and a success message is shown. Otherwise a warning is shown: 3 added
         * out of 5 gives the "not all" message with 3 and 5, while 0 added gives the "none"
         * message.
         */
        public void endImport(final int addedHostsCount, final int selectedRowsLength) {
            if (addedHostsCount == selectedRowsLength) {
                setSelectedIndex(leadSelection);

                fspmc.getGuiManager().showInfoMessage(
                    ResourceUtils.getResourceString("hostsImportedSuccessfully",
                        new Object[]{IntegerUtils.asInteger(addedHostsCount)}));
            } else {
                final String message = addedHostsCount > 0 ?
                    ResourceUtils.getResourceString("notAllHaveBeenImported",
                        new Object[]{IntegerUtils.asInteger(addedHostsCount),
                        IntegerUtils.asInteger(selectedRowsLength)}) :
                    ResourceUtils.getResourceString("noHostsHaveBeenImported");

                fspmc.getGuiManager().showWarningMessage(message);
            }
        }

        public void setLeadSelection(final int leadSelectionIndex) {
            leadSelection = leadSelectionIndex;
        }
    }

    /**
     * Adds Import, Refresh and Delete to the table's context menu. The items reuse the page's
     * listeners, so menu and buttons act the same way, and their enabled state follows the
     * buttons.
     */
    private class NewHostsTableOperations extends CommonTableOperations {
        private final FMenuItem refreshMenuItem = new FMenuItem(ResourceUtils.getResourceString(NewHostsPage.class, "refresh"));
        private final FMenuItem importMenuItem = new FMenuItem(ResourceUtils.getResourceString(NewHostsPage.class, "import"));
        /**
         * Unlike the other two items, the Delete label is passed through the "..." resource
         * pattern before use.
         */
        private final FMenuItem deleteMenuItem = new FMenuItem( ResourceUtils.getResourceString("...", new Object[]{ResourceUtils.getResourceString(NewHostsPage.class, "delete")}));

        protected void initContextMenu() {
            super.initContextMenu();

            refreshMenuItem.setIcon(Style.getCommonMenuIcon("reload"));
            // F5 and Delete are shown as accelerators. The Delete key is also handled by the
            // table's key listener in createEventBindings.
            refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
            refreshMenuItem.addActionListener(refreshActionListener);

            deleteMenuItem.setIcon(Style.getCommonMenuIcon("delete"));
            deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            deleteMenuItem.addActionListener(deleteActionListener);

            importMenuItem.addActionListener(importButtonActionListener);

            contextMenu.addSeparator();
            contextMenu.add(importMenuItem);
            contextMenu.addSeparator();
            contextMenu.add(refreshMenuItem);
            contextMenu.addSeparator();
            contextMenu.add(deleteMenuItem);
        }

        /**
         * Copies each button's enabled state, which updateButtons keeps current, so the menu never
         * offers an action the buttons refuse.
         */
        protected void updateContextMenu() {
            super.updateContextMenu();

            refreshMenuItem.setEnabled(refreshButton.isEnabled());
            importMenuItem.setEnabled(importButton.isEnabled());
            deleteMenuItem.setEnabled(deleteButton.isEnabled());
        }

        /**
         * Removes the three listeners attached in initContextMenu; dispose calls this alongside
         * the page's own removeEventBindings.
         */
        void removeEventBindings() {
            importMenuItem.removeActionListener(importButtonActionListener);
            deleteMenuItem.removeActionListener(deleteActionListener);
            refreshMenuItem.removeActionListener(refreshActionListener);
        }
    }
}
