/*
 * Adds, copies and edits scheduling table rows through a modal SchedulingWizard. Add starts from
 * the row defaults, copy from the selected row's values and edit from the selected row, and all
 * three share editRow. editRow runs the wizard on a String array and reads the edits back from
 * that same array, so the wizard must leave its results there. A row is added or replaced only
 * when the wizard reports it finished. The copy button and double-click editing are wired only
 * outside read-only mode.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.policy.SerialNumbers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.inject.Inject;
import javax.swing.table.TableCellEditor;

/**
 * <code>SchedulingEditor</code> is a implementation of {@link TableEditor} for
 * Scheduling-step.
 */
public final class SchedulingEditor
    extends TableEditor
{

    //
    // CONSTANTS
    //

    /**
     * TASK_ID_ID column index (not MIB integer).
     */
    static final int TASK_ID_INDEX = 0;

    /**
     * MIB leaf IDs of the row columns; SchedulingTableModel resolves them with indexOf to order
     * its columns as Active, Name, Time, Frequency.
     */
    static final long ACTIVE_NODE_ID = 1100;
    static final long NAME_NODE_ID = 5;
    static final long FREQUENCY_NODE_ID = 20;
    static final long TIME_NODE_ID = 10;


    //
    // INSTANCE VARIABLES
    //

    private SerialNumbers serialNumbers;


    //
    // METHODS
    //

    @Inject
    public void setSerialNumbers(
            final SerialNumbers serialNumbers)
    {
        // Set by injection; editRow calls it after every finished wizard, so it must be set before
        // any row is added, copied or edited.
        this.serialNumbers = serialNumbers;
    }


    @Override
    protected void initComponent()
    {
        super.initComponent();

        // The copy button is found in the component by COPY_BUTTON_ID, which
        // SchedulingEditorComponent maps to its own button.
        component.addActionListener(
            SchedulingEditorComponent.COPY_BUTTON_ID,
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent actionEvent)
                {
                    copyRowActionPerformed();
                }
            });

        addRowEditListener();
    }


    @Override
    protected PolicyEditorComponent createComponent()
    {
        return new SchedulingEditorComponent(fspmc.getSessionManager());
    }


    @Override
    protected void addRowActionPerformed()
    {
        editAndAddRow(getRowDefaults());
    }


    /**
     * Copies the selected row (like "add row" button).
     */
    void copyRowActionPerformed()
    {
        // Expects a selected row; updateEditRemoveState enables the copy button only when exactly
        // one row is selected.
        editAndAddRow(getSelectedRow().valuesToArray());
    }


    private void editAndAddRow(
            final String[] newRowValues)
    {
        // A cancelled wizard leaves the table unchanged; only a finished one appends the edited
        // values as a new row.
        if (editRow(newRowValues))
        {
            addRow(new PolicyTableRow(newRowValues));
        }
    }


    @Override
    protected void editCellActionPerformed()
    {
        final PolicyTableRow oldRow =
            getSelectedRow();
        final String[] newRowValues =
            oldRow.valuesToArray();

        if (editRow(newRowValues))
        {
            // The old row object is swapped for a new one built from the edited array.
            replaceRow(oldRow, new PolicyTableRow(newRowValues));
        }
    }


    private boolean editRow(
            final String[] newRowValues)
    {
        final SchedulingWizard wizard =
            new SchedulingWizard(fspmc, getEditingSession());
        // The wizard receives the table entry definition for the editor's current MIB version, so
        // pages can look up their leaves by index.
        wizard.start(
            newRowValues,
            tableMibNode.getEntry(getMibVersion()),
            getMibVersion());

        if (wizard.isFinished())
        {
            // Column 0 is overwritten on both the add and the edit paths, so an edited row also
            // gets a new task ID.
            newRowValues[TASK_ID_INDEX] = serialNumbers.getNextSerialNumber();
            return true;
        }
        else
        {
            return false; //No action
        }
    }


    private void addRowEditListener()
    {
        // In read-only mode, table actions never open the wizard.
        if (!fspmc.getSessionManager().isReadOnlyMode())
        {
            getTableComponent().addActionListener(new ActionListener()
                                    {
                                        @Override
                                        public void actionPerformed(ActionEvent actionEvent)
                                        {
                                            editCellActionPerformed();
                                        }
                                    });
        }
    }


    @Override
    protected TableCellEditor getCellEditor(final int column)
    {
        // Returning null gives no inline cell editing, so every change goes through the wizard.
        return null;
    }


    @Override
    protected PolicyTableModel createTableModel()
    {
        return new SchedulingTableModel(
            fspmc,
            this);
    }


    @Override
    protected void updateEditRemoveState()
    {
        super.updateEditRemoveState();

        if (!fspmc.getSessionManager().isReadOnlyMode())
        {
            // For example, with 3 rows and 2 selected the button is disabled, and with 3 rows and
            // 1 selected it is enabled.
            component.setComponentEnabled(
                SchedulingEditorComponent.COPY_BUTTON_ID,
                getTableComponent().getRowCount() > 0 && getTableComponent().getSelectedRowCount() == 1);
        }
    }

}
