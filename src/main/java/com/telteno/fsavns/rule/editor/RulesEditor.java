/*
 * Provides the rules-table editor: a table model over firewall rule rows, shared cell renderers,
 * toolbar, key and checkbox actions for moving, adding, editing and clearing rules, and a
 * security-level combo box whose selection the model and wizard read through
 * getCurrentSecurityLevel. start() must fill that combo box before the parent start runs, and the
 * combo's listener is detached while it is refilled. Rule order is driven by string priorities:
 * every add and move writes a priority computed by FloatAsString.between from neighbouring rows,
 * with "!" and "?" as the open lower and upper bounds. Shared state is the levels array that
 * parallels the combo items, the user's chosen level id, and the restoreSdr flag carried into the
 * next start().
 */
package com.telteno.fsavns.rule.editor;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTrapRoot;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.rule.wizard.RuleWizard;
import com.telteno.fspm.policy.FloatAsString;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.domain.Domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Holds the product context fixed at construction, renderers created on first use, and the
 * security-level state. It casts the model, selection model and combo box to the concrete rules
 * types throughout.
 */
public class RulesEditor extends TableEditor {
    /**
     * Created once in the constructor and passed to the table model, the editor component and
     * every RuleWizard, so all of them see the same product.
     */
    private final FirewallProductContext productContext;

    private ServicesTableCellRenderer servicesCellRenderer = null;
    private RulesTableCellRenderer rulesCellRenderer = null;
    private EnabledFieldTableCellRenderer enabledFieldCellRenderer = null;
    private SendAlertTableCellRenderer sendAlertCellRenderer = null;
    private RemoteHostTableCellRenderer remoteHostCellRenderer = null;

    /**
     * Security level ids in the same order as the combo box items, so combo index i maps to
     * levels[i]. Only rows whose filtering mode is "0" get an entry. Stays null until a non-empty
     * levels table has been read.
     */
    private String[] levels = null;
    /**
     * Stored as an id rather than a name so that, after the combo box is rebuilt in
     * setupSecurityLevelsComboBox, the same level can be found again by comparing ids.
     */
    private String securityLevelIdSelectedByUser = null;
    /**
     * Kept in a field so setupSecurityLevelsComboBox can remove it before refilling the combo box
     * and add it back afterwards.
     */
    private ItemListener securityLevelItemListener;
    private boolean columnModelInited = false;
    /**
     * Set when a move shifts a neighbour across the SDR row; start() clears it and runs
     * setDefaultSelection even if rows are still selected.
     */
    private boolean restoreSdr = false;

    public RulesEditor() {
        // The factory is called from the constructor, so an override runs before any subclass
        // field initializers and must not depend on them.
        productContext = createFirewallProductContext();
    }

    protected FirewallProductContext createFirewallProductContext() {
        return new InternetShieldContext(fspmc);
    }

    @Override
    protected PolicyTableModel createTableModel() {
        return new RulesPolicyTableModel(fspmc, this, productContext);
    }

    @Override
    protected void initTableModel() {
        // Assumes the table was built with a RulesSelectionModel; any other selection model fails
        // this cast with ClassCastException. Linking the two lets the selection model consult the
        // rules model.
        RulesSelectionModel selectionModel = (RulesSelectionModel) getTableComponent().getSelectionModel();
        selectionModel.setRulesTableModel((RulesPolicyTableModel) getModel());
    }

    RulesPolicyTableModel getRulesTableModel() {
        // The cast holds as long as createTableModel returns a RulesPolicyTableModel.
        return (RulesPolicyTableModel) getModel();
    }

    @Override
    protected void setupColumnModel() {
        // The column model is set up only once; later calls are ignored.
        if (!columnModelInited) {
            super.setupColumnModel();
            columnModelInited = true;
        }
    }

    @Override
    protected TableCellEditor getCellEditor(int column) {
        // No column is edited in place; rule changes go through RuleWizard in
        // editCellActionPerformed and addRule.
        return null;
    }

