/*
 * Swing editor for one MIB policy table of the domain in the current editing session. init builds
 * the view component and wires its buttons, the Insert key, selection, focus and the
 * final-restriction editor. start then loads the PolicyTable from the session, builds a column
 * model from the visible MIB columns, restores the persisted selection and sets which buttons are
 * enabled. User actions (add, edit, clear, force, import) become Policies calls keyed by domain id
 * and table OID. Row and column selection are kept in the PropertiesStore as JSON under a prefix
 * built from the table OID, and the saveSelection flag stops selection events fired during start
 * from overwriting them.
 */
package com.telteno.fspmc.ui.editor.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.csv.AbstractCsvExportController;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemRenderingCustomizer;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TableExporter;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.editors.CsvPolicyTableImporter;
import com.telteno.fsa.policy.editors.ImportErrorHandler;
import com.telteno.fsa.policy.editors.PolicyTableExporter;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.RowAlreadyExistsException;
import com.telteno.policy.editors.restrictions.TableFinalRestriction;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.IOUtils;

public class TableEditor extends AbstractEditor {

    /**
     * Gson target type for the stored row selection: one list of index-column values per selected
     * row.
     */
    private static final Type LIST_OF_LIST_OF_STRINGS_TYPE = new TypeToken<List<List<String>>>() {
    }.getType();

    /**
     * Gson target type for the stored column selection: a list of model column indices.
     */
    private static final Type LIST_OF_INTEGERS_TYPE = new TypeToken<List<Integer>>() {
    }.getType();

    private Policies policies;

    private PropertiesStore propertiesStore;

    /**
     * Fetched anew in each start from the session's effective policies; its rows fill the table,
     * drive export and decide the clear-all button state.
     */
    protected PolicyTable policyTable;

    /**
     * Created by the overridable createComponent in init, so subclasses can supply another view;
     * every button is addressed on it by numeric id.
     */
    private PolicyTableEditorComponent component;

    /**
     * Created in setupFinalRestriction during initComponent, so it exists before start sets its
     * final and inherited states.
     */
    private TableFinalRestriction tableRestrictionEditor;

    /**
     * Taken from the component during initComponent; the addRow, edit, clear and force actions all
     * read their selection from it.
     */
    private ItemsTable<PolicyTableRow> tableComponent;

    /**
     * Rebuilt in every start by initTableModel, so the columns follow the current MIB node and
     * version.
     */
    private ItemPropertiesTableModel<PolicyTableRow> tableModel;

    /**
     * Cleared while start refills the model and restores the selection, so the selection events
     * fired then are not written back to the store; start sets it again at its end.
     */
    private boolean saveSelection = true;

    /**
     * Setters / getters
     */
    public Policies getPolicies() {
        return policies;
    }

