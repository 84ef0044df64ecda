/*
 * Manages application control rules as a table, alongside a list of applications found in the
 * editing domain that no rule covers yet. When `start` sees a different domain object, `refresh`
 * runs: it takes the digests of the existing rule rows from the table model, has
 * `ApplicationStorage` reload the unknown applications for that domain and fills the component's
 * unknown-apps table. Creating rules from selected unknown apps and editing the selected rule both
 * hand string rows to a `RuleWizard`. The wizard edits those rows in place, and rows are added or
 * replaced only when it finishes. UI state is saved before each wizard and on `stop`, and restored
 * once per session when the column model is set up.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.app.wizard.RuleWizard;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.app.Application;
import com.telteno.fspms.api.app.Applications;
import com.telteno.fspms.api.domain.Domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * This editor provides a table and related features for managing standard application control rules.
 */
public final class AppRulesEditor extends TableEditor {
    /**
     * Makes `setupColumnModel` restore UI state and renderers only the first time after a start;
     * `stop` resets it to false.
     */
    private boolean columnModelInited = false;

    private Applications applications;
    private DomainManager domainManager;
    private ApplicationStorage applicationStorage;

    /**
     * Domain the unknown-app list was last loaded for; it is null before the first start and after
     * `stop`, so a restarted session always reloads.
     */
    private Domain currentDomain = null;

    @Inject
    public void setApplications(Applications applications) {
        this.applications = applications;
    }

    @Inject
    public void setDomainManager(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Override
    public void init() {
        // Needs both injected collaborators, so it is created here, after injection, and before
        // the base initialisation runs.
        applicationStorage = new ApplicationStorage(applications, domainManager);
        super.init();
    }

    public void start(EditingSession editingSession) {
        super.start(editingSession);
        Domain domain = getEditingSession().getDomain();
        // Reference comparison, so the reload is skipped only when the session returns the very
        // same domain object.
        if (currentDomain != domain) {
            currentDomain = domain;
            refresh();
        }
    }

    private void saveUiStateOfComponent() {
        getComponent().saveUiState(fspmc.getSessionManager());
    }

    private void restoreUiStateOfComponent() {
        getComponent().restoreUiState(fspmc.getSessionManager());
        JTable ruleTable = getTableComponent();
        TableColumnModel tableColumnModel = ruleTable.getColumnModel();
        // Restoring UI state can reorder columns, so each view column gets the renderer for the
        // leaf of its own model index rather than of its view position.
        for (int i = 0; i < ruleTable.getColumnCount(); i++) {
            tableColumnModel.getColumn(i).setCellRenderer(getCellRenderer(getModel().getLeafIndexForColumn(tableColumnModel.getColumn(i).getModelIndex())));
        }
    }

    private void refresh() {
        // The domain is re-read because action 20 also calls this method. Rule-row digests mark
        // applications as known, so the unknown table lists only apps without a rule.
        currentDomain = getEditingSession().getDomain();
        applicationStorage.reloadApps(currentDomain, getRulesTableModel().getDigests());
        getComponent().fillUnknownAppsTable(applicationStorage.getUnknownApps());
    }

    private void createRules() {
        List<ShownApplication> selectedApps = getComponent().getUnknownAppTable().getSelectedItems();

        saveUiStateOfComponent();

        RuleWizard wizard = new RuleWizard(fspmc, false);

        // One row per selected application: each starts from the row defaults and is then filled
        // by the wizard from that application.
        String[][] newRows = new String[selectedApps.size()][];
        for (int i = 0; i < selectedApps.size(); i++) {
            Application application = selectedApps.get(i).getApplication();
            newRows[i] = getRowDefaults();
            wizard.fillRow(newRows[i], application);
        }
        // In create mode the wizard starts with client and server rule types 1, no message and
        // message mode 0. If it is cancelled, `newRows` is discarded and the table is unchanged.
        wizard.start(newRows, selectedApps, 1, 1, null, 0);
        if (wizard.isFinished()) {
            List<PolicyTableRow> rows = new ArrayList<PolicyTableRow>();
            for (String[] row : newRows) {
                rows.add(new PolicyTableRow(row));
            }
            addRows(rows);
        }
    }

    private void editRule() {
        int selected = getComponent().getRuleTable().getSelectedRow();
        if (selected != -1) {
            AppRulesTableModel appModel = (AppRulesTableModel) getModel();
            Application application = appModel.getApplication(selected);
            // The wizard gets a single wrapper marked as known, rebuilt from the selected row's
            // columns.
            List<ShownApplication> list = Arrays.asList(new ShownApplication[]{new ShownApplication(application, true)});

            saveUiStateOfComponent();

            RuleWizard wizard = new RuleWizard(fspmc, true);
            PolicyTableRow oldRow = getSelectedRow();
            String[][] newRows = new String[][]{oldRow.valuesToArray()};
            // Seeds the wizard with the row's current rule types, message and message mode.
            // `newRows[0]` is edited in place and replaces the old row only on finish.
            wizard.start(newRows, list, appModel.getClientRuleType(selected), appModel.getServerRuleType(selected), appModel.getMessage(selected), appModel.getMessageMode(selected));
            if (wizard.isFinished()) {
                replaceRow(oldRow, new PolicyTableRow(newRows[0]));
            }
        }
    }

    AppRulesTableModel getRulesTableModel() {
        return (AppRulesTableModel) getModel();
    }

    public void stop(EditingSession newEditingSession) {
        // Clearing storage and the domain forces a full reload on the next `start`; UI state is
        // saved before the base class stops.
        applicationStorage.clear();
        currentDomain = null;
        saveUiStateOfComponent();
        columnModelInited = false;
        super.stop(newEditingSession);
    }

    protected PolicyTableModel createTableModel() {
        return new AppRulesTableModel(fspmc, this, getTableComponent());
    }

    protected void setupColumnModel() {
        if (!columnModelInited) {
            restoreUiStateOfComponent();
            columnModelInited = true;
        }
    }

    protected PolicyEditorComponent createComponent() {
        return new AppEditorComponent(fspmc);
    }

    public AppEditorComponent getComponent() {
        return (AppEditorComponent)component;
    }

    protected void initComponent() {
        super.initComponent();
        // Action 20 reloads the unknown applications and is registered even in read-only mode.
        component.addActionListener(20, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // In read-only mode no listener that creates or edits rules is registered, so both wizards
        // are unreachable.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            component.addActionListener(21, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createRules();
                }
            });
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }
            });

            // An action on the unknown-apps table also creates rules for its current selection.
            getComponent().getUnknownAppTable().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createRules();
                }
            });
        }

        // Re-sorts the rule rows whenever the table's sort settings change.
        getTableComponent().addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                sortTable();
            }
        });
    }

    protected void editCellActionPerformed() {
        editRule();
    }

    /**
     * No cell editor is offered, and the model reports every cell as non-editable, so all changes
     * go through the wizard.
     */
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }
}