    @Override
    protected TableCellRenderer getCellRenderer(int columnNodeIndex) {
        // Each renderer is created on first request and then reused for later calls. Columns 2, 4,
        // 5 and 7 get their own renderer types, and every other column shares one
        // RulesTableCellRenderer.
        switch (columnNodeIndex) {
        case 2:
            if (enabledFieldCellRenderer == null) {
                enabledFieldCellRenderer = new EnabledFieldTableCellRenderer(this);
            }
            return enabledFieldCellRenderer;
        case 4:
            if (remoteHostCellRenderer == null) {
                remoteHostCellRenderer = new RemoteHostTableCellRenderer(this);
            }
            return remoteHostCellRenderer;
        case 5:
            if (servicesCellRenderer == null) {
                servicesCellRenderer = new ServicesTableCellRenderer(this);
            }
            return servicesCellRenderer;
        case 7:
            if (sendAlertCellRenderer == null) {
                sendAlertCellRenderer = new SendAlertTableCellRenderer(this);
            }
            return sendAlertCellRenderer;
        default:
            if (rulesCellRenderer == null) {
                rulesCellRenderer = new RulesTableCellRenderer(this);
            }
            return rulesCellRenderer;
        }
    }

    @Override
    protected PolicyEditorComponent createComponent() {
        return new RulesEditorComponent(productContext);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // In read-only mode none of the move, add, restore, key or checkbox handlers are attached.
        // The security-level listener further down is attached in both modes.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            component.addActionListener(20, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveUpActionPerformed();
                }
            });
            component.addActionListener(21, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    moveDownActionPerformed();
                }
            });
            component.addActionListener(24, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Passes the selected row itself, so the new rule gets a priority between the
                    // rows before and at the selection. For example, selected row 3 yields
                    // getPriorityBefore(3), which lies between rows 2 and 3, whereas the add-row
                    // action passes selection + 1.
                    addRule(getTableComponent().getSelectedRow());
                }
            });

            component.addActionListener(26, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    RulesPolicyTableModel rulesTableModel = getRulesTableModel();
                    // The anchor is read before clearUdr changes the rows, and selectRow later
                    // clamps it into the rule range.
                    int selectedRowToRestore = getSelectedRowToRestore();
                    rulesTableModel.clearUdr();
                    updateUdrHandlingComponents();
                    int userDefinedRulesIndex = rulesTableModel.getUdrIndex();
                    if (userDefinedRulesIndex != -1) {
                        // Select the user defined rules row if it exists.
                        selectedRowToRestore = userDefinedRulesIndex;
                    }
                    selectRow(selectedRowToRestore);
                }
            });
            // Enter edits and Delete clears rows only when the matching buttons are enabled.
            getTableComponent().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The component with id 4 is enabled or disabled by updateEditRemoveState, so
                    // Enter edits only when a single row that is neither UDR nor inherited is
                    // selected.
                    if (component.getComponentById(4, JComponent.class).isEnabled()) {
                        editCellActionPerformed();
                    }
                }
            });
            getTableComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent event) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                    case KeyEvent.VK_DELETE:
                        // The component with id 5 is kept in step by updateEditRemoveState, so
                        // Delete follows the same row checks as the clear button.
                        if (component.getComponentById(5, JComponent.class).isEnabled()) {
                            clearRowsActionPerformed();
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
            if (productContext.isUserDefinableRulesSupported()) {
                final FCheckBox allowUdrCheckBox =
                    (FCheckBox) component.getComponentById(25, FCheckBox.class);
                allowUdrCheckBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Row to select is taken before the change of the model
                        int selectedRowToRestore = getSelectedRowToRestore();
                        RulesPolicyTableModel rulesTableModel = getRulesTableModel();
                        // A dimmed checkbox marks an inherited UDR (see
                        // updateUdrHandlingComponents), so a click clears the local UDR instead of
                        // toggling it on or off.
                        if (allowUdrCheckBox.isDimmed()) {
                            rulesTableModel.clearUdr();
                        } else {
                            rulesTableModel.setUdrEnabled(allowUdrCheckBox.isSelected());
                        }
                        updateUdrHandlingComponents();
                        int userDefinedRulesIndex = rulesTableModel.getUdrIndex();
                        if (userDefinedRulesIndex != -1) {
                            // Select the user defined rules row if it exists.
                            selectedRowToRestore = userDefinedRulesIndex;
                        }
                        selectRow(selectedRowToRestore);
                    }
                });
            }
            component.addActionListener(23, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Row to select is taken before the change of the model
                    int selectedRowToRestore = getSelectedRowToRestore();
                    RulesPolicyTableModel rulesTableModel = getRulesTableModel();
                    // Component 23 is shown only when an inherited UDR is present, so this turns
                    // that inherited rule back to the normal state.
                    rulesTableModel.setUdrState(UdrState.UDR_NORMAL);
                    updateUdrHandlingComponents();

                    int userDefinedRulesIndex = rulesTableModel.getUdrIndex();
                    if (userDefinedRulesIndex != -1) {
                        // Select the user defined rules row if it exists.
                        selectedRowToRestore = userDefinedRulesIndex;
                    }
                    selectRow(selectedRowToRestore);
                }
            });
        }
        FComboBox securityLevelComboBox = getSecurityLevelComboBox();
        securityLevelComboBox.addItemListener(securityLevelItemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The chosen level is saved by id before the model is invalidated, so a later
                // rebuild of the combo box can restore it.
                securityLevelIdSelectedByUser = getCurrentSecurityLevel();
                getRulesTableModel().invalidate();

                updateUdrHandlingComponents();
                updateEditRemoveState();
                // Requests row 0; selectRow raises it to the model's first rule index.
                selectRow(0);
            }
        });
    }

    @Override
    public void start(EditingSession editingSession) {
        // Captured before setEditingSession replaces the session, so setDefaultSelection can tell
        // whether the domain changed.
        Domain previousDomain = (getEditingSession() != null) ? getEditingSession().getDomain() : null;
        setEditingSession(editingSession);

        // Security level combo box is set up before parent start() call,
        // which initializes the table model.
        setupSecurityLevelsComboBox();
        super.start(editingSession);

        // Runs after the parent start so the UDR checkbox and restore buttons reflect the freshly
        // loaded model.
        updateUdrHandlingComponents();

        // Selects SDR row (see RulesPolicyTableModel) if nothing is selected or
        // restoreSdr flag was set after moving a rule around the SDR row.
        if (getTableComponent().getSelectedRowCount() == 0 || restoreSdr) {
            restoreSdr = false;
            setDefaultSelection(previousDomain);
        }
    }

    private void setDefaultSelection(Domain previousDomain) {
        Domain currentDomain = getEditingSession().getDomain();
        // Compares domain objects by identity. The SDR row is selected only when a domain is set
        // and it is a different object from the one in the previous session; otherwise the
        // selection is left alone.
        if (currentDomain != null && previousDomain != currentDomain) {
            RulesPolicyTableModel rulesTableModel = getRulesTableModel();
            int subDomainIndex = rulesTableModel.getSdrIndex();
            getTableComponent().setRowSelectionInterval(subDomainIndex, subDomainIndex);
        }
    }

    private void setupSecurityLevelsComboBox() {
        FComboBox cBox = getSecurityLevelComboBox();
        // Without removing the listener, removeAllItems, addItem and setSelectedItem could fire
        // itemStateChanged, which would overwrite the user's level id and invalidate the model in
        // the middle of the rebuild.
        cBox.removeItemListener(securityLevelItemListener);
        cBox.removeAllItems();
        String securityLevelNameSelectedByUser = null;

        MIB mib = fspmc.getMibManager().getMib(productContext.getProductOid());
        MIBTable securityLevelsTableMibNode =
            (MIBTable) mib.getNode(productContext.getSecurityLevelsTableOid(), getMibVersion());
        PolicyTable secLevelsTable = getEditingSession().getPolicies().getTable(securityLevelsTableMibNode, getMibVersion());

        final int securityLevelsTableSize = secLevelsTable.getRows().size();
        // With an empty levels table, levels keeps whatever it held before, while the combo box is
        // left empty.
        if (securityLevelsTableSize > 0) {
            List<String> levelsList = new ArrayList<String>(securityLevelsTableSize);
            for (int i = 0; i < securityLevelsTableSize; i++) {
                List<String> rowValues = ((PolicyTableRow) secLevelsTable.getRows().get(i)).getValues();
                // Column 1 holds the display name (trimmed), column 5 the filtering mode and
                // column 0 the id. A null id becomes "" so the equals call below never receives
                // null.
                String name = rowValues.get(1).trim();
                String filteringModeValue = rowValues.get(5);
                // add only security levels with filtering mode "0" into combo
                if (filteringModeValue.equals("0")) {
                    cBox.addItem(name);

                    String id = rowValues.get(0);
                    if (id == null) {
                        id = "";
                    }
                    levelsList.add(id);
                    // A level the user picked earlier is matched by id, and its current name is
                    // then used to select it in the rebuilt combo box.
                    if (id.equals(securityLevelIdSelectedByUser)) {
                        securityLevelNameSelectedByUser = name;
                    }
                }
            }
            levels = levelsList.toArray(new String[levelsList.size()]);
        }
        // Without a previous user choice, the active security level leaf of the current policies
        // is passed to setSelectedItem unchanged. This happens only when a domain is selected.
        if (securityLevelNameSelectedByUser == null) {
            MIBNode activeSecurityLevelNode = mib.getNode(productContext.getActiveSecurityLevelOid(), getEditingSession().getMibVersion());
            Domain selectedDomain = getEditingSession().getDomain();
            if (selectedDomain != null) {
                String activeSecurityLevel = getEditingSession().getPolicies().getLeafSetting((MIBLeaf)activeSecurityLevelNode);
                cBox.setSelectedItem(activeSecurityLevel);
            }
        } else {
            cBox.setSelectedItem(securityLevelNameSelectedByUser);
        }
        // The listener is re-attached only after the selection is set, so restoring the selection
        // does not count as a user choice.
        cBox.addItemListener(securityLevelItemListener);
    }

    @Override
    public boolean hasFinalizableSettings() {
        // This editor never reports settings that need finalizing.
        return false;
    }

    @Override
    protected void addRowActionPerformed() {
        // Inserts after the selection: selected row 3 gives a priority between rows 3 and 4. With
        // no selection, getSelectedRow returns -1, so the index becomes 0 and the lower bound is
        // "!", which puts the rule before row 0.
        addRule(getTableComponent().getSelectedRow() + 1);
    }

    private void addRule(int newRulePosition) {
        RuleWizard ruleWizard = new RuleWizard(fspmc, getEditingSession(), productContext, getRowDefaults());
        String securityLevel = getCurrentSecurityLevel();
        ruleWizard.start(null, securityLevel, getServicesTable(), getTableMibNode(), getMibVersion(), getTrapsRoot());
        if (ruleWizard.isFinished()) {
            // Starts from getRowDefaults, which has one extra trailing slot. After the wizard
            // fills the fields, column 1 is overwritten with the computed priority, so the rule's
            // position comes from newRulePosition and not from the wizard.
            String[] newRowFields = getRowDefaults();
            ruleWizard.fillRow(newRowFields);
            newRowFields[1] = getPriorityBefore(newRulePosition);
            PolicyTableRow newRow = new PolicyTableRow(newRowFields);
            addRow(newRow);
        }
    }

    @Override
    protected void editCellActionPerformed() {
        RulesPolicyTableModel rulesTableModel = getRulesTableModel();
        RuleWizard wizard = new RuleWizard(fspmc, getEditingSession(), productContext, getRowDefaults());

        String securityLevel = getCurrentSecurityLevel();
        int selectedRuleIndex = getTableComponent().getSelectedRow();
        // The wizard starts from the selected row and fills a copy of its values. The old row is
        // then swapped for the new one as a whole.
        PolicyTableRow oldRow = rulesTableModel.getRow(selectedRuleIndex);
        wizard.start(oldRow, securityLevel, getServicesTable(), getTableMibNode(), getMibVersion(), getTrapsRoot());
        if (wizard.isFinished()) {
            PolicyTableRow newRow = new PolicyTableRow(wizard.fillRow(oldRow.valuesToArray()));
            replaceRow(oldRow, newRow);
        }
    }

    private PolicyTable getServicesTable() {
        MIBTable servicesTableMibNode =
            (MIBTable) getTableMibNode().getMib().getNode(productContext.getServicesTableOid(), getMibVersion());
        return getEditingSession().getPolicies().getTable(servicesTableMibNode, getMibVersion());
    }

    private MIBTrapRoot getTrapsRoot() {
        // The trap root is taken from the product that owns the rules table's MIB.
        return getTableMibNode().getMib().getCompany().getProduct().getTrapRoot();
    }

    @Override
    protected void clearRowsActionPerformed() {
        int selectedRowCount = getTableComponent().getSelectedRowCount();
        // Nothing happens unless rows are selected and the confirmation returns 0. The prompt uses
        // a singular or plural resource key depending on the count.
        if ((selectedRowCount > 0)
                && (fspmc.getGuiManager().askConfirmation((ResourceUtils.getResourceString(selectedRowCount == 1 ? "clearRow?" : "clearRows?"))) == 0)) {
            int[] selectedRows = getTableComponent().getSelectedRows();
            int selectedRowToRestore = getSelectedRowToRestore();
            RulesPolicyTableModel model = getRulesTableModel();
            boolean handlePredefinedRulesSpecially = getEditingSession().getDomain().isRoot();
            IntList rowsToRemove = new IntList();
            int restoredPredefinedRowsCount = 0;
            // Walks the selection from last to first, so rowsToRemove is built in descending index
            // order.
            for (int i = selectedRows.length; --i >= 0; ) {
                int selectedRow = selectedRows[i];
                // At the root domain, predefined rules are counted so the user can be told they
                // were restored. SDR rows and inherited rows are silently left out of the removal.
                if (handlePredefinedRulesSpecially && model.isPredefinedRule(selectedRow)) {
                    restoredPredefinedRowsCount++;
                }
                if (!model.isSdr(selectedRow) && !model.isRowInherited(selectedRow)) {
                    rowsToRemove.add(selectedRow);
                }
            }
            // The flag makes the model treat predefined rules specially only when the domain is
            // the root.
            model.removeRows(rowsToRemove.toIntArray(), handlePredefinedRulesSpecially);
            selectRow(selectedRowToRestore);
            if (restoredPredefinedRowsCount > 0) {
                fspmc.getGuiManager().showInfoMessage(ResourceUtils.getResourceString("defaultRulesWereRestored"));
            }

            updateEditRemoveState();
            selectRow(selectedRowToRestore);
        }
    }

    @Override
    protected void clearTableActionPerformed() {
        boolean handlePredefinedRulesSpecially = getEditingSession().getDomain().isRoot();
        // The dialog returns the option index: YES (0) clears every security level, NO (1) clears
        // only the current level, and cancel or closing the dialog does nothing. Cancel is the
        // default button.
        Object[] options = {
                ResourceUtils.getResourceString("allSecLevels"),
                ResourceUtils.getResourceString("currentSecLevels"),
                ResourceUtils.getResourceString("cancel")};
        int answer = fspmc.getGuiManager().showOptionDialog(
                ResourceUtils.getResourceString("clearTable?"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[2]);
        if (answer == JOptionPane.YES_OPTION) {
            clearTable();
        } else if (answer == JOptionPane.NO_OPTION) {
            int selectedRowToRestore = getSelectedRowToRestore();
            RulesPolicyTableModel model = getRulesTableModel();
            IntList rowsToClear = new IntList();
            // For the current level, only non-SDR rows that are overridden locally are removed,
            // and the UDR is cleared. Predefined rules get no special handling here because false
            // is passed.
            for (int i = 0; i < model.getRowCount(); i++) {
                if (!model.isSdr(i) && isOverriddenRule(i)) {
                    rowsToClear.add(i);
                }
            }
            model.removeRows(rowsToClear.toIntArray(), false);
            model.clearUdr();
            selectRow(selectedRowToRestore);
            updateEditRemoveState();

            updateUdrHandlingComponents();
        }

        // The info message appears only at the root domain and only after one of the two clear
        // options ran, and its key depends on which option was chosen.
        if ((answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) && handlePredefinedRulesSpecially) {
            fspmc.getGuiManager().showInfoMessage(ResourceUtils.getResourceString(answer == JOptionPane.YES_OPTION ? "defaultRulesWereRestored.allSecLevels" : "defaultRulesWereRestored.currentSecLevel"));
        }

    }

    @Override
    protected void forceTableActionPerformed() {
        // forceTable runs only when the user confirms.
        if(fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("forceTable?"), 1)) {
            forceTable();
        }
    }

    void moveUpActionPerformed() {
        int iRow = getTableComponent().getSelectedRow();
        if (getRulesTableModel().isSdr(iRow)) {
            // The SDR row itself keeps its priority; the row above it is moved down across it.
            // With the SDR at row 4, moveDown(3, 3) becomes insertBefore(3, 5), which gives row 3
            // a priority between rows 4 and 5, so the SDR ends up one row higher.
            moveDown(iRow - 1, iRow - 1);
            // Re-select the SDR row on the next start()
            restoreSdr = true;
        } else {
            moveUp(iRow, iRow - 1);
        }

        updateEditRemoveState();
    }

    void moveDownActionPerformed() {
        int iRow = getTableComponent().getSelectedRow();
        if (getRulesTableModel().isSdr(iRow)) {
            // Mirror of the move-up case: with the SDR at row 4, moveUp(5, 5) becomes
            // insertBefore(5, 4), which gives row 5 a priority between rows 3 and 4, so the SDR
            // ends up one row lower.
            moveUp(iRow + 1, iRow + 1);
            // Re-select the SDR row on the next start()
            restoreSdr = true;
        } else {
            moveDown(iRow, iRow + 1);
        }
        updateEditRemoveState();
    }

    private void moveUp(int ruleIndex, int rowToSelect) {
        RulesPolicyTableModel tableModel = getRulesTableModel();
        // Only a UDR row gets the boundary handling; all other rows go straight to the priority
        // rewrite.
        if (tableModel.isUdr(ruleIndex)) {
            int firstIndex = tableModel.getFirst();
            int lastIndex = tableModel.getLast();
            if (ruleIndex <= firstIndex) {
                // User defined rule (UDR) becomes first after moving up, so switch
                // it to the forced first state and select the first row.
                tableModel.setUdrState(UdrState.UDR_FORCED_FIRST);
                getTableComponent().setRowSelectionInterval(0, 0);
                return;
            }
            if (ruleIndex > lastIndex) {
                // User defined rule is after the last rule; just give it a priority
                // after the last rule instead of forcing it to be last.
                String newPriority = FloatAsString.between(tableModel.getRulePriority(lastIndex), "?");
                tableModel.setRulePriority(ruleIndex, newPriority);
                return;
            }
        }
        // A row at index r gets a priority between rows r-2 and r-1. For example, row 5 gets
        // getPriorityBefore(4), which places it between rows 3 and 4.
        insertBefore(ruleIndex, ruleIndex - 1, rowToSelect);
    }

    private void moveDown(int ruleIndex, int rowToSelect) {
        RulesPolicyTableModel tableModel = getRulesTableModel();
        if (tableModel.isUdr(ruleIndex)) {
            int firstIndex = tableModel.getFirst();
            int lastIndex = tableModel.getLast();
            if (ruleIndex >= lastIndex) {
                // User defined rule (UDR) becomes last after moving down, so switch
                // it to the forced last state and select the last row.
                tableModel.setUdrState(UdrState.UDR_FORCED_LAST);
                getTableComponent().setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
                return;
            }
            if (ruleIndex < firstIndex) {
                // User defined rule is before the first rule; just give it a priority
                // before the first rule instead of forcing it to be first.
                String newPriority = FloatAsString.between("!", tableModel.getRulePriority(firstIndex));
                tableModel.setRulePriority(ruleIndex, newPriority);
                return;
            }
        }
        // A row at index r gets a priority between rows r+1 and r+2. For example, row 5 gets
        // getPriorityBefore(7), which places it between rows 6 and 7.
        insertBefore(ruleIndex, ruleIndex + 2, rowToSelect);
    }

    /**
     * Only the priority of the original row is written through the model.
     */
    private void insertBefore(int origRuleIndex, int upperBoundIndex, int rowToSelect) {
        RulesPolicyTableModel rulesTableModel = getRulesTableModel();
        String priority = getPriorityBefore(upperBoundIndex);
        rulesTableModel.setRulePriority(origRuleIndex, priority);
    }

    private String getPriorityBefore(int upperBoundIndex) {
        // Returns a priority between the rows at (upperBoundIndex - 1) and
        // upperBoundIndex. A hidden user defined rule after the lower row
        // is taken as the lower bound.
        RulesPolicyTableModel model = getRulesTableModel();
        String lowerBound = "!";
        int lowerBoundIndex = upperBoundIndex - 1;
        // Only SDR rows and locally overridden rows give their priority as a bound. An inherited
        // neighbour leaves the default "!" or "?" in place.
        if (lowerBoundIndex >= 0) {
            if (model.isThereHiddenUdrRuleAfter(lowerBoundIndex)) {
                lowerBound = model.getUdrPriority();
            } else if (model.isSdr(lowerBoundIndex) || isOverriddenRule(lowerBoundIndex)) {
                lowerBound = model.getRulePriority(lowerBoundIndex);
            }

        }
        // For example, upperBoundIndex 0 gives lowerBoundIndex -1, so the lower bound is "!". An
        // upperBoundIndex equal to the row count keeps the upper bound at "?".
        String upperBound = "?";
        if (upperBoundIndex < model.getRowCount() && (model.isSdr(upperBoundIndex) || isOverriddenRule(upperBoundIndex))) {
            upperBound = model.getRulePriority(upperBoundIndex);
        }
        return FloatAsString.between(lowerBound, upperBound);

    }

    private boolean isOverriddenRule(int index) {
        // Maps the view index to the real index in currentTable and reports a row as overridden
        // when that row is not inherited.
        return !((PolicyTableRow) currentTable.getRows().get(getRulesTableModel().getRealRowIndex(index))).isInherited();
    }

    @Override
    protected void updateEditRemoveState() {
        // In read-only mode or with no domain, button states are not touched at all.
        if (!fspmc.getSessionManager().isReadOnlyMode() && getEditingSession().getDomain() != null) {
            RulesPolicyTableModel model = getRulesTableModel();
            int selectedRuleIndex = getTableComponent().getSelectedRow();
            int selectedRuleCount = getTableComponent().getSelectedRowCount();
            boolean isEnabled;
            if (selectedRuleCount == 1) {
                int first = model.getFirst();
                int last = model.getLast();
                PolicyTableRow selectedRule = model.getRow(selectedRuleIndex);

                boolean rowInherited = model.isRowInherited(selectedRuleIndex);
                boolean isUdr = model.isUdr(selectedRuleIndex);
                // Editing and clearing (ids 4 and 5) need a row that exists and is neither UDR nor
                // inherited.
                isEnabled = selectedRule != null && (!isUdr && !rowInherited);
                component.setComponentEnabled(4, isEnabled);
                // With first=2 and last=6, id 3 is enabled for rows 1 to 6, id 24 for rows 2 to 7,
                // move up (20) for rows 3 to 6, and move down (21) for rows 2 to 5. A local UDR
                // can also move, but row 0 never moves up and the last row never moves down.
                isEnabled = selectedRuleIndex >= first - 1 && selectedRuleIndex <= last;
                component.setComponentEnabled(3, isEnabled);
                isEnabled = selectedRuleIndex >= first && selectedRuleIndex <= last + 1;
                component.setComponentEnabled(24, isEnabled);
                isEnabled = selectedRuleIndex > first && selectedRuleIndex <= last;
                isEnabled |= isUdr && !rowInherited;
                isEnabled &= (selectedRuleIndex != 0);
                component.setComponentEnabled(20, isEnabled);
                isEnabled = selectedRuleIndex >= first && selectedRuleIndex < last;
                isEnabled |= isUdr && !rowInherited;
                isEnabled &= (selectedRuleIndex != model.getRowCount() - 1);
                component.setComponentEnabled(21, isEnabled);

                isEnabled = selectedRule != null && (!rowInherited && !isUdr);
                component.setComponentEnabled(5, isEnabled);
            } else {
                // With zero or several rows selected, every single-row action is disabled. Clear
                // (id 5) is enabled only if every selected row is neither SDR nor inherited.
                component.setComponentEnabled(3, false);
                component.setComponentEnabled(24, false);
                component.setComponentEnabled(4, false);
                component.setComponentEnabled(20, false);
                component.setComponentEnabled(21, false);
                if (selectedRuleCount > 0) {
                    isEnabled = true;
                    for (int selectedRow : getTableComponent().getSelectedRows()) {
                        if (model.isSdr(selectedRow) || model.isRowInherited(selectedRow)) {
                            isEnabled = false;
                            break;
                        }
                    }
                } else {
                    isEnabled = false;
                }
                component.setComponentEnabled(5, isEnabled);
            }

            // Id 6 depends only on whether the current table has any overridden rows, not on the
            // selection.
            isEnabled = !currentTable.getOverriddenRows().isEmpty();
            component.setComponentEnabled(6, isEnabled);
        }
    }

    private void updateUdrHandlingComponents() {
        if (productContext.isUserDefinableRulesSupported() && getEditingSession().getDomain() != null) {
            final FCheckBox allowUdrCheckBox =
                (FCheckBox) component.getComponentById(25, FCheckBox.class);
            RulesPolicyTableModel rulesTableModel = getRulesTableModel();
            int udrIndex = rulesTableModel.getUdrIndex();
            boolean isUdrInherited =
                (rulesTableModel.getUdrState() == UdrState.UDR_INHERITED);
            boolean isRootDomain = getEditingSession().getDomain().isRoot();
            boolean isReadOnlyMode = fspmc.getSessionManager().isReadOnlyMode();
            // The checkbox is checked whenever a UDR row exists, and it is dimmed while that UDR
            // is inherited, which the checkbox handler above relies on.
            allowUdrCheckBox.setSelected(udrIndex != -1);
            allowUdrCheckBox.setDimmed(isUdrInherited);
            // Restore of the user defined rule is hidden for the root domain
            // and when the user defined rule is inherited.
            component.setComponentVisible(26, !isReadOnlyMode && !isUdrInherited && !isRootDomain);
            // Id 23, which sets the UDR back to the normal state, is shown only when an inherited
            // UDR row exists and the session is editable.
            component.setComponentVisible(23, !isReadOnlyMode && udrIndex != -1 && isUdrInherited);
        }
    }

    private int getSelectedRowToRestore() {
        // Returns the anchor index, which can be -1 when nothing was selected; selectRow then
        // raises it to the first rule.
        return getTableComponent().getSelectionModel().getAnchorSelectionIndex();
    }

    private void selectRow(int selectionIndex) {
        RulesPolicyTableModel model = getRulesTableModel();
        int first = model.getFirst();
        int last = model.getLast();
        // Clamps the index into the range from first to last. With first=2 and last=6, 0 becomes 2
        // and 9 becomes 6. The upper clamp runs second, so it wins if first is greater than last.
        if (selectionIndex < first) {
            selectionIndex = first;
        }
        if (selectionIndex > last) {
            selectionIndex = last;
        }
        getTableComponent().setRowSelectionInterval(selectionIndex, selectionIndex);
    }

    @Override
    public String getHelpText() {
        String helpText = super.getHelpText();
        FTable tableComponent = getTableComponent();
        // Row-specific help applies only while the table has focus, and the UDR check comes before
        // the SDR check.
        if (tableComponent.hasFocus()) {
            int selectedRow = tableComponent.getSelectedRow();
            RulesPolicyTableModel model = getRulesTableModel();
            if (model.isUdr(selectedRow)) {
                helpText = ResourceUtils.getResourceString("udrHelp");
            } else if (model.isSdr(selectedRow)) {
                helpText = ResourceUtils.getResourceString("sdrHelp");
            }
        }
        return helpText;
    }

    String getCurrentSecurityLevel() {
        FComboBox securityLevelComboBox = getSecurityLevelComboBox();
        String currentLevel = "";
        // Returns "" when no levels have been read, the combo box is missing, or nothing is
        // selected. Otherwise the combo index is mapped through the parallel levels array to an
        // id.
        if (levels != null && securityLevelComboBox != null
         && securityLevelComboBox.getSelectedIndex() >= 0) {
            currentLevel = levels[securityLevelComboBox.getSelectedIndex()];
        }
        return currentLevel;
    }

    String getCurrentSecurityLevelName() {
        // Returns the displayed name, whereas getCurrentSecurityLevel returns the id.
        return getSecurityLevelComboBox().getSelectedItem().toString();
    }

    private FComboBox getSecurityLevelComboBox() {
        return (FComboBox) component.getComponentById(22, FComboBox.class);
    }

    @Override
    public String[] getRowDefaults() {
        String[] defaults = super.getRowDefaults();
        // Arrays.copyOf adds one trailing null slot to the parent defaults, and both addRule and
        // the wizards start from this longer array.
        return Arrays.copyOf(defaults, defaults.length + 1);
    }
}