    @Inject
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    public PropertiesStore getPropertiesStore() {
        return propertiesStore;
    }

    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
    }

    /**
     * Runs after injection, so the injected Policies and PropertiesStore are in place before any
     * listener wired here can use them.
     */
    @PostConstruct
    public void init() {
        component = createComponent();
        initComponent();
    }

    protected void initComponent() {
        component.init(fspmc.getSessionManager().isReadOnlyMode());

        tableComponent = component.getTableComponent();
        // The editing listeners are registered only when isReadOnly() returns true, which is when
        // the session manager is not in read-only mode; otherwise only export, focus and help
        // wiring exist.
        if (isReadOnly()) {
            // buttons
            component.addActionListener(3, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addRowActionPerformed();
                }
            });
            component.addActionListener(4, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });
            component.addActionListener(5, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearRowsActionPerformed();
                }
            });
            component.addActionListener(6, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearTableActionPerformed();
                }
            });
            component.addActionListener(11, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    forceRowsActionPerformed();
                }
            });
            component.addActionListener(12, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    forceTableActionPerformed();
                }
            });
            component.addActionListener(16, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    importActionPerformed();
                }
            });
            // ins key hook
            tableComponent.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.VK_INSERT) {
                        addRowActionPerformed();
                        event.consume();
                    }
                }
            });
            // table selection
            tableComponent.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    updateEditRemoveState();
                    fireHelpTextChanged();
                    saveSelection();
                }
            });
            // Column selection affects only the column help text and the stored column selection,
            // not the button states.
            tableComponent.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    fireHelpTextChanged();
                    saveSelection();
                }
            });
        }

        // export button
        component.addActionListener(17, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                exportActionPerformed();
            }
        });

        // set own table editors and renderers
        tableComponent.setDefaultEditor(Object.class, new PolicyTableCellEditor(this));
        tableComponent.setDefaultRenderer(Object.class, new PolicyTableCellRenderer(this));

        // Must run here, before start, because start sets states on the restriction editor this
        // creates.
        setupFinalRestriction();


        // Help text follows focus: in the table it can show the selected column's help, elsewhere
        // the table's help.
        tableComponent.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // change the help text unless the focus change is temporary
                if (!e.isTemporary()) {
                    fireHelpTextChanged();
                }
            }

            public void focusLost(FocusEvent e) {
                // change the help text unless the focus change is temporary
                // or the focus moved to the edit button
                if (!e.isTemporary()) {
                    // Deferred with invokeLater so the check runs once focus has moved to its new
                    // owner; if that owner is the edit button (id 4), the column help stays, since
                    // that button acts on the selected cell.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            JComponent editButton = component.getComponentById(4, JComponent.class);
                            if (editButton == null || !editButton.hasFocus()) {
                                fireHelpTextChanged();
                            }
                        }
                    });
                }

            }
        });

        tableComponent.setTableObjectRenderingCustomizer(createTableObjectRenderingCustomizer());
    }

    /**
     * Hook for subclasses to change how rows are rendered; the default customizer is returned
     * here.
     */
    protected ItemRenderingCustomizer<PolicyTableRow> createTableObjectRenderingCustomizer() {
        return new ItemRenderingCustomizer<PolicyTableRow>();
    }

    @Override
    public void start(EditingSession editingSession) {
        // Suppress persisting while the model is rebuilt and the stored selection is re-applied
        // below.
        saveSelection = false;

        super.start(editingSession);
        // Looked up by this session's MIB node and version; must precede initTableModel, which
        // fills the table from it.
        policyTable = getEditingSession().getPolicies().getTable(getTableMibNode(), getMibVersion());
        // set editor states
        EffectivePolicies policies = getEditingSession().getPolicies();
        // The restriction editor shows whether the table is final here and whether that state
        // comes from a parent.
        tableRestrictionEditor.setDisallowUserChanges(policies.isFinal(getTableMibNode()));
        tableRestrictionEditor.setInheritedState(policies.isFinalInherited(getTableMibNode()));
        showRestrictionEditor();
        updateImportExportVisibility();
        fireHelpTextChanged();
        // The model must be filled before restoreSelection, which searches its rows by index
        // values.
        initTableModel();
        restoreSelection();
        // Without a domain every control, including the restriction editor, is disabled.
        Domain currentDomain = getDomain();
        if (currentDomain != null) {
            // Enablement follows isReadOnly(), so controls are enabled only outside read-only
            // mode.
            setEnabled(isReadOnly());
            component.setEditable(isReadOnly());
            updateEditRemoveState();

            // enable force button only for composite domains
            boolean domainSelected = currentDomain instanceof CompositeDomain;
            component.setComponentEnabled(11,
                    domainSelected && tableComponent.getRowCount() > 0 && tableComponent.getSelectedRowCount() > 0);

            // enable force all button only for composite domains
            component.setComponentEnabled(12, domainSelected);
            component.revalidateAndRepaint();
        } else {
            setEnabled(false);
        }

        // From here on, user selection changes are persisted again.
        saveSelection = true;
    }

    /**
     * Returns true when the session manager is not in read-only mode; the listener wiring,
     * in-place editing and enablement all use this value.
     */
    public boolean isReadOnly() {
        return !fspmc.getSessionManager().isReadOnlyMode();
    }

    private void setEnabled(boolean enabled) {
        component.setAllComponentsEnabled(enabled);
        tableRestrictionEditor.setAllComponentsEnabled(enabled);
    }

    public PolicyTable getPolicyTable() {
        return policyTable;
    }

    public Domain getDomain() {
        return getEditingSession().getDomain();
    }

    public long getDomainId() {
        return getDomain().getId();
    }

    /**
     * Returns null before start, so getTableOid, getTableIndexColumns and hasFinalizableSettings
     * can only be used while started; parseFileTypes checks for null itself.
     */
    public MIBTable getTableMibNode() {
        if (isStarted()) {
            return (MIBTable) getEditingSession().getMibNode();
        }

        return null;
    }

    public String getTableOid() {
        return getTableMibNode().getOid();
    }

    /**
     * Returns -1 when no session is started.
     */
    public int getMibVersion() {
        if (isStarted()) {
            return getEditingSession().getMibVersion();
        }

        return -1;
    }

    public int[] getTableIndexColumns() {
        return getTableMibNode().getIndexColumns(getMibVersion());
    }

    /**
     * Both buttons are shown only when the MIB node's file-type list contains csv, e.g. a value
     * "xml; CSV" parses to {xml, csv} and shows the button.
     */
    private void updateImportExportVisibility() {
        Set<String> importFileTypes = parseFileTypes("User.import.file.types");
        // import button
        component.setComponentVisible(16, importFileTypes.contains("csv"));
        Set<String> exportFileTypes = parseFileTypes("User.export.file.types");
        // export button
        component.setComponentVisible(17, exportFileTypes.contains("csv"));
    }

    private void showRestrictionEditor() {
        // The restriction editor is attached only when the MIB node asks for it, so tables without
        // final settings show none.
        if (hasFinalizableSettings()) {
            component.setRestrictionEditor(tableRestrictionEditor);
        } else {
            component.removeRestrictionEditor();
        }
    }

    /**
     * With no rows there is nothing to select, so both stored selections are left untouched.
     */
    private void restoreSelection() {
        int rowCount = getModel().getRowCount();

        if (rowCount > 0) {
            restoreRowSelection();
            restoreColumnSelection();
        }
    }

    /**
     * Reads the row selection saved under this table's prefix; a missing or unparsable value gives
     * an empty list, which setSelectedRows turns into selecting the first row.
     */
    private void restoreRowSelection() {
        Gson gson = new Gson();
        String selectedRowsProp = propertiesStore.getProperty(getPropertiesPrefix() + ".selectedRows");

        List<List<String>> selectedRowIndexValues;

        if (selectedRowsProp != null) {
            try {
                selectedRowIndexValues = gson.fromJson(selectedRowsProp, LIST_OF_LIST_OF_STRINGS_TYPE);
            } catch (JsonParseException e) {
                // on a parse error we just select the first row
                selectedRowIndexValues = Collections.<List<String>>emptyList();
            }
        } else {
            selectedRowIndexValues = Collections.<List<String>>emptyList();
        }

        setSelectedRows(selectedRowIndexValues);
    }

    /**
     * Clears the selection, then selects each stored row still found by its index values; rows
     * gone since are skipped. An empty list selects row 0, but a non-empty list with no matches
     * selects nothing. The union of the selected cells is scrolled into view.
     */
    private void setSelectedRows(List<List<String>> selectedRowIndexValues) {
        getTableComponent().clearSelection();
        Rectangle rect = null;
        if (selectedRowIndexValues.isEmpty()) {
            if (getModel().getRowCount() > 0) {
                rect = selectRow(0, rect);
            }
        } else {
            for (List<String> indexValues : selectedRowIndexValues) {
                int index = searchRowByIndexValues(indexValues, getTableIndexColumns());
                if (index != -1) {
                    rect = selectRow(index, rect);
                }
            }
        }
        if (rect != null) {
            getTableComponent().scrollRectToVisible(rect);
        }
    }

    /**
     * Linear search in the order of getItems, comparing with List.equals, so stored ["1","eth0"]
     * matches only a row whose index values are exactly those, in that order; returns -1 when none
     * does.
     */
    private int searchRowByIndexValues(List<String> indexValues, int[] tableIndexColumns) {
        int i = 0;

        for (PolicyTableRow r : getModel().getItems()) {
            if (r.getIndexValues(tableIndexColumns).equals(indexValues)) {
                return i;
            }
            ++i;
        }

        return -1;
    }

    /**
     * Adds the row to the selection and grows the running rectangle, e.g. selecting rows 2 and 5
     * yields one rectangle from the top of row 2 to the bottom of row 5.
     */
    private Rectangle selectRow(int index, Rectangle rect) {
        getTableComponent().getSelectionModel().addSelectionInterval(index, index);
        Rectangle cellRect = getTableComponent().getCellRect(index, 0, true);
        if (rect == null) {
            rect = cellRect;
        } else {
            rect = rect.union(cellRect);
        }
        return rect;
    }

    /**
     * Same pattern as the row restore; a missing or unparsable value selects no columns.
     */
    private void restoreColumnSelection() {
        Gson gson = new Gson();

        String selectedColumnsProp = propertiesStore.getProperty(getPropertiesPrefix() + ".selectedColumns");

        List<Integer> selectedColumns;

        if (selectedColumnsProp != null) {
            try {
                selectedColumns = gson.fromJson(selectedColumnsProp, LIST_OF_INTEGERS_TYPE);
            } catch (JsonParseException e) {
                // on a parse error we just select no columns
                selectedColumns = Collections.emptyList();
            }
        } else {
            selectedColumns = Collections.emptyList();
        }

        setSelectedColumns(selectedColumns);
    }

    /**
     * Stored indices at or above the current column count are skipped, e.g. [1, 7] with 5 columns
     * selects only column 1, since another MIB version can have fewer visible columns.
     */
    private void setSelectedColumns(List<Integer> selectedColumns) {
        int columnCount = getModel().getColumnCount();

        tableComponent.getColumnModel().getSelectionModel().clearSelection();
        for (int selectedColumn : selectedColumns) {
            if (selectedColumn < columnCount) {
                tableComponent.addColumnSelectionInterval(selectedColumn, selectedColumn);
            }
        }
    }

    /**
     * Skipped while start runs; see the saveSelection field.
     */
    private void saveSelection() {
        if (saveSelection) {
            saveRowSelection(getSelectedRows());
            saveColumnSelection(new IntList(tableComponent.getSelectedColumns()));
        }
    }

    /**
     * Stores index values rather than positions so the selection still finds its rows after
     * sorting or edits; add, replace and import call it to make the affected rows the selection
     * restored next time.
     */
    private void saveRowSelection(List<PolicyTableRow> selectedRows) {
        List<List<String>> selectedRowIndexValues = new ArrayList<List<String>>();

        for (PolicyTableRow row : selectedRows) {
            selectedRowIndexValues.add(row.getIndexValues(getTableIndexColumns()));
        }

        propertiesStore.setProperty(getPropertiesPrefix() + ".selectedRows",
                new Gson().toJson(selectedRowIndexValues));
    }

    private void saveColumnSelection(List<Integer> selectedColumns) {
        propertiesStore.setProperty(getPropertiesPrefix() + ".selectedColumns",
                new Gson().toJson(selectedColumns));
    }

    /**
     * Fills from the table fetched in start, then restores the UI state that stop saved under the
     * same prefix.
     */
    protected void initTableModel() {
        tableModel = new ItemPropertiesTableModel<PolicyTableRow>(createItemProperties());
        tableComponent.setModel(tableModel);
        tableComponent.fill(policyTable.getRows());
        tableComponent.restoreUiState(propertiesStore, getPropertiesPrefix());
    }

    /**
     * One property per visible MIB column, each carrying its MIB column index, so cell edits
     * report the MIB column rather than the view column.
     */
    protected List<ItemProperty<PolicyTableRow>> createItemProperties() {
        List<ItemProperty<PolicyTableRow>> properties = new ArrayList<ItemProperty<PolicyTableRow>>();
        final MIBTable tableMibNode = getTableMibNode();
        final int mibVersion = getMibVersion();
        for (int mibColumnIndex : tableMibNode.getVisibleColumnIndices(mibVersion)) {
            MIBLeaf columnNode = tableMibNode.getColumnNode(mibColumnIndex, mibVersion);
            properties.add(new MibColumnRowProperty(this, columnNode, mibColumnIndex, isInplaceEditingAllowed()));
        }
        return properties;
    }

    /**
     * In-place editing follows isReadOnly(), so it is on only outside read-only mode; subclasses
     * can override it.
     */
    protected boolean isInplaceEditingAllowed() {
        return isReadOnly();
    }

    @Override
    public void stop(EditingSession newEditingSession) {
        // Commits a pending cell edit before saving UI state and handing over, so a typed value is
        // not lost.
        stopEditingIfAny();

        tableComponent.saveUiState(propertiesStore, getPropertiesPrefix());

        super.stop(newEditingSession);
    }

    /**
     * Each table OID gets its own prefix, so selections and UI state of different tables are kept
     * apart.
     */
    private String getPropertiesPrefix() {
        return "fsa.ui.editor.policy.table." + getTableOid();
    }

    @Override
    public void savePolicyBeingEdited() {
        // Saving only commits a pending cell edit; the value reaches Policies through setValueAt.
        stopEditingIfAny();
    }

    /**
     * Starts from the table's help text and switches to the selected column's help only when the
     * table has focus or is editing, the column maps to a model column and its property returns
     * non-null text.
     */
    @Override
    public String getHelpText() {
        String helpText = getTableMibNode().getHelpText();

        if (tableComponent.hasFocus() || tableComponent.isEditing()) {
            // use column help text for the selected column
            int columnIndex = tableComponent.convertColumnIndexToModel(tableComponent.getSelectedColumn());

            if (columnIndex >= 0) {
                ItemProperty<PolicyTableRow> property = getModel().getProperties().get(columnIndex);

                if (property instanceof PolicyTableRowProperty) {
                    String columnHelpText = ((PolicyTableRowProperty) property).getHelpText();

                    if (columnHelpText != null) {
                        helpText = columnHelpText;
                    }
                }
            }
        }

        return helpText;
    }

    /*
     *
     * for derived classes to override
     */
    protected PolicyTableEditorComponent createComponent() {
        return new TableEditorComponent(fspmc.getSessionManager());
    }

    @Override
    public JComponent getComponent() {
        // The cast relies on the created component being a JComponent.
        return (JComponent) component;
    }

    public PolicyTableEditorComponent getPolicyTableEditorComponent() {
        return component;
    }

    /**
     * Returns an empty set before start or when the property is absent or not a String; otherwise
     * splits on commas, semicolons and spaces and lower-cases each token.
     */
    private Set<String> parseFileTypes(String propName) {
        if (getTableMibNode() == null) {
            return Collections.<String>emptySet();
        }
        Object fileTypeProp = getTableMibNode().getProperty(propName);
        if (!(fileTypeProp instanceof String)) return Collections.<String>emptySet();
        String fileTypesPropStr = (String) fileTypeProp;

        Set<String> fileTypes = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(fileTypesPropStr, ",; ");
        while (tokenizer.hasMoreTokens()) {
            fileTypes.add(StringUtils.toLowerCase(tokenizer.nextToken()));
        }

        return fileTypes;
    }

    // override methods
    @Override
    public void clearAll() {
        // Clears the whole table with no confirmation, unlike the clear-all button.
        clearTable();
    }

    @Override
    public boolean hasFinalizableSettings() {
        // Dereferences the MIB node, so it is only valid while started.
        return getTableMibNode().getShowRestrictionEditor();
    }

    private void setFinal(boolean value) {
        getPolicies().setFinal(getDomainId(), getTableOid(), value);
    }

    protected void addRowActionPerformed() {
        // Commits a pending edit first so it is not lost when the new row is added.
        stopEditingIfAny();

        addRow(new PolicyTableRow(getRowDefaults()));
    }

    /**
     * The MIB node computes defaults from one more than the current row count, e.g. 3 for a table
     * with 2 rows.
     */
    private String[] getRowDefaults() {
        return getTableMibNode().getRowDefaults(getMibVersion(), getModel().getRowCount() + 1);
    }

    /**
     * Sends a one-entry map from index values to the other values; on success the new row becomes
     * the stored selection, and a duplicate index only shows an error.
     */
    private void addRow(PolicyTableRow row) {
        try {
            int[] indexColumns = getTableIndexColumns();

            getPolicies().addTableRows(getDomainId(), getTableOid(),
                    FCollections.asMap(FCollections.entry(row.getIndexValues(indexColumns), row.getNonIndexValues(indexColumns))));

            saveRowSelection(Arrays.asList(row));
        } catch (RowAlreadyExistsException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotAddRowMessage"));
        }
    }

    /**
     * Rows with equal index values collapse to the last one put into the map; the whole batch goes
     * in one call, and a duplicate with the table shows one error.
     */
    protected void addRows(List<PolicyTableRow> rows) {
        Map<List<String>, List<String>> indexToNonIndexMap = new HashMap<List<String>, List<String>>();
        for (PolicyTableRow row : rows) {
            indexToNonIndexMap.put(row.getIndexValues(getTableIndexColumns()), row.getNonIndexValues(getTableIndexColumns()));
        }
        try {
            policies.addTableRows(getDomainId(), getTableOid(), indexToNonIndexMap);
        } catch (RowAlreadyExistsException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotAddRowMessage"));
        }
    }

    /**
     * Acts only when a cell is selected; focus moves to the table first so the opened editor
     * receives keystrokes.
     */
    protected void editCellActionPerformed() {
        int selectedRow = tableComponent.getSelectedRow();
        int selectedColumn = tableComponent.getSelectedColumn();

        if (selectedRow >= 0 && selectedColumn >= 0) {
            tableComponent.requestFocus();
            tableComponent.editCellAt(selectedRow, selectedColumn);
        }
    }

    /**
     * The question depends on the selection size; once confirmed, any edit in progress is
     * discarded, not committed, before rows go.
     */
    protected void clearRowsActionPerformed() {
        int selectedRowCount = tableComponent.getSelectedRowCount();

        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString(
                selectedRowCount == 1 ? "question1" : "question2"))) {
            cancelEditingIfAny();
            List<PolicyTableRow> selectedRows = getSelectedRows();
            // do not clear inherited rows
            for (Iterator<PolicyTableRow> i = selectedRows.iterator(); i.hasNext();) {
                PolicyTableRow row = i.next();
                if (row.isInherited()) {
                    i.remove();
                }
            }
            clearRows(selectedRows);
        }
    }

    private void clearRows(Collection<PolicyTableRow> rowsToClear) {
        getPolicies().clearTableRows(getDomainId(), getTableOid(), getIndexValuesSet(rowsToClear));
    }

    protected void clearTableActionPerformed() {
        if (fspmc.getGuiManager().userConfirmed(
                ResourceUtils.getResourceString("clearAllConfirmation"))) {
            clearTable();
        }
    }

    /**
     * Cancels rather than commits a pending edit, since its row is about to be cleared.
     */
    private void clearTable() {
        cancelEditingIfAny();
        getPolicies().clear(getDomainId(), getTableOid());
    }

    /**
     * Unlike clearing, forcing keeps inherited rows in the selection passed on.
     */
    protected void forceRowsActionPerformed() {
        int selectedRowCount = tableComponent.getSelectedRowCount();
        String confirmation = ResourceUtils.getResourceString(selectedRowCount == 1 ? "forceOneRowConfirmation" : "forceRowsConfirmation");
        if (fspmc.getGuiManager().userConfirmed(confirmation, 1)) {
            forceRows(getSelectedRows());
        }
    }

    private void forceRows(List<PolicyTableRow> rows) {
        getPolicies().forceTableRows(getDomainId(), getTableOid(), getIndexValuesSet(rows));
    }

    /**
     * Capacity is 1.5 times the row count so the default load factor fits without rehash, e.g. 4
     * rows ask for 6, rounded up to 8 with a threshold of 6.
     */
    private Set<List<String>> getIndexValuesSet(Collection<PolicyTableRow> rows) {
        int[] indexColumns = getTableIndexColumns();

        Set<List<String>> rowIndexValues = new HashSet<List<String>>(rows.size() + rows.size() / 2);
        for (PolicyTableRow row : rows) {
            rowIndexValues.add(row.getIndexValues(indexColumns));
        }
        return rowIndexValues;
    }

    protected void forceTableActionPerformed() {
        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("forceAllConfirmation"), 1)) {
            forceTable();
        }
    }

    private void forceTable() {
        getPolicies().force(getDomainId(), getTableOid());
    }

    /**
     * Export uses the controller's default dialog; createTableExporter writes the current
     * policyTable.
     */
    protected void exportActionPerformed() {
        new CsvImportExportController().showDialog();
    }

    protected void importActionPerformed() {
        // Anonymous subclass that turns the export dialog into an import dialog through the
        // initializer below.
        new CsvImportExportController() {

            {
                // open dialog
                setDialogType(0);
                setApproveButtonText(ResourceUtils.getResourceString("importExport.fileDialog.importButton"));
                setApproveButtonMnemonic(UiResourceUtils.getMnemonicFromResources("importExport.fileDialog.importButton.mnemonic"));
                setApproveButtonToolTipText(ResourceUtils.getResourceString("importExport.fileDialog.importButton.tooltip"));
                getChooserDialog().setTitle(ResourceUtils.getResourceString("importExport.fileDialog.importTitle"));
            }

            // Returns null for a file that does not exist, after showing an error.
            protected File accepted(File selectedFile) {
                if (!selectedFile.exists()) {
                    getMessengerWhileAccepting().showErrorMessage(ResourceUtils.getResourceString("importExport.fileDialog.fileDoesNotExist", selectedFile));
                    return null;
                }
                return selectedFile;
            }

            // Reads the CSV, lets the importer build the rows to write while resolving conflicts
            // through the handler, writes them in one call and then reports the outcome.
            protected void performAndShowMessage(File selectedFile) {
                Reader reader = null;
                try {
                    reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(selectedFile)));
                    // The importer gets the controller's delimiter, the current table, MIB node
                    // and version, and the effective policies to find conflicts with existing
                    // rows.
                    CsvPolicyTableImporter importer = new CsvPolicyTableImporter(getCsvDelimiter(), getPolicyTable(), getTableMibNode(), getMibVersion(), getEditingSession().getPolicies());
                    // Rows duplicated inside the file are collected here and reported once, after
                    // the import.
                    final List<String[]> nonUniqueRows = new ArrayList<String[]>();
                    final Map<List<String>, List<String>> newRows = importer.importData(reader, new ImportErrorHandler() {
                        // Once the user ticks apply-to-all, the chosen action is returned for
                        // every later conflict without asking again.
                        private ImportErrorHandler.ConflictResolveAction applyToAll = null;

                        public void rowConflictsInImportSource(String[] fields) {
                            nonUniqueRows.add(fields);
                        }

                        public ImportErrorHandler.ConflictResolveAction rowConflictsWithTable(PolicyTableRow rowBeingImported, PolicyTableRow rowInTable) {
                            if (applyToAll != null) return applyToAll;
                            MultiLineLabel message = new MultiLineLabel(
                                    ResourceUtils.getResourceString("importExport.conflict.replaceSkipCancel?",
                                            rowBeingImported.toString(), rowInTable.toString()));
                            FCheckBox applyToAllCheckBox = new FCheckBox(ResourceUtils.getResourceString("importExport.conflict.applyToAll"));
                            applyToAllCheckBox.setSelected(false);
                            FPanel messagePanel = new FPanel(new BorderLayout(10, 0));
                            messagePanel.add(message, BorderLayout.CENTER);
                            messagePanel.add(applyToAllCheckBox, BorderLayout.SOUTH);
                            int answer = getMessengerWhilePerforming().showOptionDialog(messagePanel, 0, 3, null,
                                    new Object[]{ResourceUtils.getResourceString("importExport.conflict.replace"),
                                            ResourceUtils.getResourceString("importExport.conflict.skip"),
                                            ResourceUtils.getResourceString("importExport.conflict.cancel")},
                                    ResourceUtils.getResourceString("importExport.conflict.replace"));
                            ImportErrorHandler.ConflictResolveAction action;
                            // Answer 0 replaces, 1 skips, and any other value, such as closing the
                            // dialog, cancels the import.
                            switch (answer) {
                                case 0:
                                    action = ImportErrorHandler.ConflictResolveAction.REPLACE;
                                    break;
                                case 1:
                                    action = ImportErrorHandler.ConflictResolveAction.SKIP;
                                    break;
                                default:
                                    action = ImportErrorHandler.ConflictResolveAction.CANCEL_IMPORT;
                                    break;
                            }
                            if (applyToAllCheckBox.isSelected()) applyToAll = action;
                            return action;
                        }
                    });
                    // The keys are passed both as rows to remove and as rows to add, so imported
                    // rows replace existing rows with the same index values in one call.
                    getPolicies().replaceTableRows(getDomainId(), getTableOid(), newRows.keySet(), newRows);
                    // The imported rows become the stored selection.
                    saveRowSelection(createPolicyTableRows(newRows));

                    if (nonUniqueRows.isEmpty()) {
                        getMessengerWhilePerforming().showInfoMessage(ResourceUtils.getResourceString("importExport.importSuccess", new Object[]{selectedFile}));
                    } else {
                        // send these messages just once at the end
                        for (String[] nonUniqueRow : nonUniqueRows) {
                            // Each duplicate is written back as a CSV line with the same delimiter
                            // so the message shows it as it appeared in the file.
                            String nonUniqueRowInCsv = toCsv(getCsvDelimiter(), nonUniqueRow);
                            fspmc.getMessageManager().addMessage(new MessageGroup(
                                    ResourceUtils.getResourceString("importExport.messageGroup"),
                                    ResourceUtils.getDefaultResourceString("importExport.messageGroup"),
                                    "Table_import"),
                                    new Message(Message.Severity.ERROR,
                                            ResourceUtils.getResourceString("importExport.uniquenessConflict", nonUniqueRowInCsv),
                                            ResourceUtils.getDefaultResourceString("importExport.uniquenessConflict", nonUniqueRowInCsv)));
                        }
                        getMessengerWhilePerforming().showWarningMessage(ResourceUtils.getResourceString("importExport.importSuccess.notAll", new Object[]{selectedFile}));
                    }
                } catch (RowAlreadyExistsException e) {
                    getMessengerWhilePerforming().showErrorMessage(ResourceUtils.getResourceString("cannotReplaceExistingRow"));
                } catch (IOException ex) {
                    getMessengerWhilePerforming().showErrorMessage(ResourceUtils.getResourceString("importExport.cannotImport", ex));
                } catch (InterruptedException e) {
                    // An interrupted import is reported as canceled, not as an error.
                    getMessengerWhilePerforming().showWarningMessage(ResourceUtils.getResourceString("importExport.importCanceled"));
                } finally {
                    // Runs on every path; reader is still null if opening the file failed.
                    IOUtils.closeQuietly(reader);
                }
            }
        }.showDialog();
    }

    /**
     * Rebuilds rows from the imported map in its iteration order; the result is only used to store
     * the selection.
     */
    private List<PolicyTableRow> createPolicyTableRows(Map<List<String>, List<String>> indexToNonIndexValuesMap) {
        List<PolicyTableRow> rows = new ArrayList<PolicyTableRow>(indexToNonIndexValuesMap.size());
        for (Map.Entry<List<String>, List<String>> entry : indexToNonIndexValuesMap.entrySet()) {
            List<String> indexValues = entry.getKey();
            List<String> nonIndexValues = entry.getValue();
            rows.add(PolicyUtils.createPolicyTableRow(false, indexValues, nonIndexValues, getTableMibNode(), getMibVersion()));
        }
        return rows;
    }

    /**
     * Renders one record with the given delimiter through CsvWriter into a string.
     */
    private String toCsv(char delimiter, String[] fields) throws IOException {
        StringWriter writer = new StringWriter();
        CsvWriter csvWriter = new CsvWriter(writer, delimiter);
        csvWriter.writeFields(fields);
        return writer.toString();
    }

    /**
     * Shared by import and export; it is parented on the main window and reads its delimiter from
     * the property key passed here.
     */
    private class CsvImportExportController extends AbstractCsvExportController {
        protected CsvImportExportController() {
            super(TableEditor.this.fspmc.getGuiManager().getMainWindow(), TableEditor.this.fspmc.getSessionManager(), "fsa.reporting.renderer.csv.delimiter");
        }

        protected TableExporter createTableExporter(Writer writer, char delimiter) {
            return new PolicyTableExporter(new CsvWriter(writer, delimiter), policyTable, getTableMibNode(), getMibVersion());
        }
    }

    protected ItemsTable<PolicyTableRow> getTableComponent() {
        return tableComponent;
    }

    protected ItemPropertiesTableModel<PolicyTableRow> getModel() {
        return tableModel;
    }

    /**
     * Commits a pending edit; used where the edited value should be kept.
     */
    private void stopEditingIfAny() {
        if (tableComponent.isEditing()) {
            tableComponent.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Discards a pending edit; used where rows are about to be removed.
     */
    private void cancelEditingIfAny() {
        if (tableComponent.isEditing()) {
            tableComponent.getCellEditor().cancelCellEditing();
        }
    }

    protected void setupFinalRestriction() {
        // The restriction editor gets the session's read-only mode, and its action events are
        // routed to disallowUserChangesActionPerformed.
        tableRestrictionEditor = new TableFinalRestriction(fspmc.getSessionManager().isReadOnlyMode());
        tableRestrictionEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                disallowUserChangesActionPerformed(e);
            }
        });
    }

    /**
     * Ids identify the source: the check box sets or unsets final from its new state, and the
     * clear button removes the final setting for this table in this domain.
     */
    private void disallowUserChangesActionPerformed(ActionEvent e) {
        // 1: disallow user changes check box, 2: clear restriction button
        Component checkBoxComponent = tableRestrictionEditor.getComponentById(1);

        if (e.getSource() == checkBoxComponent) {
            FCheckBox checkBox = (FCheckBox) checkBoxComponent;

            setFinal(checkBox.isSelected());
        } else if (e.getSource() == tableRestrictionEditor.getComponentById(2)) {
            getPolicies().clearFinal(getDomainId(), getTableOid());
        }
    }

    /**
     * Builds a changed copy of the row at rowIndex with the new value in the given MIB column and
     * stores it via replaceRow; returns false when that fails.
     */
    protected boolean setValueAt(String value, int rowIndex, int mibColumnIndex) {
        PolicyTableRow oldRow = (PolicyTableRow) getTableComponent().getModel().getItem(rowIndex);
        PolicyTableRow newRow = oldRow.changeValue(mibColumnIndex, value);
        return replaceRow(oldRow, newRow);
    }

    /**
     * Removes the old row by its index values and adds the new one in one call, so editing an
     * index column moves the row; a clash with another row's index values shows an error and
     * returns false.
     */
    private boolean replaceRow(PolicyTableRow oldRow, PolicyTableRow newRow) {
        int[] indexColumns = getTableIndexColumns();
        try {
            getPolicies().replaceTableRows(getDomainId(), getTableOid(),
                    FCollections.asSet(oldRow.getIndexValues(indexColumns)),
                    FCollections.asMap(FCollections.entry(newRow.getIndexValues(indexColumns), newRow.getNonIndexValues(indexColumns))));
            saveRowSelection(Arrays.asList(newRow));
            return true;
        } catch (RowAlreadyExistsException ex) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotReplaceExistingRow"));
            return false;
        }
    }

    /**
     * Recomputes button states from the current selection; the edit button needs exactly one
     * selected row, and clear-all needs overridden rows or a final state that is not inherited.
     */
    protected void updateEditRemoveState() {
        if (getDomain() != null) {
            if (isReadOnly()) {
                updateClearButtonState();

                int selectedRowCount = tableComponent.getSelectedRowCount();
                // force button
                component.setComponentEnabled(11,
                        getDomain() instanceof CompositeDomain && tableComponent.getRowCount() > 0 && selectedRowCount > 0);

                // edit cell button
                component.setComponentEnabled(4,
                        tableComponent.getRowCount() > 0 && selectedRowCount == 1);

                // clear all button
                component.setComponentEnabled(6,
                        !policyTable.getOverriddenRows().isEmpty() ||
                                !getEditingSession().getPolicies().isFinalInherited(getTableMibNode()));
            }
            // export button
            component.setComponentEnabled(17, policyTable.getRows().size() > 0);
        }

    }

    /**
     * Clearing is enabled if any selected row is not inherited, matching the rows
     * clearRowsActionPerformed would actually clear.
     */
    private void updateClearButtonState() {
        boolean canClear = false;

        for (PolicyTableRow row : tableComponent.getSelectedItems()) {
            if (!row.isInherited()) {
                canClear = true;
                break;
            }
        }

        // clear button
        component.setComponentEnabled(5, canClear);
    }

    private List<PolicyTableRow> getSelectedRows() {
        return getTableComponent().getSelectedItems();
    }
}
