/*
 * Edits a table of proxy server rows, where the first value of each row is a numeric priority and
 * the second is a server address, by opening a PmpPropertiesDialog for every add and edit instead
 * of editing cells in place. init connects table actions to the edit path unless the session is
 * read-only. The first start sizes the columns once the table has been laid out. Adding suggests a
 * priority ten above the last row's, rounded to a multiple of ten. Editing reopens the dialog
 * until the replacement is accepted or the user cancels.
 */
package com.telteno.fsaua.proxy;

import com.telteno.common.awt.FTable;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public final class PmProxyServersEditor extends TableEditor {

    /**
     * Guards the column sizing so that only the first start call schedules it and later calls
     * leave the widths as they are.
     */
    private boolean wasAlreadyStarted = false;


    /**
     * Creates a new instance of PmProxyServersEditor
     */
    public PmProxyServersEditor() {
    }


    public void init() {
        super.init();
        // Sends table actions to the dialog-based edit path; read-only sessions get no listener,
        // so the table cannot be edited that way.
        addTableActionListener();
    }


    public void start(final EditingSession editingSession) {
        super.start(editingSession);
        if (!wasAlreadyStarted) {
            // Deferred to the event queue so the widths are computed after pending layout; run at
            // once, the parent's width could still be zero.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    initColumnWidths();
                }});
            wasAlreadyStarted = true;
        }
    }


    /**
     * Keeps columns 0 and 2 at their preferred widths and gives column 1 whatever remains of the
     * parent's width: a parent of 500 with outer columns of 80 and 60 leaves 360. The column model
     * needs at least three columns, or getColumn throws.
     */
    private void initColumnWidths() {
        FTable jTable = getTableComponent();
        TableColumnModel columnModel = jTable.getColumnModel();
        int column0Width = columnModel.getColumn(0).getPreferredWidth();
        int column2Width = columnModel.getColumn(2).getPreferredWidth();
        int column1Width = jTable.getParent().getWidth() -
                                column0Width - column2Width;
        columnModel.getColumn(0).setPreferredWidth(column0Width);
        columnModel.getColumn(1).setPreferredWidth(column1Width);
        columnModel.getColumn(2).setPreferredWidth(column2Width);
    }


    /**
     * Bases the suggestion on the last row in table order, not on the largest priority. An empty
     * table suggests 10, and a last value that does not parse counts as 0, which also gives 10.
     */
    protected void addRowActionPerformed() {
        PmpPropertiesDialog pmpPropertiesDialog = createWizard();
        int id = 10;
        if (currentTable.getRows().size() > 0) {
            String lastId = (String)((PolicyTableRow)currentTable.getRows().
                                get(currentTable.getRows().size() - 1)).
                                getValues().get(0);
            int last = 0;
            try {
                last = IntegerUtils.parseInt(lastId);
            } catch(FNumberFormatException e) {
                last = 0;
            }
            id = last + 10;
            // Round the suggested priority up to the next multiple of 10
            if (id % 10 != 0) {
                id = 10 * (1 + id/10);
            }
        }
        pmpPropertiesDialog.start(null, Integer.toString(id));
        if (pmpPropertiesDialog.isOk()) {
            // getRowDefaults supplies the array; the dialog overwrites only its first two entries,
            // so the other columns keep their defaults.
            addRow(new PolicyTableRow(pmpPropertiesDialog.fillRow(getRowDefaults())));
        }
    }


    protected void editCellActionPerformed() {
        PmpPropertiesDialog propertiesDialog = createWizard();
        PolicyTableRow oldRow = getSelectedRow();
        boolean canceledOrSucceeded;
        // Loops while replaceRow returns false. Each pass reloads the dialog from oldRow, so
        // rejected input is discarded before the user retries.
        do {
            canceledOrSucceeded = edit(propertiesDialog, oldRow);
        } while(!canceledOrSucceeded);
    }


    /**
     *  Returns true if replacing succeeded or cancel button is pressed
     */
    private boolean edit(PmpPropertiesDialog propertiesDialog, PolicyTableRow oldRow) {
        propertiesDialog.start(oldRow, "");
        if (propertiesDialog.isOk()) {
            // Starts from the old row's values so that columns after the first two, such as the
            // enabled column, carry over into the new row.
            PolicyTableRow newRow = new PolicyTableRow(propertiesDialog.fillRow(oldRow.valuesToArray()));
            return replaceRow(oldRow, newRow);
        } else
            return true;
    }


    private void addTableActionListener() {
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            getTableComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editCellActionPerformed();
                }});
        }
    }


    /**
     * Returns null for every column, so no per-column cell editor is provided and changes go
     * through the properties dialog.
     */
    protected TableCellEditor getCellEditor(final int column) {
        return null;
    }


    protected PolicyTableModel createTableModel() {
        return new ProxiesTableModel(fspmc, this);
    }


    protected PolicyEditorComponent createComponent() {
        PolicyEditorComponent component = new ProxiesEditorComponent(ResourceUtils.getResourceString("tableTitle"),
                                                                        fspmc.getSessionManager());
        return component;
    }


    /**
     * A new dialog is built for each add or edit. Its resources are looked up against this class,
     * so the wizard.* keys must exist for PmProxyServersEditor.
     */
    private PmpPropertiesDialog createWizard() {
        return new PmpPropertiesDialog(PmProxyServersEditor.class, fspmc.getGuiManager(), getComponent());
    }

}
