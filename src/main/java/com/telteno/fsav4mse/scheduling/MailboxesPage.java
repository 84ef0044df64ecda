/*
 * Edits which mailboxes a scheduled scan examines. The settings are a scanning type, chosen with
 * four radio buttons, and two tables of mailboxes, included and excluded, where each row has a
 * name and five on/off folder flags. setValue loads the page from the string values of a MIB table
 * entry, fillValue writes the type and both tables back as nodes, and restoreDefaults reloads them
 * from the leaves' default values. The radio-button listeners and next() check the mailbox names
 * before the user may leave a list. The table model stores each mailbox as its quoted name
 * followed by five 0/1 flags, and all of these are joined with commas.
 */
package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.SnmpInt;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.QuotedStringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class MailboxesPage extends SchedulingWizardPage
{
  /**
   * Leaf ids used to find each setting's position in the MIB table entry for the current MIB
   * version, and passed to the help dialog as its topics.
   */
  public static final long SCANNING_TYPE_LEAF_ID        = 101;
  public static final long INCLUDED_MAILBOX_LEAF_ID     = 102;
  public static final long EXCLUDED_MAILBOX_LEAF_ID     = 103;

  /**
   * Scanning types stored in the scanning-type leaf; each maps to one radio button in
   * setScanningType and getScanningType.
   */
  public static final int NOTHING_TYPE       = 0;
  public static final int ALL_TYPE           = 1;
  public static final int INCLUDED_TYPE      = 2;
  public static final int EXCLUDED_TYPE      = 3;

  private static final long[] helpArray = {SCANNING_TYPE_LEAF_ID, INCLUDED_MAILBOX_LEAF_ID, EXCLUDED_MAILBOX_LEAF_ID};
  /**
   * Column 0 holds the mailbox name; columns 1 to 5 map to flag indexes 0 to 4 of a Mailbox
   * (column minus one).
   */
  private static final int NAME_COLUMN = 0;
  /**
   * Six headers, one for the name and one for each of the five flags, which must match the fixed
   * count of 6 returned by MailboxTableModel.getColumnCount.
   */
  private static final String COLUMN_NAMES[] =
  {
    ResourceUtils.getResourceString("MailboxColumn"),
    ResourceUtils.getResourceString("InboxColumn"),
    ResourceUtils.getResourceString("OutboxColumn"),
    ResourceUtils.getResourceString("SentColumn"),
    ResourceUtils.getResourceString("DeletedColumn"),
    ResourceUtils.getResourceString("OtherColumn")
  };

  /**
   * Built by createUI from the constructor, so it is set before any other method of the page runs.
   */
  private MailboxesPanel panel = null;

  MailboxesPage(SchedulingWizard schedulingWizard, String title)
  {
    super(title, schedulingWizard);
    // The panel must exist before the help text, initial type and restore listener below are set
    // on it.
    createUI();
    panel.setHelp(ResourceUtils.getResourceString("mailboxesHelp"));

    // Starts in NOTHING_TYPE, which keeps the table panel hidden until a value or a default
    // selects a list type.
    panel.setScanningType(NOTHING_TYPE);

    panel.restoreButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          restoreDefaults();
        }
      }
    );

  }

  private void createUI() {
    panel = new MailboxesPanel();
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Loads each setting whose leaf exists in this MIB version; an index of -1 means the leaf is
   * absent and that setting keeps its current state.
   */
  void setValue(String[] values, MIBTableEntry tableEntry)
  {
    super.setValue(values, tableEntry);

    // values is indexed by the position of the leaf within the table entry.
    int index = tableEntry.indexOf(SCANNING_TYPE_LEAF_ID, getMibVersion());
    if (index >= 0) {
      String value = values[index];
      try
      {
        if (!StringUtils.isNullOrEmpty(value)) {
          // A number outside 0 to 3 makes setScanningType throw a RuntimeException, which the
          // catch below does not handle; text that does not parse is ignored and the type is left
          // unchanged.
          panel.setScanningType(IntegerUtils.parseInt(value));
        }
      }
      catch (FNumberFormatException e)
      {
      }
    }

    index = tableEntry.indexOf(INCLUDED_MAILBOX_LEAF_ID, getMibVersion());
    if (index >= 0) {
      String value = values[index];
      if (!StringUtils.isNullOrEmpty(value)) {
        // setValues appends to the rows already present rather than replacing them.
        panel.includedTableModel.setValues(value);
      }

      if (panel.includedTableModel.getRowCount() > 0)
      {
        // Selects the first cell so the Edit and Remove buttons have a target once
        // updateButtonsState runs.
        panel.includedMailboxTable.setRowSelectionInterval(0, 0);
        panel.includedMailboxTable.setColumnSelectionInterval(0, 0);
        panel.includedMailboxTable.requestFocus();
      }
      panel.updateButtonsState();
    }

    index = tableEntry.indexOf(EXCLUDED_MAILBOX_LEAF_ID, getMibVersion());
    if (index >= 0) {
      String value = values[index];
      if (!StringUtils.isNullOrEmpty(value)) {
        panel.excludedTableModel.setValues(value);
      }

      if (panel.excludedTableModel.getRowCount() > 0)
      {
        panel.excludedMailboxTable.setRowSelectionInterval(0, 0);
        panel.excludedMailboxTable.setColumnSelectionInterval(0, 0);
        panel.excludedMailboxTable.requestFocus();
      }

      panel.updateButtonsState();
    }
  }

  /**
   * An empty table gives null from getValues, so an empty list is written as a null text value
   * rather than an empty string.
   */
  void fillValue()
  {
    fillIntegerNode(SCANNING_TYPE_LEAF_ID, panel.getScanningType());
    fillTextNode(INCLUDED_MAILBOX_LEAF_ID, panel.includedTableModel.getValues());
    fillTextNode(EXCLUDED_MAILBOX_LEAF_ID, panel.excludedTableModel.getValues());
  }

  /**
   * Does nothing until a table entry is known. Unlike setValue, each table is cleared before its
   * default is loaded, so a leaf with an empty or missing default leaves an empty table.
   */
  void restoreDefaults()
  {
    if (tableEntry != null) {
      int index = tableEntry.indexOf(SCANNING_TYPE_LEAF_ID, getMibVersion());
      if (index >= 0) {
        // The default scanning type is cast to SnmpInt, so this leaf's default is expected to be
        // an integer variable.
        SnmpVar value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
        if (value != null && value.getValue() != null && value.getValue().length() > 0)
        {
          try
          {
            panel.setScanningType(((SnmpInt) value).getIntValue());
          }
          catch (FNumberFormatException e1)
          {
            // A default that cannot be read as an integer falls back to NOTHING_TYPE, the same as
            // an empty default.
            panel.setScanningType(NOTHING_TYPE);
          }
        }
        else
        {
          panel.setScanningType(NOTHING_TYPE);
        }
      }

      index = tableEntry.indexOf(INCLUDED_MAILBOX_LEAF_ID, getMibVersion());
      if (index >= 0) {
        SnmpVar value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
        if (value != null && value.getValue() != null && value.getValue().length() > 0)
        {
          panel.includedTableModel.removeAllRows();
          panel.includedTableModel.setValues(value.getValue());
        }
        else
        {
          panel.includedTableModel.removeAllRows();
        }
      }
      else
      {
        panel.includedTableModel.removeAllRows();
      }

      index = tableEntry.indexOf(EXCLUDED_MAILBOX_LEAF_ID, getMibVersion());
      if (index >= 0) {
        SnmpVar value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
        if (value != null && value.getValue() != null && value.getValue().length() > 0)
        {
          panel.excludedTableModel.removeAllRows();
          panel.excludedTableModel.setValues(value.getValue());
        }
        else
        {
          panel.excludedTableModel.removeAllRows();
        }
      }
      else
      {
        panel.excludedTableModel.removeAllRows();
      }
    }
  }

  /**
   * Inner panel holding the radio buttons and a single table area shared by both mailbox lists. It
   * is not static because its listeners reach the outer page's schedulingWizard and its canLeave
   * checks. Only one scroll pane is visible at a time, and the shared Add, Edit, Remove and Remove
   * All buttons act on whichever table getScanningType selects.
   */
  final class MailboxesPanel extends SchedulingWizardPanel
  {
    final FRadioButton nothingRadioButton   = new FRadioButton();
    final FRadioButton allRadioButton       = new FRadioButton();
    final FRadioButton includedRadioButton  = new FRadioButton();
    final FRadioButton excludedRadioButton  = new FRadioButton();
    final FButtonGroup typeGroup            = new FButtonGroup();
    final FTable       includedMailboxTable = new FTable();
    final MailboxTableModel includedTableModel = new MailboxTableModel();
    final FTable       excludedMailboxTable = new FTable();
    final MailboxTableModel excludedTableModel = new MailboxTableModel();

    /**
     * One border instance whose title is swapped between the included and excluded labels when the
     * visible list changes.
     */
    final FTitledBorder tableTitle  = new FTitledBorder(ResourceUtils.getResourceString("includedTableLabel"), FTitledBorder.Renderers.STYLISH_RENDERER);
    final FPanel       tablePanel           = new FPanel();
    final FScrollPane  includedScrollPanel  = new FScrollPane(includedMailboxTable);
    final FScrollPane  excludedScrollPanel  = new FScrollPane(excludedMailboxTable);
    final FButton      addButton            = new FButton(ResourceUtils.getResourceString("addButtonLabel"));
    final FButton      editButton           = new FButton(ResourceUtils.getResourceString("editButtonLabel"));
    final FButton      removeButton         = new FButton(ResourceUtils.getResourceString("removeButtonLabel"));
    final FButton      removeAllButton      = new FButton(ResourceUtils.getResourceString("removeAllButtonLabel"));

    MailboxesPanel()
    {
      super(true);

      typeGroup.add(nothingRadioButton);
      typeGroup.add(allRadioButton);
      typeGroup.add(includedRadioButton);
      typeGroup.add(excludedRadioButton);

      includedMailboxTable.setPropertiesStore(schedulingWizard.getPropertiesStore());
      excludedMailboxTable.setPropertiesStore(schedulingWizard.getPropertiesStore());
      includedMailboxTable.setModel(includedTableModel);
      // Builds a column model by hand so that each column's starting width is its header text
      // width plus the width of "www" as padding.
      FontMetrics fm = includedMailboxTable.getFontMetrics(includedMailboxTable.getFont());
      int colNum = includedTableModel.getColumnCount();
      TableColumnModel tableColumnModel = new FTableColumnModel();
      for (int i = 0; i < colNum; i++) {
        String colName = includedTableModel.getColumnName(i);
        // The TableColumn's model index is i, so column i of the view shows column i of the model.
        TableColumn col = new TableColumn(i, fm.stringWidth(colName+"www"));
        col.setHeaderValue(colName);
        tableColumnModel.addColumn(col);
      }
      includedMailboxTable.setColumnModel(tableColumnModel);

      excludedMailboxTable.setModel(excludedTableModel);
      fm = excludedMailboxTable.getFontMetrics(excludedMailboxTable.getFont());
      colNum = excludedTableModel.getColumnCount();
      tableColumnModel = new FTableColumnModel();
      for (int i = 0; i < colNum; i++) {
        String colName = excludedTableModel.getColumnName(i);
        TableColumn col = new TableColumn(i, fm.stringWidth(colName+"www"));
        col.setHeaderValue(colName);
        tableColumnModel.addColumn(col);
      }
      excludedMailboxTable.setColumnModel(tableColumnModel);

      FPanel mailPanel = new FPanel();

      // set up UI layout
      mailPanel.setLayout(new FGridBagLayout());
      mailPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("ExamineMailboxes"), 0));
      controlPanel.add(mailPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

      nothingRadioButton.setText(ResourceUtils.getResourceString("nothing"));
      nothingRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("nothingMnemonic"));
      allRadioButton.setText(ResourceUtils.getResourceString("all"));
      allRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("allMnemonic"));
      includedRadioButton.setText(ResourceUtils.getResourceString("included"));
      includedRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("includedMnemonic"));
      excludedRadioButton.setText(ResourceUtils.getResourceString("excluded"));
      excludedRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("excludedMnemonic"));

      mailPanel.add(nothingRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 10));

      mailPanel.add(allRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));

      mailPanel.add(includedRadioButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));

      mailPanel.add(excludedRadioButton, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));

      // Table panels
      tablePanel.setLayout(new FGridBagLayout());
      tablePanel.setBorder(tableTitle);
      // Hidden until INCLUDED_TYPE or EXCLUDED_TYPE is selected.
      tablePanel.setVisible(false);

      // Sized to nine rows of height; a width of 0 leaves the width to the grid bag layout.
      includedScrollPanel.setPreferredSize(new Dimension(0, 9 * includedMailboxTable.getRowHeight()));
      includedScrollPanel.setMinimumSize(new Dimension(0, 9 * includedMailboxTable.getRowHeight()));
      tablePanel.add(includedScrollPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 4, 1, 1,
                                                                  FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                  FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

      excludedScrollPanel.setPreferredSize(new Dimension(0, 9 * excludedMailboxTable.getRowHeight()));
      excludedScrollPanel.setMinimumSize(new Dimension(0, 9 * excludedMailboxTable.getRowHeight()));
      excludedScrollPanel.setVisible(false);
      includedScrollPanel.setVisible(false);
      // Both scroll panes occupy the same grid cell (0,0), spanning the four button rows, and only
      // their visibility decides which one shows.
      tablePanel.add(excludedScrollPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 4, 1, 1,
                                                                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                    FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

      addButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("addButtonMnemonic"));
      editButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("editButtonMnemonic"));
      removeButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("removeButtonMnemonic"));
      removeAllButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("removeAllButtonMnemonic"));
      tablePanel.add(addButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0,
                                                                FGridBagConstraints.Anchor.GB_NORTHEAST,
                                                                FGridBagConstraints.Fill.GB_NONE, 0, 10, 0, 0));

      tablePanel.add(editButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0, 0,
                                                                FGridBagConstraints.Anchor.GB_NORTHEAST,
                                                                FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0));

      tablePanel.add(removeButton, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0, 0,
                                                                    FGridBagConstraints.Anchor.GB_NORTHEAST,
                                                                    FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0));

      tablePanel.add(removeAllButton, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 0, 0,
                                                                    FGridBagConstraints.Anchor.GB_NORTHEAST,
                                                                    FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0));

      controlPanel.add(tablePanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1,
                                                                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                    FGridBagConstraints.Fill.GB_BOTH, 10, 10, 5, 10));


      //Listeners
      nothingRadioButton.addItemListener(
        new ItemListener() {
          // Hides the tables only if both lists pass the name checks. On failure, the failing
          // canLeave method reselects that list's radio button and shows an error, so the table
          // stays on screen.
          public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
              if (canLeaveExcludedCheckBox()
                 && canLeaveIncludedCheckBox()
              ) {
                tablePanel.setVisible(false);
              }
            }
          }
        }
      );

      allRadioButton.addItemListener(
        new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
              if (canLeaveExcludedCheckBox()
                  && canLeaveIncludedCheckBox()
                 ) {
                tablePanel.setVisible(false);
              }
            }
          }
        }
      );

      includedRadioButton.addItemListener(
        new ItemListener() {
          // Only the excluded list is checked here, because it is the list being left. If it
          // fails, canLeaveExcludedCheckBox switches the selection back to EXCLUDED_TYPE.
          public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
              if (canLeaveExcludedCheckBox()) {
                tableTitle.setTitle(ResourceUtils.getResourceString("includedTableLabel"));
                excludedScrollPanel.setVisible(false);
                includedScrollPanel.setVisible(true);
                tablePanel.setVisible(true);
                tablePanel.validate();
                // setScanningType does not refresh the buttons, so the refresh is done here for
                // the table that has just been shown.
                updateButtonsState();
              }
            }
          }
        }
      );

      excludedRadioButton.addItemListener(
        new ItemListener() {
          // Mirror of the included listener: the included list is checked before the excluded
          // table is shown.
          public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
              if (canLeaveIncludedCheckBox()) {
                tableTitle.setTitle(ResourceUtils.getResourceString("excludedTableLabel"));
                excludedScrollPanel.setVisible(true);
                includedScrollPanel.setVisible(false);
                tablePanel.setVisible(true);
                tablePanel.validate();
                updateButtonsState();
              }
            }
          }
        }
      );

      //Listeners
      addButton.addActionListener(
        new ActionListener() {
          // Appends a blank mailbox and selects it, keeping the previously selected column or
          // column 0. When that column is the name column, editing starts at once and Edit is
          // disabled while the editor is open. Any type other than INCLUDED_TYPE acts on the
          // excluded table.
          public void actionPerformed(ActionEvent e) {
            if (getScanningType() == INCLUDED_TYPE)
            {
              // The column is read before addRow, because the row selection is replaced
              // afterwards.
              int selectedColumn = includedMailboxTable.getSelectedColumn();

              includedTableModel.addRow();
              int size = includedTableModel.getRowCount();
              if (size > 0)
              {
                includedMailboxTable.setRowSelectionInterval(size-1, size-1);
                if (selectedColumn >= 0)
                {
                  includedMailboxTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
                }
                else
                {
                  includedMailboxTable.setColumnSelectionInterval(0, 0);
                }
              }

              updateButtonsState();

              if (includedMailboxTable.getSelectedColumn() == NAME_COLUMN)
              {
                includedMailboxTable.editCellAt(includedMailboxTable.getSelectedRow(), includedMailboxTable.getSelectedColumn());
                editButton.setEnabled(false);
              }
            }
            else
            {
              int selectedColumn = excludedMailboxTable.getSelectedColumn();

              excludedTableModel.addRow();
              int size = excludedTableModel.getRowCount();
              if (size > 0)
              {
                excludedMailboxTable.setRowSelectionInterval(size-1, size-1);
                if (selectedColumn >= 0)
                {
                  excludedMailboxTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
                }
                else
                {
                  excludedMailboxTable.setColumnSelectionInterval(0, 0);
                }
              }

              updateButtonsState();

              if (excludedMailboxTable.getSelectedColumn() == NAME_COLUMN)
              {
                excludedMailboxTable.editCellAt(excludedMailboxTable.getSelectedRow(), excludedMailboxTable.getSelectedColumn());
                editButton.setEnabled(false);
              }
            }
          }
        }
      );

      editButton.addActionListener(
        new ActionListener() {
          // On a flag column, Edit toggles the flag through the model and returns focus to the
          // table. On the name column, it opens the in-place editor. The selection is valid here
          // only because updateButtonsState disables Edit when no row is selected.
          public void actionPerformed(ActionEvent e) {
            if (getScanningType() == INCLUDED_TYPE)
            {
              if (includedMailboxTable.getSelectedColumn() != NAME_COLUMN)
              {
                includedTableModel.toggleValueAt(includedMailboxTable.getSelectedRow(), includedMailboxTable.getSelectedColumn());
                includedMailboxTable.requestFocus();
              }
              else
              {
                includedMailboxTable.editCellAt(includedMailboxTable.getSelectedRow(), includedMailboxTable.getSelectedColumn());
                editButton.setEnabled(false);
              }
            }
            else
            {
              if (excludedMailboxTable.getSelectedColumn() != NAME_COLUMN)
              {
                excludedTableModel.toggleValueAt(excludedMailboxTable.getSelectedRow(), excludedMailboxTable.getSelectedColumn());
                excludedMailboxTable.requestFocus();
              }
              else
              {
                excludedMailboxTable.editCellAt(excludedMailboxTable.getSelectedRow(), excludedMailboxTable.getSelectedColumn());
                editButton.setEnabled(false);
              }
            }
          }
        }
      );

      removeButton.addActionListener(
        new ActionListener() {
          // Removes every selected row, then reselects the row at the old first-selected index, or
          // the last row if that index is now past the end. Example: with rows 0 to 4 and only row
          // 4 selected, 4 rows remain, 4 is not less than 4, so row 3 is selected.
          public void actionPerformed(ActionEvent e) {
            if (getScanningType() == INCLUDED_TYPE)
            {
              int selectedIndex = includedMailboxTable.getSelectedRow();
              int selectedColumn = includedMailboxTable.getSelectedColumn();
              // getSelectedRows is read before the removal, while it still describes the old rows.
              includedTableModel.removeRows(includedMailboxTable.getSelectedRows());

              int size = includedTableModel.getRowCount();
              if (size > 0)
              {
                if (selectedIndex < size)
                {
                  includedMailboxTable.setRowSelectionInterval(selectedIndex, selectedIndex);
                }
                else
                {
                  includedMailboxTable.setRowSelectionInterval(size-1, size-1);
                }
                if (selectedColumn >= 0)
                {
                  includedMailboxTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
                }
                else
                {
                  includedMailboxTable.setColumnSelectionInterval(0, 0);
                }
              }
            }
            else
            {
              int selectedIndex = excludedMailboxTable.getSelectedRow();
              int selectedColumn = excludedMailboxTable.getSelectedColumn();
              excludedTableModel.removeRows(excludedMailboxTable.getSelectedRows());

              int size = excludedTableModel.getRowCount();
              if (size > 0)
              {
                if (selectedIndex < size)
                {
                  excludedMailboxTable.setRowSelectionInterval(selectedIndex, selectedIndex);
                }
                else
                {
                  excludedMailboxTable.setRowSelectionInterval(size-1, size-1);
                }
                if (selectedColumn >= 0)
                {
                  excludedMailboxTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
                }
                else
                {
                  excludedMailboxTable.setColumnSelectionInterval(0, 0);
                }
              }
            }
            updateButtonsState();
          }
        }
      );

      removeAllButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (getScanningType() == INCLUDED_TYPE)
            {
              includedTableModel.removeAllRows();
            }
            else
            {
              excludedTableModel.removeAllRows();
            }
            updateButtonsState();
          }
        }
      );

      // Shared by both tables. It skips the intermediate events of a drag and refreshes the
      // buttons once the selection settles.
      ListSelectionListener selectionButtonsUpdater = new ListSelectionListener() {
              public void valueChanged(ListSelectionEvent e) {
                      if (!e.getValueIsAdjusting()) {
                      updateButtonsState();
            }
        }
      };

      includedMailboxTable.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);
      excludedMailboxTable.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);

      // JTable fires a tableCellEditor property change when in-place editing starts and stops, so
      // Edit is re-enabled after the name editor closes.
      PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
          updateButtonsState();
        }
      };

      includedMailboxTable.addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
      excludedMailboxTable.addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
    }

    /**
     * Picks the table by scanning type; any type other than INCLUDED_TYPE, including NOTHING_TYPE
     * and ALL_TYPE, evaluates the excluded table.
     */
    public void updateButtonsState()
    {
      if (getScanningType() == INCLUDED_TYPE)
      {
        updateButtonsState(includedMailboxTable);
      }
      else
      {
        updateButtonsState(excludedMailboxTable);
      }
    }

    /**
     * Edit needs a non-empty table, at least one selected row, exactly one selected column and no
     * cell being edited. Remove needs a selected row, Remove All only needs rows, and Add is never
     * disabled here.
     */
    private void updateButtonsState(FTable mailboxTable)
    {
      boolean editing = mailboxTable.isEditing();
      int selectedCount = mailboxTable.getSelectedRowCount();
      boolean isEmpty = mailboxTable.getRowCount() <= 0;

      editButton.setEnabled(!isEmpty && selectedCount > 0 && mailboxTable.getSelectedColumnCount() == 1 && !editing);
      removeButton.setEnabled(!isEmpty && selectedCount > 0);
      removeAllButton.setEnabled(!isEmpty);
    }

    /**
     * Selects the matching radio button and shows or hides the tables. Values outside 0 to 3 throw
     * a RuntimeException. The button state is not refreshed here, so callers that need it call
     * updateButtonsState themselves.
     */
    public void setScanningType(int value)
    {
      switch (value)
      {
      case NOTHING_TYPE:
        typeGroup.setSelected(nothingRadioButton.getModel(), true);
        tablePanel.setVisible(false);
        break;
      case ALL_TYPE:
        typeGroup.setSelected(allRadioButton.getModel(), true);
        tablePanel.setVisible(false);
        break;
      case INCLUDED_TYPE:
        typeGroup.setSelected(includedRadioButton.getModel(), true);
        tableTitle.setTitle(ResourceUtils.getResourceString("includedTableLabel"));
        excludedScrollPanel.setVisible(false);
        includedScrollPanel.setVisible(true);
        tablePanel.setVisible(true);
        tablePanel.validate();
        break;
      case EXCLUDED_TYPE:
        typeGroup.setSelected(excludedRadioButton.getModel(), true);
        tableTitle.setTitle(ResourceUtils.getResourceString("excludedTableLabel"));
        excludedScrollPanel.setVisible(true);
        includedScrollPanel.setVisible(false);
        tablePanel.setVisible(true);
        tablePanel.validate();
        break;
      default:
        throw new RuntimeException("unknown type: " + value);
      }
    }

    /**
     * Reads the type from the radio buttons in order; if none of the first three is selected, the
     * result is EXCLUDED_TYPE, even when no button is selected.
     */
    public int getScanningType()
    {
      if (nothingRadioButton.isSelected())
      {
        return NOTHING_TYPE;
      }
      if (allRadioButton.isSelected())
      {
        return ALL_TYPE;
      }
      if (includedRadioButton.isSelected())
      {
        return INCLUDED_TYPE;
      }
      return EXCLUDED_TYPE;
    }
  }

  /**
   * One table row: a mailbox name and five folder flags, all true by default. Flag index i
   * corresponds to table column i+1.
   */
  private static final class Mailbox
  {
    private String name = "";
    private final boolean[] isSelected = new boolean[]
    {
      true,
      true,
      true,
      true,
      true
    };

    Mailbox(String folderName)
    {
      // The serialized name is quoted (see toString), so it is unquoted when the mailbox is read
      // back.
      name = QuotedStringUtils.unquote(folderName);
    }

    String getName()
    {
      return name;
    }

    void setName(String name)
    {
      this.name = name;
    }

    /**
     * Autoboxed to Boolean to match the Boolean column class that the table model reports for flag
     * columns.
     */
    Boolean isSelected(int column)
    {
      return isSelected[column];
    }

    void setSelected(int column, Boolean value)
    {
      // A null value throws a NullPointerException when booleanValue is called.
      isSelected[column] = value.booleanValue();
    }

    String getSelectedPolicyValue(int column)
    {
      return isSelected[column] ? "1" : "0";
    }

    void setSelectedPolicyValue(int column, String value)
    {
      // Only the exact string "1" sets a flag; "0" or any other text clears it.
      isSelected[column] = value.equals("1");
    }

    void changeValue(int column)
    {
      isSelected[column] = !isSelected[column];
    }

    /**
     * Serializes as the quoted name followed by the five flags. Example: a mailbox whose third
     * flag alone is off yields the quoted name followed by ",1,1,0,1,1".
     */
    public String toString()
    {
      StringBuffer b = new StringBuffer();
      b.append(QuotedStringUtils.quote(name));
      for (int i = 0; i < isSelected.length; i++)
      {
        b.append(',');
        b.append(getSelectedPolicyValue(i));
      }
      return b.toString();
    }
  }

  /**
   * Table model backing each mailbox table. Column 0 is the name and columns 1 to 5 are the
   * Boolean flags of the Mailbox in that row. The model also converts the whole list to and from
   * the comma-joined string stored in the MIB leaf.
   */
  private static final class MailboxTableModel extends AbstractTableModel
  {
    /**
     * Package-private so the page's name checks can read the list directly.
     */
    List<Mailbox> mailboxes = new ArrayList<Mailbox>();
    private boolean isReadOnlyMode = false;

    MailboxTableModel()
    {
    }

    public int getColumnCount()
    {
      return 6;
    }

    public String getColumnName(int column)
    {
      return COLUMN_NAMES[column];
    }

    /**
     * A Boolean class makes the table use its standard check-box renderer and editor for the flag
     * columns.
     */
    public Class getColumnClass(int columnIndex)
    {
      if (columnIndex == 0)
      {
        return Object.class;
      }
      else
      {
        return Boolean.class;
      }
    }

    public int getRowCount()
    {
      return mailboxes.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Mailbox mailbox = (Mailbox)mailboxes.get(rowIndex);
      if (columnIndex == NAME_COLUMN)
      {
        return mailbox.getName();
      }
      else
      {
        return mailbox.isSelected(columnIndex-1);
      }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return !isReadOnlyMode;
    }

    /**
     * Called by the table's cell editors; the name column receives a String and the flag columns
     * receive a Boolean.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      Mailbox mailbox = (Mailbox)mailboxes.get(rowIndex);
      if (columnIndex == NAME_COLUMN)
      {
        mailbox.setName((String)value);
      }
      else
      {
        mailbox.setSelected(columnIndex-1, (Boolean)value);
      }
      fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Used only for flag columns; a columnIndex of 0 would map to flag index -1 and throw an
     * ArrayIndexOutOfBoundsException.
     */
    public void toggleValueAt(int rowIndex, int columnIndex)
    {
      Mailbox mailbox = (Mailbox)mailboxes.get(rowIndex);
      mailbox.changeValue(columnIndex-1);
      fireTableCellUpdated(rowIndex, columnIndex);
    }

    public void addRow()
    {
      mailboxes.add(new Mailbox(""));
      fireTableRowsInserted(mailboxes.size()-1, mailboxes.size()-1);
    }

    public void removeRows(int[] rows)
    {
      // Removes from the highest index down, so earlier removals do not shift rows still waiting
      // to be removed; this relies on rows being in ascending order, as getSelectedRows returns.
      // Example: removing {1,3} from four rows removes 3, then 1.
      for (int i = rows.length-1; i >= 0; i--)
      {
        mailboxes.remove(rows[i]);
      }
      fireTableDataChanged();
    }

    public void removeAllRows()
    {
      // size is the last row index, so the deletion event covers rows 0 to size; an empty list
      // fires no event.
      int size = mailboxes.size() - 1;
      if (size >= 0)
      {
        mailboxes.clear();
        fireTableRowsDeleted(0, size);
      }
    }

    /**
     * Joins each mailbox's record with commas, giving a flat list such as the name of A, then
     * 1,1,1,1,1, then the name of B, then 0,0,0,0,0; an empty list yields null.
     */
    public String getValues()
    {
      String result = null;

      if (mailboxes.size() > 0)
      {
        StringBuffer sb = new StringBuffer();
        for (Mailbox mailbox : mailboxes)
        {
          if (sb.length() > 0)
          {
            sb.append(',');
          }
          sb.append(mailbox.toString());
        }
        result = sb.toString();
      }
      return result;
    }

    /**
     * Reads the comma-separated tokens in groups of six: index 0 starts a new Mailbox, and indexes
     * 1 to 5 set its flags. After the fifth flag, index is reset to -1 so that index++ brings it
     * back to 0. Example: "A,1,0,1,1,1,B,0,0,0,0,0" adds two mailboxes. Rows are appended to the
     * existing list.
     */
    public void setValues(String value)
    {
      if (value != null && value.length() > 0)
      {
        StringTokenizer st = new StringTokenizer(value, ",");
        int index = 0;
        Mailbox mb = null;
        while (st.hasMoreTokens())
        {
          if (index == 0)
          {
            mb = new Mailbox(st.nextToken());
            mailboxes.add(mb);
          }
          else
          {
            mb.setSelectedPolicyValue(index-1, st.nextToken());
            if (index == 5)
            {
              index = -1;
            }
          }
          index++;
        }
        fireTableDataChanged();
      }
    }
  }

  public boolean isHelp()
  {
    return true;
  }

  /**
   * Provides context sensitive help for the current page.
   */
  public void help()
  {
    HelpDialog dlg = schedulingWizard.getHelpDialog();
    // Shows the page title with the three leaf ids, so the dialog can show help for this page's
    // settings.
    dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesTitle"), helpArray);
    dlg.show();
  }

  /**
   * Returns the message for the first problem in the excluded list, or null when none is found.
   * Row numbers are 1-based. A blank or whitespace-only name is reported with its row. A duplicate
   * name is matched exactly, case and spaces included, and is reported with the row of the first
   * copy and the current row. Example: names a, b, a give rows 1 and 3.
   */
  private String checkMailboxExcluded()
  {
    List<Mailbox> mailboxes = panel.excludedTableModel.mailboxes;
    List<String> names = new ArrayList<String>();

    for (int i = 0; i < mailboxes.size(); i++)
    {
      Mailbox mailbox = (Mailbox)(mailboxes.get(i));
      String name = mailbox.getName();
      if (name == null || name.trim().length() == 0)
      {
        return ResourceUtils.getResourceString("mailboxNameIsEmpty", new Object[]{IntegerUtils.asInteger(i+1)});
      }
      else
      {
        int index = names.indexOf(name);
        if (index >= 0)
        {
          return ResourceUtils.getResourceString("mailboxNameIsNotUnique", new Object[]{IntegerUtils.asInteger(index+1), IntegerUtils.asInteger(i+1)});
        }
        else
        {
          names.add(name);
        }
      }
    }
    return null;
  }

  /**
   * Same checks and messages as checkMailboxExcluded, applied to the included list.
   */
  private String checkMailboxIncluded()
  {
    List<Mailbox> mailboxes = panel.includedTableModel.mailboxes;
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < mailboxes.size(); i++)
    {
      Mailbox folder = (Mailbox)(mailboxes.get(i));
      String name = folder.getName();
      if (name == null || name.trim().length() == 0)
      {
        return ResourceUtils.getResourceString("mailboxNameIsEmpty", new Object[]{IntegerUtils.asInteger(i+1)});
      }
      else
      {
        int index = names.indexOf(name);
        if (index >= 0)
        {
          return ResourceUtils.getResourceString("mailboxNameIsNotUnique", new Object[]{IntegerUtils.asInteger(index+1), IntegerUtils.asInteger(i+1)});
        }
        else
        {
          names.add(name);
        }
      }
    }
    return null;
  }

  /**
   * On failure, switches the page back to INCLUDED_TYPE so the faulty list is shown, and displays
   * the error; the caller then keeps its own change from taking effect.
   */
  boolean canLeaveIncludedCheckBox()
  {
    String message = checkMailboxIncluded();
    if (message != null)
    {
      panel.setScanningType(INCLUDED_TYPE);
      schedulingWizard.getGUIManager().showErrorMessage(message);
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Excluded counterpart of canLeaveIncludedCheckBox: it reselects EXCLUDED_TYPE on failure.
   */
  boolean canLeaveExcludedCheckBox()
  {
    String message = checkMailboxExcluded();
    if (message != null)
    {
      panel.setScanningType(EXCLUDED_TYPE);
      schedulingWizard.getGUIManager().showErrorMessage(message);
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Runs both checks whatever the scanning type is, and shows no message.
   */
  public boolean canNextWithoutWarning()
  {
    return checkMailboxExcluded() == null && checkMailboxIncluded() == null;
  }

  /**
   * Checks both lists whatever the type, the excluded list first, and shows only the first error
   * found. Returning false keeps the wizard on this page.
   */
  public boolean next()
  {
    String message = checkMailboxExcluded();
    if (message != null)
    {
      schedulingWizard.getGUIManager().showErrorMessage(message);
      return false;
    }

    message = checkMailboxIncluded();
    if (message != null)
    {
      schedulingWizard.getGUIManager().showErrorMessage(message);
      return false;
    }
    return true;
  }
}
