/*
 * Runs the dialog page where users keep an ordered table of import rules, each with a target
 * domain and match patterns, and import the pending new hosts with them. init builds the table,
 * buttons and layout, then subscribes to the domain manager's new-host count so the count label
 * and the Import button stay current. show restores the saved column layout. Buttons, keys,
 * double-clicks and context-menu items act on the table selection through ImportRulesTableModel,
 * and updateButtons then recomputes which actions are enabled. Model column 2 holds the target
 * domain, 3 to 5 hold WINS, DNS and IP patterns, and later columns hold custom properties; the
 * same checks per column drive editor text colour, the cell renderer and the check before import.
 * dispose saves column layout and rules, offers retry, ignore or cancel when the remote save
 * fails, and detaches the shared listeners only when closing goes ahead.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.CommonTableOperations;
import com.telteno.common.awt.DnsDocument;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.IpDocument;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WinsNameDocument;
import com.telteno.common.awt.table.ContextMenuShower;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.net.DnsNameUtils;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WinsNameUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.SimplePattern;
import com.telteno.fsa.domain.NewHostCountListener;
import com.telteno.fsa.domain.newhosts.HostImportObserver;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

import org.springframework.remoting.RemoteAccessException;

final class ImportRulesPage implements NewHostsDialogPage {

    /**
     * Foreground for editor text that fails the check for its column; the document listeners in
     * the create*Field methods switch to it on each edit.
     */
    private static final Color ERROR_COLOR = Color.RED;

    /**
     * The look-and-feel's normal text-field foreground, read once when the class loads; editors
     * switch back to it as soon as their text passes its check again.
     */
    private static final Color GOOD_COLOR = UIManager.getColor("TextField.foreground");

    /** retry operation */
    private static final int RETRY = 0;

    /** ignore */
    private static final int IGNORE = 1;

    /**
     * RETRY, IGNORE and CANCEL equal the positions 0, 1 and 2 of the retry, ignore and cancel
     * labels that dispose passes to showOptionDialog, and dispose compares the returned answer
     * against them.
     */
    private static final int CANCEL = 2;

    /**
     * Assigned in init; every other method reaches the domain, session and GUI managers and the
     * bean factory through it, so none of them may run before init.
     */
    private FspmcApi fspmc;

    /**
     * Enabled by updateButtons only while the loader holds at least one rule and the domain
     * manager reports at least one new host.
     */
    private final FButton importButton = new FButton(
                ResourceUtils.getResourceString("importButton"));


    private final FButton addButton = new FButton(
                ResourceUtils.getResourceString("addButton"));

    private final FButton editButton = new FButton(
                ResourceUtils.getResourceString("editButton"));

    private final FButton deleteButton = new FButton(
                ResourceUtils.getResourceString("deleteButton"));

    private final FButton cloneButton = new FButton(
                ResourceUtils.getResourceString("cloneButton"));

    private final FButton moveUpButton = new FButton(
                ResourceUtils.getResourceString("moveUpButton"));

    private final FButton moveDownButton = new FButton(
                ResourceUtils.getResourceString("moveDownButton"));

    /**
     * Set from the ImportRules bean in init; dispose saves its state together with the rules.
     */
    private final FCheckBox autoImportCheckBox = new FCheckBox(
                ResourceUtils.getResourceString("useAutoImport"));

    /**
     * Created in createTargetDomainPanel, so any count update must wait until createUi has run.
     */
    private FLabel numberOfHostsLabel;

    /**
     * Created in initTable; the table, the checks, updateButtons and dispose all read the rules
     * and their loader from it.
     */
    private ImportRulesTableModel rulesModel;

    private FTable table;

    /**
     * Owner of the domain selection dialog that getTargetDomain opens.
     */
    private Dialog dialog;

    private FPanel mainPanel;

    /**
     * A single observer reused for every import; it reports import errors and a closing summary
     * message.
     */
    private final HostImportObserverImpl importHostHandler = new HostImportObserverImpl();

    /**
     * Kept so dispose can unregister it and, when the user cancels, register the same listener
     * again.
     */
    private NewHostCountListener newHostCountListener = null;

    /**
     * The delete, add and clone listeners are shared by the buttons and the context-menu items;
     * both sets are detached in dispose.
     */
    private ActionListener deleteActionListener;

    private ActionListener addActionListener;

    private ActionListener cloneActionListener;

    /**
     * Built in createUi after the shared listeners exist, because initContextMenu adds those
     * listeners to its menu items.
     */
    private ImportRulesTableOperations tableOperations;

    /**
     * Call once, before show; the order below matters, since the label that updateNewHostCount
     * writes and the table that updateButtons reads are only created by createUi.
     */
    public void init(FspmcApi fspmc, Dialog dialog) {
        this.fspmc = fspmc;
        this.dialog = dialog;
        createUi();
        updateNewHostCount(fspmc.getDomainManager().getNewHostCount());
        autoImportCheckBox.setSelected(isAutoImportEnabled());
        // The count may change on another thread, so the listener moves the label and button
        // update onto the event dispatch thread through invokeInEdt.
        fspmc.getDomainManager().addNewHostCountListener(
                newHostCountListener = new NewHostCountListener() {

                public void newHostCountChanged(final int newHostCount, int previousNewHostCount) {
                    EventQueueUtilities.invokeInEdt(new Runnable() {

                        public void run() {
                            updateNewHostCount(newHostCount);
                            updateButtons();
                        }

                    });
                }
            });
    }

    /**
     * Formats the numberOfHostsLabel resource with the count as its argument; for a count of 7 the
     * label shows that message with 7 filled in.
     */
    private void updateNewHostCount(int newHostCount) {
        numberOfHostsLabel.setText(ResourceUtils.getResourceString(
                    "numberOfHostsLabel", new Object[] {
                        IntegerUtils.asInteger(newHostCount)
                    }));
    }

    /**
     * Used by Alt+T and the context-menu item; it does nothing unless exactly one row is selected,
     * so a multi-row selection never changes several targets at once.
     */
    private void editTargetDomain() {
        int[] selectedIndices = table.getSelectedRows();

        if (selectedIndices != null && selectedIndices.length == 1) {
            editTargetDomain(selectedIndices[0]);
        }
    }

    /**
     * Opens the domain chooser on the rule's current target and stores the chosen domain in that
     * row.
     */
    private void editTargetDomain(int row) {
        Long domainId = rulesModel.getRule(row).getTargetDomainId();
        // A rule with no target id passes null, and getTargetDomain then starts the chooser at the
        // root domain.
        CompositeDomain newParent = getTargetDomain((domainId != null) ? (CompositeDomain) fspmc.getDomainManager().findDomain(domainId.longValue()) : null);

        // A null result means no domain was chosen, so the rule keeps its current target.
        if (newParent != null) {
            // Passes the model index of view column 2 alongside the new domain.
            rulesModel.setTargetDomain(row, newParent,
                    table.convertColumnIndexToModel(2));
        }
    }

    /**
     * Builds a chooser over the domain tree starting at the root, preselects the given domain or
     * the root when it is null, and returns the chosen domain cast to CompositeDomain; callers
     * treat null as no choice.
     */
    private CompositeDomain getTargetDomain(CompositeDomain currentDomain) {
        final SelectDomainDialog selectDomainDialog = new SelectDomainDialog(
                dialog, ResourceUtils.getResourceString("titleForTargetDialog"),
                fspmc.getSessionManager(), fspmc.getDomainManager(),
                (TreeObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(
                        DomainRenderingCustomizer.class), fspmc.getGuiManager().getDomainTreeModel());
        selectDomainDialog.init(fspmc.getDomainManager().getRootDomain(), (currentDomain != null) ? currentDomain : fspmc.getDomainManager().getRootDomain(),
            false,true);
        selectDomainDialog.show();

        // Read right after show returns; a null selection passes through as null.
        return (CompositeDomain) selectDomainDialog.getSelectedDomain();
    }

    public String getTitleResourceKey() {
        return "title";
    }

    /**
     * Runs each time the page is shown: saved column layout first, so the selection and buttons
     * reflect the restored columns.
     */
    @Override
    public void show() {
        restoreTableState();
        table.requestFocus();
        updateButtons();
    }

    /**
     * initTable must run first because the main panel wraps the table and the event bindings
     * attach to the table and its model.
     */
    private void createUi() {
        initTable();
        createMainPanel();
        createEventBindings();
        tableOperations = new ImportRulesTableOperations();
        table.setTableOperations(tableOperations);
    }

    /**
     * Wires keys, selection changes, model changes and all button actions; the delete, add and
     * clone listeners are stored in fields so the context menu can reuse them and dispose can
     * remove them.
     */
    private void createEventBindings() {
        table.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // Delete calls deleteRule directly, which asks for confirmation before
                    // removing the selected rows.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        deleteRule();
                    } else if (e.getKeyCode() == KeyEvent.VK_T &&
                            e.getModifiers() == ActionEvent.ALT_MASK) {
                        // Alt is compared with ==, so Alt+T with any further modifier, such as
                        // Shift, is ignored.
                        editTargetDomain();
                    }
                }

            });

        // Registered on both row and column selection, because the Edit button depends on which
        // column is selected as well as which row.
        ListSelectionListener updateButtonsOnSelectionChange = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateButtons();
                }
            };

        table.getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);
        table.getColumnModel().getSelectionModel().addListSelectionListener(updateButtonsOnSelectionChange);

        rulesModel.addTableModelListener(new TableModelListener() {

                public void tableChanged(TableModelEvent e) {
                    // Deferred with invokeLater so updateButtons reads the table's row count and
                    // selection after every model listener, including the table itself, has
                    // handled the change.
                    EventQueue.invokeLater(new Runnable() {

                            public void run() {
                                updateButtons();
                            }

                        });
                }

            });

        deleteActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    deleteRule();
                }

            };

        deleteButton.addActionListener(deleteActionListener);

        addActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    addRule();
                }

            };

        addButton.addActionListener(addActionListener);

        ActionListener editActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Edit needs one cell: with no selected row or column (-1) the action does
                    // nothing.
                    int selectedRow = table.getSelectedRow();
                    int selectedColumn = table.getSelectedColumn();

                    if (selectedRow != -1 && selectedColumn != -1) {
                        // Model column 2 is the target domain, which has no text editor and is
                        // changed through the domain chooser instead.
                        if (table.convertColumnIndexToModel(selectedColumn) == 2) {
                            editTargetDomain(selectedRow);
                        } else {
                            // Starts the column's text editor; for model columns 0 and 1
                            // createEditor set no custom editor, so the table's own editor for
                            // that column applies.
                            table.editCellAt(selectedRow, selectedColumn);
                        }
                    }
                }

            };

        editButton.addActionListener(editActionListener);

        cloneActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    cloneRule();
                }

            };

        cloneButton.addActionListener(cloneActionListener);

        ActionListener moveUpActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    moveUpRule();
                }

            };

        moveUpButton.addActionListener(moveUpActionListener);

        ActionListener moveDownActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    moveDownRule();
                }

            };

        moveDownButton.addActionListener(moveDownActionListener);

        ActionListener importButtonActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Every rule must pass checkRules first; a single invalid cell blocks the
                    // whole import and shows one error message.
                    if (checkRules()) {
                        // Hands the rules from the model's loader and the shared observer to the
                        // new-hosts manager, which reports back through HostImportObserverImpl.
                        fspmc.getNewHostsManager().importHosts(importHostHandler,
                            rulesModel.getImportRuleLoader());
                        updateButtons();
                    } else {
                        fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("someRulesAreInvalid"));
                    }
                }

            };

        importButton.addActionListener(importButtonActionListener);
    }

    /**
     * Returns false at the first rule whose column 2 is not a CompositeDomain, or whose visible
     * pattern column fails its check; hidden pattern columns are not checked. With no rules it
     * returns true.
     */
    private boolean checkRules() {
        int rowCount = rulesModel.getRowCount();
        FTableColumnModel colModel = (FTableColumnModel) table.getColumnModel();

        for (int j = 0; j < rowCount; j++) {
            // Column 2 is checked on every row whether or not the column is visible.
            Object targetDomainValue = rulesModel.getValueAt(j, 2);

            if (!(targetDomainValue instanceof CompositeDomain)) {
                return false;
            }

            // Starts at 3 because columns 0 to 2 carry no text pattern; the position i in the full
            // column list is used both for the visibility test and as the model column passed to
            // getValueAt.
            for (int i = 3; i < colModel.getAllColumns().size(); i++) {
                if (colModel.isColumnVisible(i)) {
                    // Pattern cells are read as Strings; a null cell passes each check below,
                    // since every check accepts null or empty.
                    String str = (String) rulesModel.getValueAt(j, i);

                    switch (i) {
                    case 3: {
                        if (!isValidWinsPattern(str)) {
                            return false;
                        }

                        break;
                    }

                    case 4: {
                        if (!isValidDnsPattern(str)) {
                            return false;
                        }

                        break;
                    }

                    case 5: {
                        if (!isValidIpPattern(str)) {
                            return false;
                        }

                        break;
                    }

                    // Columns past 5 are custom properties, checked as simple patterns.
                    default: {
                        if (!SimplePattern.isValidSimplePattern(str)) {
                            return false;
                        }

                        break;
                    }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Collects the custom property names of visible columns, for dispose to save with the rules; a
     * column whose model property is a DomainProperty rather than a String is skipped.
     */
    private Set<String> getVisibleCustomProperty() {
        Set<String> properties = new HashSet<String>();
        FTableColumnModel columnModel = (FTableColumnModel) table.getColumnModel();
        List<TableColumn> columns = columnModel.getAllColumns();

        for (int i = 0; i < columns.size(); i++) {
            if (columnModel.isColumnVisible(i)) {
                TableColumn column = columns.get(i);
                // Looks the property up by the column's model index, so view reordering does not
                // matter.
                Object property = rulesModel.getColumnProperty(column.getModelIndex());

                if (property instanceof String) {
                    properties.add((String) property);
                }
            }
        }

        return properties;
    }

    /**
     * Returns the first selected row, or -1 when none is selected; for selected rows {2, 4} it
     * returns 2.
     */
    private int getSelectedRule() {
        int[] selectedIndices = table.getSelectedRows();

        if (selectedIndices == null || selectedIndices.length == 0) {
            return -1;
        }

        return (selectedIndices[0]);
    }

    /**
     * Asks for a target domain before creating anything; cancelling the chooser adds no rule.
     */
    private void addRule() {
        int sel = getSelectedRule();

        if (sel == -1) {
            // With no selection the row count is used as the position, so the new rule goes at the
            // end; with 3 rules it gets position 3 and row 3 is selected.
            sel = rulesModel.getRowCount();

            CompositeDomain d = getTargetDomain(null);

            if (d != null) {
                rulesModel.addRule(d, sel);
                setSelectedIndex(sel);
            }
        } else {
            CompositeDomain d = getTargetDomain(null);

            if (d != null) {
                rulesModel.addRule(d, sel);
                // With row sel selected the model receives sel, and the selection moves to sel +
                // 1; for sel = 1 row 2 ends up selected.
                setSelectedIndex(sel + 1);
            }
        }
    }

    /**
     * Clones only with a selection; the selection then moves to the row after the original.
     */
    private void cloneRule() {
        int sel = getSelectedRule();

        if (sel != -1) {
            rulesModel.cloneRule(sel);
            sel++;
            setSelectedIndex(sel);
        }
    }

    /**
     * The prompt shows how many rows are selected, and all of them are deleted together after
     * confirmation.
     */
    private void deleteRule() {
        int[] selectedRows = table.getSelectedRows();

        if (selectedRows != null) {
            int selectedRowsLength = selectedRows.length;
            // The lead index is read before deleting; setSelectedIndex then clamps it into the
            // smaller table, so deleting the last of 3 rows with lead 2 leaves row 1 selected.
            int leadSelection = table.getSelectionModel().getLeadSelectionIndex();

            if (fspmc.getGuiManager().userConfirmed(
                        ResourceUtils.getResourceString("deleteRule?",
                            new Object[] {
                                IntegerUtils.asInteger(selectedRowsLength)
                            }))) {
                rulesModel.deleteRule(selectedRows);
                setSelectedIndex(leadSelection);
            }
        }
    }

    /**
     * Clamps the index into 0 to size - 1 and selects that single row: with 3 rows, 5 becomes 2
     * and -1 becomes 0. With no rows the selection is just cleared.
     */
    private void setSelectedIndex(int newSelectionIndex) {
        int size = rulesModel.getRowCount();

        if (newSelectionIndex < 0) {
            newSelectionIndex = 0;
        } else if (newSelectionIndex >= size) {
            newSelectionIndex = size - 1;
        }

        table.clearSelection();

        if (size > 0) {
            table.setRowSelectionInterval(newSelectionIndex, newSelectionIndex);
        }
    }

    /**
     * The Move Up button is enabled only with one selected row that is not the first, so sel - 1
     * is the row's new position.
     */
    private void moveUpRule() {
        int sel = getSelectedRule();

        rulesModel.moveUp(sel);
        sel--;
        setSelectedIndex(sel);
    }

    /**
     * The Move Down button is enabled only with one selected row that is not the last; the
     * selection follows the rule to sel + 1.
     */
    private void moveDownRule() {
        int sel = getSelectedRule();

        rulesModel.moveDown(sel);
        sel++;
        setSelectedIndex(sel);
    }

    /**
     * Reads the saved flag from the ImportRules bean; used once in init to set the check box.
     */
    private boolean isAutoImportEnabled() {
        return (((ImportRules) fspmc.getBeanFactory().getBean(
                ImportRules.class)).isAutoImportEnabled());
    }

    /**
     * Adds, in order, the help text, the scrolled rules table, the button row, the auto-import
     * check box, and the new-host count with the Import button.
     */
    private void createMainPanel() {
        FScrollPane scrollPane = new FScrollPane(table);

        // Sets the scroll pane's preferred size to 250 by 70.
        scrollPane.setPreferredSize(new Dimension(250, 70));
        mainPanel = new FPanel();
        mainPanel.setLayout(new FGridBagLayout());

        Container autoImportPanel = createAutoImportPanel();
        Container targetDomainPanel = createTargetDomainPanel();
        Container tableButtonPanel = createTableButtonPanel();
        HelpText helpLabel = new HelpText(ResourceUtils.getResourceString(
                    "help"));
        mainPanel.add(helpLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));
        mainPanel.add(scrollPane,
            FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 16,
                13, 0, 13));
        mainPanel.add(tableButtonPanel,
            FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 8,
                0, 13));
        mainPanel.add(autoImportPanel,
            FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 13,
                0, 13));
        mainPanel.add(targetDomainPanel,
            FGridBagLayout.getSharedConstraints(0, 4, 2, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 13,
                21, 13));
    }

    /**
     * Wraps the auto-import check box in its own grid-bag panel and sets its mnemonic from the
     * resources.
     */
    private Container createAutoImportPanel() {
        Container autoImportPanel;

        autoImportPanel = new FPanel(new FGridBagLayout());
        autoImportPanel.add(autoImportCheckBox,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 0));
        autoImportCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "useAutoImportMnemonic"));

        return autoImportPanel;
    }

    /**
     * Lays the six rule buttons in one row and sets their mnemonics and icons from resources.
     */
    private Container createTableButtonPanel() {
        Container tableButtonPanel = new FPanel(new FGridBagLayout());

        // 1. row
        tableButtonPanel.add(addButton,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 7));
        tableButtonPanel.add(editButton,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 7));
        tableButtonPanel.add(deleteButton,
            FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 7));
        tableButtonPanel.add(cloneButton,
            FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 7));
        // Move Down is placed before Move Up in the row.
        tableButtonPanel.add(moveDownButton,
            FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 7));
        tableButtonPanel.add(moveUpButton,
            FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 0));

        // Mnemonics
        addButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "addButtonMnemonic"));
        editButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "editButtonMnemonic"));
        deleteButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "deleteButtonMnemonic"));
        cloneButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "cloneButtonMnemonic"));
        moveDownButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "moveDownMnemonic"));
        moveUpButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "moveUpMnemonic"));

        // Icons
        addButton.setIcon(Style.getCommonButtonIcon("add"));
        // The clone button is the only one of the six without an icon.
        editButton.setIcon(Style.getCommonButtonIcon("edit"));
        deleteButton.setIcon(Style.getCommonButtonIcon("delete"));
        moveUpButton.setIcon(Style.getCommonButtonIcon("navigate-up"));
        moveDownButton.setIcon(Style.getCommonButtonIcon("navigate-down"));

        return tableButtonPanel;
    }

    /**
     * Holds the new-host count label next to the Import button.
     */
    private Container createTargetDomainPanel() {
        Container targetDomainPanel;

        targetDomainPanel = new FPanel(new FGridBagLayout());

        // Starts with a "0" argument; init replaces the text with the real count from the domain
        // manager.
        numberOfHostsLabel = new FLabel(ResourceUtils.getResourceString(
                    "numberOfHostsLabel", new Object[] {"0"}));
        // Gives the label the component name newHostCount.
        numberOfHostsLabel.setName("newHostCount");
        targetDomainPanel.add(numberOfHostsLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0,
                0, 7));
        targetDomainPanel.add(importButton,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0,
                0, 0));

        importButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(
                "importMnemonic"));

        return targetDomainPanel;
    }

    /**
     * Creates the model and table, lets the table persist its layout through the session manager,
     * and adds a double-click shortcut to the domain chooser.
     */
    private void initTable() {
        rulesModel = new ImportRulesTableModel(fspmc);
        table = new FTable(rulesModel);
        table.setPropertiesStore(fspmc.getSessionManager());

        table.addMouseListener(new MouseAdapter() {

                public @Override
                void mouseClicked(MouseEvent event) {
                    // A left double-click on a cell in model column 2 opens the domain chooser for
                    // that row; double-clicks in other columns are left to the table.
                    if (SwingUtilities.isLeftMouseButton(event) &&
                            event.getClickCount() >= 2) {
                        Point point = event.getPoint();
                        int column = table.columnAtPoint(point);

                        if (2 == table
                                .convertColumnIndexToModel(column)) {
                            int row = table.rowAtPoint(point);
                            editTargetDomain(row);
                        }
                    }
                }

            });

        // Editors and renderers are set before the header is configured, and are set again
        // whenever the columns are restored or their visibility changes.
        initTableColumnModel();
        // With auto resize off the columns keep their own widths and the scroll pane scrolls
        // sideways when they are wider than the view.
        table.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);

        FTableHeader header = (FTableHeader) table.getTableHeader();
        // Right-clicking the header opens HeaderTableContextMenuShower's menu for hiding columns
        // and adding custom properties.
        header.setContextMenuShower(new HeaderTableContextMenuShower());
        header.setReorderingAllowed(true);
        // Rows are made tall enough for the largest host icon from DomainRenderingCustomizer.
        table.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());
    }

    /**
     * Assigns each view column the editor and renderer for its model index, so it must be rerun
     * after any change that rebuilds or reorders columns.
     */
    private void initTableColumnModel() {
        TableColumnModel colModel = table.getColumnModel();

        for (int i = 0; i < colModel.getColumnCount(); i++) {
            colModel.getColumn(i).setCellEditor(createEditor(
                    table.convertColumnIndexToModel(i)));
        }

        // One renderer instance is shared by all columns from model index 2 onward; columns 0 and
        // 1 keep their default renderers.
        ImportTableCellRenderer cellRenderer = new ImportTableCellRenderer();
        for (int i = 0; i < colModel.getColumnCount(); i++) {
            TableColumn column = colModel.getColumn(i);
            int index = table.convertColumnIndexToModel(i);

            switch (index) {
            case 0:
            case 1: {
                break;
            }

            default: {
                column.setCellRenderer(cellRenderer);

                break;
            }
            }
        }
    }

    /**
     * Returns null for model columns 0 to 2, leaving the table's own editor; column 3 gets a WINS
     * field, 4 a DNS field, 5 an IP field and all later columns a plain text field.
     */
    private TableCellEditor createEditor(int index) {
        FTextField field;

        switch (index) {
            case 0:
            case 1:
            case 2: {
                return null;
            }

            case 3: {
                field = createWinsField();

                break;
            }

            case 4: {
                field = createDnsField();

                break;
            }

            case 5: {
                field = createIpField();

                break;
            }

            default: {
                field = createOtherField();

                break;
            }
        }

        // Each call builds a new text field, so no two columns share an editor component.
        return new TableCellValueEditor(field);
    }

    /**
     * The field's document admits the pattern characters, and its listener recolours the text on
     * every insert, remove or change so errors show while typing.
     */
    private FTextField createWinsField() {
        RuleWinsNameDocument winsDocument = new RuleWinsNameDocument();
        final FTextField field = new FTextField(winsDocument);
        DocumentListener winDoc = new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    checkWinsField();
                }

                public void removeUpdate(DocumentEvent e) {
                    checkWinsField();
                }

                public void changedUpdate(DocumentEvent e) {
                    checkWinsField();
                }

                private void checkWinsField() {
                    field.setForeground(isValidWinsPattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
                }

            };

        winsDocument.addDocumentListener(winDoc);

        return field;
    }

    /**
     * The DNS field works like the WINS field, with its own document and check.
     */
    private FTextField createDnsField() {
        RuleDnsDocument dnsDocument = new RuleDnsDocument(4096);
        final FTextField field = new FTextField(dnsDocument);
        DocumentListener dnsDoc = new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    checkDnsField();
                }

                public void removeUpdate(DocumentEvent e) {
                    checkDnsField();
                }

                public void changedUpdate(DocumentEvent e) {
                    checkDnsField();
                }

                private void checkDnsField() {
                    if (isValidDnsPattern(field.getText())) {
                        field.setForeground(GOOD_COLOR);
                    } else {
                        field.setForeground(ERROR_COLOR);
                    }
                }

            };

        dnsDocument.addDocumentListener(dnsDoc);

        return field;
    }

    /**
     * The IP field works like the WINS field, with its own document and check.
     */
    private FTextField createIpField() {
        RuleIpDocument ipDocument = new RuleIpDocument(4096);
        final FTextField field = new FTextField(ipDocument);

        DocumentListener ipDoc = new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    checkIpField(field);
                }

                public void removeUpdate(DocumentEvent e) {
                    checkIpField(field);
                }

                public void changedUpdate(DocumentEvent e) {
                    checkIpField(field);
                }

                private void checkIpField(JTextField field) {
                    field.setForeground(isValidIpPattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
                }

            };

        ipDocument.addDocumentListener(ipDoc);

        return field;
    }

    /**
     * Custom-property columns get a plain document and are coloured by SimplePattern's check.
     */
    private FTextField createOtherField() {
        Document otherDocument = new FPlainDocument(4096, false);
        final FTextField field = new FTextField(otherDocument);
        DocumentListener ipDoc = new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    checkOtherField(field);
                }

                public void removeUpdate(DocumentEvent e) {
                    checkOtherField(field);
                }

                public void changedUpdate(DocumentEvent e) {
                    checkOtherField(field);
                }

                private void checkOtherField(JTextField field) {
                    field.setForeground(SimplePattern.isValidSimplePattern(field.getText()) ? GOOD_COLOR : ERROR_COLOR);
                }

            };

        otherDocument.addDocumentListener(ipDoc);

        return field;
    }

    public JComponent getComponent() {
        return (mainPanel);
    }

    /**
     * Recomputes every button from the current selection, row count and new-host count; the
     * context menu copies add, clone and delete from these buttons.
     */
    void updateButtons() {
        int[] selectedIndices = table.getSelectedRows();
        boolean selectionExists = false;
        boolean multipleSelectionExists = false;

        if (selectedIndices != null) {
            selectionExists = selectedIndices.length >= 1;
            multipleSelectionExists = selectedIndices.length > 1;
        }

        addButton.setEnabled(true);
        // Edit needs exactly one selected row and a selected column other than model column 0.
        editButton.setEnabled(selectionExists && !multipleSelectionExists && table.convertColumnIndexToModel(table.getSelectedColumn()) != 0);
        deleteButton.setEnabled(selectionExists);
        cloneButton.setEnabled(selectionExists && !multipleSelectionExists);

        if (selectionExists) {
            // With 4 rows, selecting row 0 disables Move Up and enables Move Down, and selecting
            // row 3 does the reverse; any multi-row selection disables both.
            moveUpButton.setEnabled((selectedIndices[0] != 0) &&
                (table.getModel().getRowCount() > 1) && !multipleSelectionExists);
            moveDownButton.setEnabled((table.getModel().getRowCount() > 1) &&
                (selectedIndices[0] != (table.getModel().getRowCount() - 1)) &&
                !multipleSelectionExists);
        } else {
            moveDownButton.setEnabled(selectionExists);
            moveUpButton.setEnabled(selectionExists);
        }

        // Import needs at least one rule in the loader and at least one pending new host.
        importButton.setEnabled((rulesModel.getImportRuleLoader().getSize() > 0) &&
            (fspmc.getDomainManager().getNewHostCount() > 0));
    }

    /**
     * Builds the list of column ids that the saved layout is matched against: "N" for column 0,
     * then each DomainProperty's id or the custom property's name.
     */
    private void restoreTableState() {
        int propCount = rulesModel.getColumnCount();
        List<String> columnIDs = new ArrayList<String>(propCount + 1);

        columnIDs.add("N");

        // Starts at 1 because column 0 already got its fixed id.
        for (int i = 1; i < propCount;
                i++) {
            Object property = rulesModel.getColumnProperty(i);

            if (property instanceof DomainProperty) {
                columnIDs.add(((DomainProperty) property).getId());
            } else {
                columnIDs.add((String) property);
            }
        }

        // Uses the same key as saveTableState, so the layout saved on dispose or before a custom
        // property is added comes back here.
        table.restoreUiState(fspmc.getSessionManager(),
            "fsa.ui.autoreg.importrule", columnIDs);
        // Restoring may rebuild or reorder columns, so the editors and renderers are assigned
        // again.
        initTableColumnModel();
    }

    /**
     * Returns true when the page may close and false when the user cancels after a failed save.
     */
    public boolean dispose() {
        // Column layout is saved first, so it persists even if the user cancels below.
        saveTableState();
        // Unregistered before the save attempt; the CANCEL branch registers it again because the
        // page then stays open.
        fspmc.getDomainManager().removeNewHostCountListener(newHostCountListener);

        // Repeats the save until it succeeds or the user picks ignore or cancel; only
        // RemoteAccessException leads to the prompt, and other exceptions leave the method.
        for (;;) {
            try {
                // Saves the rules together with the visible custom property names and the
                // auto-import flag.
                rulesModel.getImportRuleLoader().save(getVisibleCustomProperty(),
                    autoImportCheckBox.isSelected());

                break;
            } catch (RemoteAccessException ex) {
                // The message includes the exception, and retry is offered as the default choice.
                int answer = fspmc.getGuiManager().showOptionDialog(ResourceUtils.getResourceString(
                            "cannotSaveRules", new Object[] {ex}),
                        0,
                        0, null,
                        new Object[] {
                            ResourceUtils.getResourceString("retry"),
                            ResourceUtils.getResourceString("ignore"),
                            ResourceUtils.getResourceString("cancel")
                        }, ResourceUtils.getResourceString("retry"));

                switch (answer) {
                case IGNORE: {
                    // This break only leaves the switch; the break after the switch then ends the
                    // loop, so closing goes ahead without the rules being saved.
                    break;
                }

                case RETRY: {
                    // continue runs the save again.
                    continue;
                }

                case CANCEL: {
                    // Returning false stops the page from closing. Table state has already been
                    // saved. The host-count listener is added again and the count refreshed.
                    fspmc.getDomainManager().addNewHostCountListener(newHostCountListener);
                    updateNewHostCount(fspmc.getDomainManager().getNewHostCount());
                    updateButtons();
                    return false;
                }

                default: {
                    // Any answer other than 0, 1 or 2 ends in a RuntimeException that carries the
                    // save failure as its cause.
                    throw new RuntimeException("unexpected answer: " + answer, ex);
                }
                }

                break;
            }
        }

        // Reached after a successful save or IGNORE; the three shared listeners are removed from
        // both the buttons and the menu items.
        removeEventBindings();
        tableOperations.removeEventBindings();

        return true;
    }

    private void removeEventBindings() {
        deleteButton.removeActionListener(deleteActionListener);
        addButton.removeActionListener(addActionListener);
        cloneButton.removeActionListener(cloneActionListener);
    }

    private void saveTableState() {
        table.saveUiState(fspmc.getSessionManager(),
            "fsa.ui.autoreg.importrule");
    }

    /**
     * Extends the WINS name document so the text can hold '*' wildcards, but never two in a row.
     */
    private static final class RuleWinsNameDocument
        extends WinsNameDocument {

        /**
         * Rejects any string containing "**"; "AB*" and "A*B*" pass, "A**" fails.
         */
        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (ch == '*') {
                    if (i + 1 < str.length()) {
                        if (str.charAt(i + 1) == '*') {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Adds '*' to the characters the base document allows.
         */
        public boolean isAllowed(char ch) {
            return (ch == '*') || super.isAllowed(ch);
        }

    }

    /**
     * Extends the DNS document so the text can hold '*' wildcards, but never two in a row, and no
     * spaces.
     */
    private static final class RuleDnsDocument
        extends DnsDocument {

        RuleDnsDocument(int maxSize) {
            super(maxSize);
        }

        /**
         * '*' is always allowed; a space is refused even if the base document would accept it.
         */
        public boolean isAllowed(char ch) {
            return (ch == '*') || ((ch != ' ') && super.isAllowed(ch));
        }

        /**
         * Rejects any string containing "**", as the WINS document does.
         */
        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (ch == '*') {
                    if (i + 1 < str.length()) {
                        if (str.charAt(i + 1) == ch) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

    }

    /**
     * Extends the IP document with two extra characters and refuses spaces.
     */
    private static final class RuleIpDocument
        extends IpDocument {

        RuleIpDocument(int maxSize) {
            super(maxSize);
        }

        /**
         * '-' and '/' are allowed besides what the base document accepts; a space is refused even
         * if the base would allow it.
         */
        public boolean isAllowed(char ch) {
            return (ch == '-') || (ch == '/') ||
            ((ch != ' ') && super.isAllowed(ch));
        }

        /**
         * Rejects only strings containing "**"; every other string passes this check.
         */
        public boolean isAllowed(String str) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (ch == '*') {
                    if (i + 1 < str.length()) {
                        if (str.charAt(i + 1) == ch) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

    }

    /**
     * Marks cell validity with the same rules per column as checkRules and the editors, so bad
     * cells stand out in the table.
     */
    private static final class ImportTableCellRenderer
        extends FTableCellRenderer {

        ImportTableCellRenderer() {
        }

        /**
         * table, column and value come from FTableCellRenderer for the cell being drawn; the view
         * column is converted to its model index first.
         */
        protected boolean isValueValid() {
            int modelColumnIndex = table.convertColumnIndexToModel(column);

            if (modelColumnIndex == 3) {
                return isValidWinsPattern((String) value);
            } else if (modelColumnIndex == 5) {
                return isValidIpPattern((String) value);
            } else if (modelColumnIndex == 4) {
                return isValidDnsPattern((String) value);
            } else if (modelColumnIndex == 2) {
                // The target domain cell is valid only when it holds a CompositeDomain; any other
                // value, including null, is invalid.
                return (value instanceof CompositeDomain);
            } else {
                // Columns past 5 are custom properties, checked as simple patterns.
                return SimplePattern.isValidSimplePattern((String) value);
            }
        }

    }

    /**
     * Text-field editor that commits trimmed text and clears the field after each edit, so the
     * next cell never starts with stale text.
     */
    private static class TableCellValueEditor
        extends FTableCellEditor {

        private final FTextField field;

        TableCellValueEditor(FTextField field) {
            super(field);
            this.field = field;
        }

        /**
         * Trims the text, so " AB* " is stored as "AB*".
         */
        public Object getCellEditorValue() {
            return field.getText().trim();
        }

        /**
         * Clears the field after the base class has stopped editing, and returns true whatever the
         * base class reported.
         */
        public boolean stopCellEditing() {
            super.stopCellEditing();
            field.setText(null);

            return true;
        }

        /**
         * Clears the field after cancelling, as stopCellEditing does.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            field.setText(null);
        }

    }

    /**
     * The layout is saved before the model gains the new column and restored after it, so the
     * existing columns keep their widths and order.
     */
    void addCustomProperty(String name) {
        saveTableState();
        rulesModel.addCustomProperty(name);
        restoreTableState();
    }

    /**
     * True when the loader already has a custom property with this id, which lets callers reject a
     * duplicate before addCustomProperty.
     */
    boolean customPropertyExist(String name) {
        return (rulesModel.getImportRuleLoader().getCustomPropertyIdSet().contains(
            name));
    }

    /**
     * Header menu that shows or hides optional columns and opens the dialog for a new custom
     * property.
     */
    final class HeaderTableContextMenuShower
        extends ContextMenuShower {

        private final FMenuItem addCustom;

        HeaderTableContextMenuShower() {
            addCustom = new FMenuItem(ResourceUtils.getResourceString(
                        "addCustomPropertyMenuItem"));

            // The dialog gets this page, through which it can reach customPropertyExist and
            // addCustomProperty.
            ActionListener customListener = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        NewCustomPropertyDialog dialog = new NewCustomPropertyDialog(ImportRulesPage.this);
                        dialog.show();
                    }

                };

            addCustom.addActionListener(customListener);
        }

        /**
         * Rebuilds the menu on each opening so it lists the current columns and their visibility.
         */
        protected void showContextMenu(int x, int y) {
            final FTableColumnModel columnModel = (FTableColumnModel) header.getColumnModel();
            ItemListener listener = new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
                        // The column's position in the full column list was stored on the item as
                        // a client property, so one listener serves every item.
                        int index = ((Integer) item.getClientProperty("index")).intValue();
                        columnModel.setColumnVisible(index, item.isSelected());
                        // Editors and renderers are assigned again after a column is shown or
                        // hidden.
                        initTableColumnModel();
                    }

                };

            // Clears the items left from the previous opening before the menu is built again.
            contextMenu.removeAll();

            List<TableColumn> allColumns = columnModel.getAllColumns();
            int columnCount = allColumns.size();

            for (int i = 0; i < columnCount; i++) {
                boolean visible = columnModel.isColumnVisible(i);
                Object headerValue = allColumns.get(i).getHeaderValue();
                // One check box per column, ticked when that column is visible.
                JCheckBoxMenuItem item = new FCheckBoxMenuItem((headerValue != null) ? headerValue.toString() : "",
                        visible);

                // Columns with no header, a blank header, the enabled column and the target domain
                // column get no item, so the user cannot hide them.
                if (headerValue == null || headerValue.equals(" ") ||
                        headerValue.equals(ImportRulesTableModel.ENABLED_COLUMN_NAME) ||
                        headerValue.equals(ImportRulesTableModel.TARGET_DOMAIN_COLUMN_NAME)) {
                    continue;
                }

                item.addItemListener(listener);
                item.putClientProperty("index", IntegerUtils.asInteger(i));
                contextMenu.add(item);
            }

            contextMenu.addSeparator();

            // The entry for adding a custom property always comes last, after a separator.
            contextMenu.add(addCustom);
            contextMenu.pack();
            contextMenu.show(header, x, y);
        }

    }

    /**
     * Receives progress from importHosts; only errors and the end of the import show anything to
     * the user.
     */
    final class HostImportObserverImpl
        implements HostImportObserver {

        public void startImport() {
        }

        /**
         * Shows the exception inside the cannotAddHosts text taken from NewHostsPage's resources.
         */
        public void importError(Throwable e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString(
                    NewHostsPage.class, "cannotAddHosts", new Object[] {e}));
        }

        /**
         * Shows one message when the import ends; selectedRowsLength is not used here.
         */
        public void endImport(int addedHostsCount, int selectedRowsLength) {
            String message;

            // A positive count fills in the notAllHaveBeenImported text; zero or less shows
            // noHostsHaveBeenImported.
            if (addedHostsCount > 0) {
                message = ResourceUtils.getResourceString("notAllHaveBeenImported",
                        new Object[] {
                            IntegerUtils.asInteger(addedHostsCount)
                        });
            } else {
                message = ResourceUtils.getResourceString("noHostsHaveBeenImported");
            }

            fspmc.getGuiManager().showInfoMessage(message);
        }

    }

    /**
     * Null or empty passes. Otherwise the '*' wildcards are removed and the rest must be a valid
     * WINS name: "AB*" is checked as "AB", and "**" leaves nothing, so it passes.
     */
    private static boolean isValidWinsPattern(String winsPattern) {
        if (StringUtils.isNullOrEmpty(winsPattern)) {
            return true;
        } else {
            // remove all asterisk '*'
            winsPattern = winsPattern.replaceAll("\\*", "");
            // if exluding asterisk is now empty lets say that is ok
            return StringUtils.isNullOrEmpty(winsPattern) ||
                WinsNameUtils.isValidWinsName(winsPattern);
        }
    }

    /**
     * Null or empty passes. Each '*' becomes the letter 'o' so a wildcard counts as one label
     * character: "*.corp" is checked as "o.corp".
     */
    private static boolean isValidDnsPattern(String dnsPattern) {
        if (StringUtils.isNullOrEmpty(dnsPattern)) {
            return true;
        } else {
            // replace each asterisk '*' with a valid name character
            dnsPattern = dnsPattern.replace("*", "o");
            return StringUtils.isNullOrEmpty(dnsPattern) ||
                DnsNameUtils.isValidDnsName(dnsPattern);
        }
    }

    /**
     * Null or empty passes; anything else must satisfy IpAddressUtils.isValidIpAddress with all
     * three flags set to true.
     */
    private static boolean isValidIpPattern(String ipPattern) {
        // null or empty is allowed
        return ((ipPattern == null) || (ipPattern.length() == 0) ||
        IpAddressUtils.isValidIpAddress(ipPattern, true, true, true));
    }

    /**
     * Table context menu whose entries reuse the page's shared listeners and copy the enabled
     * state of the buttons.
     */
    private class ImportRulesTableOperations
        extends CommonTableOperations {

        private final FMenuItem deleteMenuItem;
        private final FMenuItem cloneMenuItem;
        private final FMenuItem addMenuItem;
        private final FMenuItem changeTargetDomainMenuItem;

        ImportRulesTableOperations() {

            deleteMenuItem = new FMenuItem(ResourceUtils.getResourceString(
                        ImportRulesPage.class, "deleteButton"));
            cloneMenuItem = new FMenuItem(ResourceUtils.getResourceString(
                        ImportRulesPage.class, "cloneButton"));
            addMenuItem = new FMenuItem(ResourceUtils.getResourceString(
                        ImportRulesPage.class, "addButton"));
            changeTargetDomainMenuItem = new FMenuItem(ResourceUtils.getResourceString(
                        ImportRulesPage.class, "changeTargetDomain"));
        }

        /**
         * The accelerators Delete and Alt+T match the table's key listener, and Alt+A and Alt+C
         * are shown for add and clone; only add and delete get icons.
         */
        protected void initContextMenu() {
            super.initContextMenu();
            addMenuItem.setIcon(Style.getCommonMenuIcon("add"));
            deleteMenuItem.setIcon(Style.getCommonMenuIcon("delete"));
            addMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                    KeyEvent.ALT_MASK));
            cloneMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                    KeyEvent.ALT_MASK));
            deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_DELETE, 0));
            changeTargetDomainMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                    KeyEvent.ALT_MASK));
            // These shared listener fields must already be assigned by createEventBindings when
            // this runs.
            deleteMenuItem.addActionListener(deleteActionListener);
            addMenuItem.addActionListener(addActionListener);
            cloneMenuItem.addActionListener(cloneActionListener);
            changeTargetDomainMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        editTargetDomain();
                    }

                });
            contextMenu.addSeparator();
            contextMenu.add(addMenuItem);
            contextMenu.add(cloneMenuItem);
            contextMenu.add(changeTargetDomainMenuItem);
            contextMenu.addSeparator();
            contextMenu.add(deleteMenuItem);
        }

        /**
         * Reads the buttons' enabled state, so it is only current after updateButtons has run;
         * changing the target needs exactly one selected row.
         */
        protected void updateContextMenu() {
            super.updateContextMenu();
            addMenuItem.setEnabled(addButton.isEnabled());
            cloneMenuItem.setEnabled(cloneButton.isEnabled());
            deleteMenuItem.setEnabled(deleteButton.isEnabled());

            int[] selectedIndices = table.getSelectedRows();
            changeTargetDomainMenuItem.setEnabled(selectedIndices != null &&
                selectedIndices.length == 1);
        }

        /**
         * Called from dispose together with the page's removeEventBindings; the change-target
         * listener is not removed here.
         */
        void removeEventBindings() {
            deleteMenuItem.removeActionListener(deleteActionListener);
            addMenuItem.removeActionListener(addActionListener);
            cloneMenuItem.removeActionListener(cloneActionListener);
        }

    }

}
