/*
 * Edits the scheduled task table by running a ScheduledTaskWizard over a String[] copy of a row
 * for the add, copy and edit actions. editRow builds TaskSettings from the row and listens for
 * policy changes while the wizard runs, so open pages are refreshed on the event thread. It saves
 * only when the wizard finished. Add and copy then give the row a fresh serial number as its ID
 * and append it, while edit replaces the selected row and keeps its ID.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.policy.SerialNumbers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.inject.Inject;
import javax.swing.table.TableCellEditor;

public final class ScheduledTasksEditor extends TableEditor {
  private SerialNumbers serialNumbers;
  private PolicyChangeNotifier policyChangeNotifier;

  @Inject
  public void setSerialNumbers(final SerialNumbers serialNumbers) {
    this.serialNumbers = serialNumbers;
  }

  @Inject
  public void setPolicyChangeNotifier(final PolicyChangeNotifier policyChangeNotifier) {
    this.policyChangeNotifier = policyChangeNotifier;
  }

  @Override
  protected void initComponent() {
    super.initComponent();
    // The copy listener is always attached; read-only mode only affects whether the button gets
    // enabled in updateEditRemoveState.
    component.addActionListener(ScheduledTasksEditorComponent.COPY_BUTTON_ID, new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        copyScheduledTask();
      }
    });

    // The table's action, which opens the wizard for the selected row, is wired only outside
    // read-only mode.
    if (!fspmc.getSessionManager().isReadOnlyMode()) {
      getTableComponent().addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          editCellActionPerformed();
        }
      });
    }
  }

  protected PolicyEditorComponent createComponent() {
    return new ScheduledTasksEditorComponent(fspmc.getSessionManager());
  }

  private void copyScheduledTask() {
    // The wizard opens in edit mode on a copy of the selected values, and editAndAddRow then
    // replaces the copied ID so the copy does not share the original's ID.
    editAndAddRow(getSelectedRow().valuesToArray(), true);
  }

  @Override
  protected void addRowActionPerformed() {
    editAndAddRow(getRowDefaults(), false);
  }

  private void editAndAddRow(final String[] row, final boolean editMode) {
    if (editRow(row, editMode)) {
      // The ID is set after the wizard, so it overrides whatever ID field came from the defaults
      // or the copied row.
      setTaskId(row);
      addRow(new PolicyTableRow(row));
    }
  }

  /**
   * Edit row, and return whether changes been accepted
   *
   * @param row row to edit
   * @return true if changes were accepted, false - otherwise
   */
  private boolean editRow(final String[] row, final boolean editMode) {
    final ScheduledTaskWizard scheduledTaskWizard = new ScheduledTaskWizard(fspmc, new SettingValuesEditorImpl(fspmc), createTaskSettingsForRow(row));
    final PolicyChangeListener policyChangeListener = addPolicyTableListener(scheduledTaskWizard);
    // The finally block removes the policy listener whether the wizard is finished, cancelled or
    // fails.
    try {
      scheduledTaskWizard.editTask(editMode);

      // A wizard that was not finished saves nothing and the caller adds or replaces no row.
      if (!scheduledTaskWizard.isFinished()) {
        return false;
      }

      scheduledTaskWizard.saveTaskSettings();
      return true;
    } finally {
      removePolicyTableListener(policyChangeListener);
    }
  }

  protected void editCellActionPerformed() {
    final PolicyTableRow oldRow = getSelectedRow();
    final String[] newRow = oldRow.valuesToArray();
    // Only an accepted edit replaces the old row; on cancel the table keeps the original row
    // unchanged.
    if (editRow(newRow, true)) {
      replaceRow(oldRow, new PolicyTableRow(newRow));
    }
  }

  private PolicyChangeListener addPolicyTableListener(final ScheduledTaskWizard scheduledTaskWizard) {
    final PolicyChangeListener listener = new PolicyChangeAdapter() {
      @Override
      public void policyChanged() {
        // The refresh goes through invokeInEdt so the wizard's Swing editors are updated on the
        // event dispatch thread.
        EventQueueUtilities.invokeInEdt(new Runnable() {
          public void run() {
            scheduledTaskWizard.updateTaskSettings();
          }
        });
      }
    };

    policyChangeNotifier.addPolicyChangeListener(listener);
    return listener;
  }

  private void removePolicyTableListener(final PolicyChangeListener listener) {
    policyChangeNotifier.removePolicyChangeListener(listener);
  }

  protected TableCellEditor getCellEditor(final int column) {
    // No cell editor is returned for any column, so cells are changed only through the wizard.
    return null;
  }

  protected PolicyTableModel createTableModel() {
    return new ScheduledTaskTableModel(fspmc, this);
  }

  protected void updateEditRemoveState() {
    super.updateEditRemoveState();
    if (!fspmc.getSessionManager().isReadOnlyMode()) {
      // Copy works on the single selected row, so it is enabled only when exactly one row is
      // selected.
      component.setComponentEnabled(ScheduledTasksEditorComponent.COPY_BUTTON_ID, getTableComponent().getSelectedRowCount() == 1);
    }
  }

  private TaskSettings createTaskSettingsForRow(final String[] row) {
    return new TaskSettingsImpl(getEditingSession().getPolicies(), row, tableMibNode, getMibVersion());
  }

  private void setTaskId(final String[] taskRow) {
    // Writes the next serial number into the row at the ID field's index.
    taskRow[TaskSetting.ID.getFieldIndex()] = serialNumbers.getNextSerialNumber();
  }

}
