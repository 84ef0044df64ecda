/*
 * Shows the services table sortable by column and opens a ServiceWizard for each add or edit,
 * turning the finished wizard's values into a table row. init turns on sorting and hooks table
 * actions to the edit wizard. Saved column layout is restored once per editing session, on the
 * first setupColumnModel call; stop saves the layout and clears the flag so the next session
 * restores it again. The protocol column is rendered through a customized renderer.
 */
package com.telteno.fsavns.service.editor;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.PolicyTableRenderingCustomizer;
import com.telteno.fsa.policy.editors.SortedPolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.service.ServicesTableConstants;
import com.telteno.fsavns.service.wizard.ServiceWizard;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * The editor responsible for showing and editing services table.
 */

public class ServicesEditor extends TableEditor {
    /**
     * Key prefix in the session store for this table's UI state; the restore step also writes
     * ".columnIDs" and ".sorting.direction.default" properties under it.
     */
    private static final String TABLE_PROPERTY_NAME = "fsavns.service.editor.servicesTable";
    /**
     * Set after the first restore in a session and cleared in stop, so the saved layout is applied
     * once per session rather than on every setupColumnModel call.
     */
    private boolean columnModelInited = false;
    
    /**
     * Creates an <code>ServicesEditor</code> object.
     */
    public ServicesEditor() {
        super();
    }
    
    public void init() {
        super.init();
        
        // Each sorting change on this table calls sortTable, which re-sorts the rows for the new
        // sort state.
        FTable table = (FTable) component.getComponentById(7,
                FTable.class);
        table.setSortingEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                sortTable();
            }
        });
        
        addMouseListener();
    }
    
    /**
     * The UI state is saved after the base class stops. The flag is reset last so the next session
     * restores the layout afresh.
     */
    public void stop(EditingSession newEditingSession) {
        super.stop(newEditingSession);
        saveUiStateOfComponent();
        columnModelInited = false;
    }
    
    /**
     * A sorted model is built over the same FTable that init configures for sorting.
     */
    protected PolicyTableModel createTableModel() {
        return new SortedPolicyTableModel(fspmc, this, getTableComponent());
    }
    
    /**
     * Guarded so repeated column-model setups in one session do not reapply the saved layout and
     * renderers over the current ones.
     */
    protected void setupColumnModel() {
        if (!columnModelInited) {
            restoreUiStateOfComponent();
            columnModelInited = true;
        }
    }
    
    /**
     * Null excludes no row, so every existing name goes to the wizard. A row is added only when
     * the wizard finishes, filled in on top of the row defaults.
     */
    protected void addRowActionPerformed() {
        ServiceWizard wizard = new ServiceWizard(fspmc.getGuiManager(), getEditingSession());
        wizard.start(getExistingUppercaseNames(null), null, getTableMibNode(), getMibVersion());
        if (wizard.isFinished()) {
            addRow(new PolicyTableRow(wizard.fillRow(getRowDefaults())));
        }
    }
    
    /**
     * The edited row is left out of the name list so its own name is not counted as taken. The new
     * row starts from the old row's values and replaces it only if the wizard finishes.
     */
    protected void editCellActionPerformed() {
        ServiceWizard wizard = new ServiceWizard(fspmc.getGuiManager(), getEditingSession());
        PolicyTableRow oldRow = getSelectedRow();
        
        wizard.start(getExistingUppercaseNames(oldRow), oldRow, getTableMibNode(), getMibVersion());
        if (wizard.isFinished()) {
            PolicyTableRow newRow = new PolicyTableRow(wizard.fillRow(oldRow.valuesToArray()));
            replaceRow(oldRow, newRow);
        }
    }
    
    private void saveUiStateOfComponent() {
        getTableComponent().saveUiState(fspmc.getSessionManager(),
                ServicesEditor.TABLE_PROPERTY_NAME);
    }
    
    /**
     * Before restoring, the default column order and sort directions are written as
     * comma-separated lists. For example, three columns with leaf indexes 0, 1 and 2 give "0,1,2"
     * and "true,true,true".
     */
    private void restoreUiStateOfComponent() {
        int propCount = getModel().getColumnCount();
        PropertiesStore store = fspmc.getSessionManager();
        StringBuilder propIDs = new StringBuilder();
        StringBuilder defSortingDirections = new StringBuilder();
        for (int i = 0; i < propCount; i++) {
            String propID = Integer.toString(getModel().getLeafIndexForColumn(i));
            if (i != 0) {
                propIDs.append(',');
                defSortingDirections.append(',');
            }
            propIDs.append(propID);
            defSortingDirections.append("true");
        }
        store.setTempProperty(ServicesEditor.TABLE_PROPERTY_NAME + ".columnIDs", propIDs.toString());
        store.setTempProperty(ServicesEditor.TABLE_PROPERTY_NAME + ".sorting.direction.default",
                defSortingDirections.toString());
        FTable fTable=getTableComponent();
        fTable.restoreUiState(store, ServicesEditor.TABLE_PROPERTY_NAME);
        
        // After the restore the view order can differ from the model order, so each column's
        // renderer is picked from its model index mapped to a leaf index, not from its view
        // position.
        TableColumnModel tableColumnModel = fTable.getColumnModel();
        for (int i = 0; i < fTable.getColumnCount(); i++) {
            tableColumnModel.getColumn(i).setCellRenderer(
                    getCellRenderer(getModel().getLeafIndexForColumn(tableColumnModel.getColumn(i).getModelIndex())));
        }        
    }
    
    /**
     * Collects the first value of each row in upper case. The excluded row is matched by identity,
     * not by equality.
     */
    private List<String> getExistingUppercaseNames(PolicyTableRow excludeRow) {
        List<String> names = new ArrayList<String>();
        for (PolicyTableRow row : currentTable.getRows()) {
            if (row != excludeRow){
                String name = (String) row.getValues().get(0);
                names.add(StringUtils.toUpperCase(name));
            }
        }
        return names;
    }
    
    /**
     * Despite the name, an ActionListener is registered. It does nothing when the editor is
     * read-only or has no domain, and otherwise edits the selected row.
     */
    private void addMouseListener() {
        getTableComponent().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isReadOnly() ||
                        getDomain()==null)
                    return;
                
                editCellActionPerformed();
            }
        });
    }
    
    /**
     * No column gets an in-place cell editor; rows change only through the wizard.
     */
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }
    
    protected TableObjectRenderingCustomizer createRenderingCustomizer() {
        return new PolicyTableRenderingCustomizer(this) {
            protected String getCellValueVisualRepresentation(String stringValue,
                    int columnNodeIndex) {
                // the protocol column shows protocol names instead of IP protocol numbers
                if (columnNodeIndex == 1) {
                    if (ObjectUtils.equal(stringValue, "6")) {
                        return ServicesTableConstants.TCP_PROTOCOL_NAME;
                    } else if (ObjectUtils.equal(stringValue, "17")) {
                        return ServicesTableConstants.UDP_PROTOCOL_NAME;
                    } else if (ObjectUtils.equal(stringValue, "1")) {
                        return ServicesTableConstants.ICMP_PROTOCOL_NAME;
                    }
                }
                
                // Other protocol values, and every other column, use the base representation.
                return super.getCellValueVisualRepresentation(stringValue, columnNodeIndex);
            }
        };
    }
}
