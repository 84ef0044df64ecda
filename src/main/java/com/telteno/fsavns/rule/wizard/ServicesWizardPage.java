/*
 * Lets the user build a rule's list of service and direction pairs in a four-column table of
 * service, description, direction and remote hosts. setupServices loads the known services from a
 * PolicyTable into index-aligned lists and sizes the table model, so it must run before rows are
 * added. setServicesAsString and getServicesAsString convert between the "name:dir,name:dir" text
 * form and model rows, mapping "all" and in/out/both to their display forms. The model's maxSize
 * starts at the known-service count and grows by one for each row holding an unknown name, so
 * comparing it with servicesNames.size() tells whether every row is valid; next() uses this to
 * decide which confirmation to ask. The service editor's combo box reads availableServicesNames,
 * which updateAvailableServices rebuilds so that services already used by other rows are left out.
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fsavns.rule.RulesTableConstants;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ServicesWizardPage extends WizardPage {

  /**
   * Positions within a PolicyTableRow's values: index 0 holds the service's unique name and index
   * 5 its comment, which is shown as the description.
   */
  private static final int SERVICES_UNIQUE_NAME_INDEX = 0;

  private static final int SERVICES_COMMENT_INDEX = 5;

  private final FspmcApi fspmc;

  // gui
  private final ServicesPanel panel;

  private FTable jTable = null;

  private ServicesTableModel tableModel = null; // data

  /**
   * servicesNames, servicesNamesUppercase and servicesDescriptions share indices, so a match found
   * in the uppercase list gives the canonical spelling and description at the same index.
   */
  private List<String> servicesNames = new ArrayList<String>();

  /**
   * Uppercase copies are used for case-insensitive lookups, for example "Ftp" and "FTP" both find
   * "ftp".
   */
  private List<String> servicesNamesUppercase = new ArrayList<String>();

  /**
   * Choices shown by the service column's combo box; ServicesListModel reads this list directly,
   * so rebuilding it changes what the editor offers.
   */
  private List<String> availableServicesNames = new ArrayList<String>();

  private List<String> servicesDescriptions = new ArrayList<String>();

  ServicesWizardPage(FspmcApi fspmc) {
    super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

    this.fspmc = fspmc;

    panel = new ServicesPanel(fspmc);
    panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

    add(panel, BorderLayout.CENTER);

    panel.addButton.addActionListener(new ActionListener() {

      public final void actionPerformed(ActionEvent e) {
        addAction();
      }
    });

    panel.editButton.addActionListener(new ActionListener() {

      public final void actionPerformed(ActionEvent e) {
        editAction();
      }
    });

    panel.removeButton.addActionListener(new ActionListener() {

      public final void actionPerformed(ActionEvent e) {
        removeAction();
      }
    });

    panel.removeAllButton.addActionListener(new ActionListener() {

      public final void actionPerformed(ActionEvent e) {
        removeAllAction();
      }
    });

    // The table is taken from the panel and given this page's model before its columns are
    // configured, because the column model is built from the table model's column count.
    jTable = panel.table;
    TableCellComponentMolar.init(jTable);
    tableModel = new ServicesTableModel();
    jTable.setModel(tableModel);

    TableColumnModel columnModel = jTable.getColumnModel();
    // Four columns match the model's columnCount; only columns 0 and 2 get combo-box editors,
    // matching the model's isCellEditable.
    for (int i = 0; i < 4; i++) {
      TableColumn col = columnModel.getColumn(i);
      if (i == 0) {
        col.setCellEditor(new ServicesCellEditor(new ServicesListModel(), false));
        col.setCellRenderer(new ServicesCellRenderer(false));
        col.setPreferredWidth(150);
      } else if (i == 1) {
        col.setCellRenderer(new DefaultCellRenderer());
      } else if (i == 2) {
        col.setCellEditor(new ServicesCellEditor(new DirectionListModel(), true));
        col.setCellRenderer(new ServicesCellRenderer(true));
      } else {
        col.setCellRenderer(new DefaultCellRenderer());
      }
    }
    columnModel.addColumnModelListener(new TableColumnModelListener() {

      public void columnAdded(TableColumnModelEvent e) {
      }

      public void columnMarginChanged(ChangeEvent e) {
      }

      public void columnMoved(TableColumnModelEvent e) {
      }

      public void columnRemoved(TableColumnModelEvent e) {
      }

      // Keeps the buttons in step with the selected column; -1 means no column is selected.
      public void columnSelectionChanged(ListSelectionEvent e) {
        int columnIndex = jTable.getSelectedColumn();
        selectionChanged(columnIndex);
      }
    });

    panel.validate();
    setSubTitle(ResourceUtils.getResourceString("serviceSubTitle"));
  }

  public boolean isFinishEnabled() {
    // Finish state is owned by the wizard window, which is cast to RuleWizard.
    return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
  }

  /**
   * For each row, a null name becomes "" and a name equal to "all" in any case becomes the
   * all-services constant; a null comment becomes "". With an empty PolicyTable nothing is reset
   * and tableModel.init is not called.
   */
  void setupServices(PolicyTable table) {

    List<PolicyTableRow> rows = table.getRows();
    int tableSize = rows.size();
    if (tableSize > 0) {
      servicesNames = new ArrayList<String>(tableSize);
      servicesNamesUppercase = new ArrayList<String>(tableSize);
      availableServicesNames = new ArrayList<String>(tableSize);
      servicesDescriptions = new ArrayList<String>(tableSize);

      for (int i = 0; i < tableSize; i++) {
        List<String> rowValues = rows.get(i).getValues();
        String service = rowValues.get(SERVICES_UNIQUE_NAME_INDEX);
        service = (service != null) ? convertService(service, false) : "";
        servicesNames.add(service);
        servicesNamesUppercase.add(StringUtils.toUpperCase(service));
        availableServicesNames.add(service);

        String comment = rowValues.get(SERVICES_COMMENT_INDEX);
        if (comment == null) {
          comment = "";
        }
        servicesDescriptions.add(comment);
      }

      // init discards any existing rows and allocates arrays for exactly the known services.
      tableModel.init(servicesNames.size());
    }
  }

  public void show() {
    // Remote hosts are read from the wizard window each time the page is shown, so column 3
    // reflects the current window value.
    tableModel.setRemoteHosts(((RuleWizard) getWizard().getWindow()).getRemoteHosts());
    super.show();
    updateControlState();
  }

  public void setDefaultFocus() {
    jTable.requestFocus();
  }

  public boolean canNextWithoutWarning() {
    // A maxSize different from the known count means at least one row holds an unknown service.
    if (tableModel.getMaxSize() != servicesNames.size()) {
      return false;
    }
    // With fewer than two rows no row can duplicate another.
    if (tableModel.getRowCount() < 2) {
      return true;
    }
    // find ALL_SERVICES row and get its direction
    String allDirection = null;
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      if (tableModel.servicesArray[i][0].equals(RulesTableConstants.ALL_SERVICES_STRING)) {
        allDirection = tableModel.servicesArray[i][1];
        break;
      }
    }
    // todo: make constants...
    if (allDirection == null) {
      return true;
    }
    // check for 'nothing' after 'all both'
    else if (allDirection.equals("<=>")) {
      return false;
    }
    // look for another service with the same direction as 'all'
    else {
      // Example: rows [all, "=>"] and [ftp, "=>"] give false, while [all, "=>"] and [ftp, "<="]
      // give true.
      for (int i = 0; i < tableModel.getRowCount(); i++) {
        if (!tableModel.servicesArray[i][0].equals(RulesTableConstants.ALL_SERVICES_STRING)
            && tableModel.servicesArray[i][1].equals(allDirection)) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean next() {

    // Stopping the editor first commits the combo value through setValueAt, so the validity checks
    // below see the latest edit.
    if (jTable.isEditing()) {
      jTable.getCellEditor().stopCellEditing();
    }

    if (tableModel.getMaxSize() == servicesNames.size()) {
      // all services are valid

      if (canNextWithoutWarning()) {
        return super.next();
      } else {
        if (fspmc.getGuiManager()
            .askConfirmation(ResourceUtils.getResourceString("redundantServices")) == JOptionPane.OK_OPTION) {
          return super.next();
        } else {
          return false;
        }
      }
    } else {
      if (fspmc.getGuiManager().askConfirmation(ResourceUtils.getResourceString("keepNotExistServicesQuestion"))
          == JOptionPane.OK_OPTION) {
        return super.next();
      } else {
        // Finds the first row whose isCorrect is false so that row and its service column can be
        // selected for the user to fix.
        int i;
        // select the first invalid row
        for (i = 0; i < tableModel.getRowCount(); i++) {
          if (!tableModel.isCorrect(i)) {
            break;
          }
        }
        jTable.setRowSelectionInterval(i, i);
        jTable.setColumnSelectionInterval(0, 0);
        return false;
      }
    }
  }

  public String getServicesAsString() {
    // @todo use simple string builder instead
    String result = null;
    if (tableModel.getRowCount() != 0) {
      // Example: rows [all-services constant, "<=>"] and [ftp, "=>"] give "all:both,ftp:out"; a
      // direction outside the three arrows becomes "".
      result = convertService(tableModel.servicesArray[0][0], true) + ':' +
          convert(tableModel.servicesArray[0][1], true);
      for (int i = 1; i < tableModel.getRowCount(); i++) {
        result += ',' +
            convertService(tableModel.servicesArray[i][0], true) + ':' +
            convert(tableModel.servicesArray[i][1], true);
      }
    }
    return result;
  }

  /**
   * With out true, the all-services display constant becomes "all" and other names pass through;
   * with out false, "all" in any case becomes the display constant.
   */
  private String convertService(String service, boolean out) {
    if (out) {
      if (service.equals(RulesTableConstants.ALL_SERVICES_STRING)) {
        return "all";
      }
      return service;
    } else {
      if (StringUtils.toUpperCase(service).equals(
          StringUtils.toUpperCase("all"))) {
        return RulesTableConstants.ALL_SERVICES_STRING;
      }
      return service;
    }
  }

  /**
   * Arrows map to in, out and both on the way out; on the way in the words match in any case, for
   * example "IN" gives "<=". Anything unrecognised in either direction gives "".
   */
  private String convert(String dir, boolean out) {
    if (out) {
      if (dir.equals("<=")) {
        return "in";
      }
      if (dir.equals("=>")) {
        return "out";
      }
      if (dir.equals("<=>")) {
        return "both";
      }
    } else {
      if (StringUtils.toUpperCase(dir).equals(StringUtils.toUpperCase("in"))) {
        return "<=";
      }
      if (StringUtils.toUpperCase(dir).equals(StringUtils.toUpperCase("out"))) {
        return "=>";
      }
      if (StringUtils.toUpperCase(dir).equals(
          StringUtils.toUpperCase("both"))) {
        return "<=>";
      }
    }
    return "";
  }

  public void setServicesAsString(String services) {
    if (services != null && services.trim().length() > 0) {
      StringTokenizer st = new StringTokenizer(services, ",");
      // Only the row count is reset; the arrays and maxSize are kept, and addService grows them
      // when it meets an unknown name.
      tableModel.size = 0;

      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        int i = token.indexOf(':');
        // i > 0 requires a non-empty name and the length check a non-empty direction, so
        // "ftp:in,bad,http:" adds only the ftp row.
        if (i > 0 && (token.length() > i + 1)) {

          tableModel.addService(convertService(token.substring(0, token.indexOf(":")), false),
              convert(token.substring(token.indexOf(":") + 1), false));
        }

      }
    }
    // Fired even when the input is null or blank, in which case the existing rows are left as they
    // were.
    tableModel.fireTableDataChanged();

    if (tableModel.getRowCount() > 0) {
      jTable.setRowSelectionInterval(0, 0);
    }
    jTable.setColumnSelectionInterval(0, 0);

    // With no rows the selected row is -1, for which getValueAt returns "", so every unused known
    // service becomes available.
    updateAvailableServices(jTable.getSelectedRow());
  }

  // edit buttons actions
  void addAction() {
    if (jTable.isEditing()) {
      jTable.getCellEditor().stopCellEditing();
    }

    tableModel.addRow();

    int currentRow = tableModel.getRowCount() - 1;
    jTable.setRowSelectionInterval(currentRow, currentRow);
    jTable.setColumnSelectionInterval(0, 0);
    jTable.scrollRectToVisible(jTable.getCellRect(currentRow, 0, true));
    updateControlState();
  }

  /**
   * Focus is requested before editing so the editor's popup opens in the table; an open edit is
   * committed before another cell is edited.
   */
  void editAction() {
    jTable.requestFocus();
    if (jTable.getSelectedRow() >= 0 && jTable.getSelectedColumn() >= 0) {
      if (jTable.isEditing()) {
        jTable.getCellEditor().stopCellEditing();
      }
      jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn());
    }
  }

  void removeAction() {
    int selectedRowCount = jTable.getSelectedRowCount();
    if (selectedRowCount > 0) {
      int[] clearedRowsIndexArray = jTable.getSelectedRows();
      // The anchor row is remembered before the model changes because removing rows shifts
      // indices.
      int selection = jTable.getSelectionModel().getAnchorSelectionIndex();
      if (jTable.isEditing()) {
        jTable.getCellEditor().stopCellEditing();
      }

      tableModel.removeRows(clearedRowsIndexArray);

      // An empty table is refilled with the default all:both row, so the list never stays empty
      // after a removal.
      if (jTable.getRowCount() == 0) {
        setServicesAsString("all:both");
      }
      int rowCount = jTable.getRowCount();
      // Example: three rows with the anchor on row 2; removing row 2 leaves two rows, so the
      // selection becomes row 1.
      if (selection > rowCount - 1) {
        selection = rowCount - 1;
      }
      // Firing the data change clears the selection, so it must come before the new selection is
      // set.
      tableModel.fireTableDataChanged(); // remove selection before
      jTable.setRowSelectionInterval(selection, selection);
      updateControlState();
    }
  }

  /**
   * After confirmation the rows are cleared, maxSize returns to the known count and the default
   * all:both row is restored.
   */
  void removeAllAction() {
    if (fspmc.getGuiManager().askConfirmation(
        ResourceUtils.getResourceString("removeAllQuestion")) == JOptionPane.OK_OPTION) {
      if (jTable.isEditing()) {
        jTable.getCellEditor().stopCellEditing();
      }

      tableModel.removeAllRows();

      setServicesAsString("all:both");
      tableModel.fireTableDataChanged();
      updateControlState();
    }
  }

  private void updateControlState() {
    int selRowCount = jTable.getSelectedRowCount();
    // Add stays enabled while the row count is below maxSize; the other three buttons need rows
    // and a selection.
    panel.addButton.setEnabled(tableModel.getRowCount() < tableModel.getMaxSize());
    panel.editButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
    panel.removeButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
    panel.removeAllButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
    jTable.requestFocus();
  }

  private void selectionChanged(int columnIndex) {
    // Edit is enabled only for the service and direction columns, the only editable ones; Remove
    // needs any selected column.
    panel.editButton.setEnabled(columnIndex == 0 || columnIndex == 2);
    panel.removeButton.setEnabled(columnIndex >= 0);
  }

  /**
   * Each line is built from a resource pattern given the row's direction then its name; row 0 uses
   * the "firstService" pattern wrapped in "services", later rows use "service".
   */
  public String toString() {
    String firstServices =
        ResourceUtils.getResourceString("firstService", new Object[] {tableModel.servicesArray[0][1],
            tableModel.servicesArray[0][0]
        });
    StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("services", new Object[] {firstServices}));
    sb.append('\n');
    for (int i = 1; i < tableModel.getRowCount(); i++) {
      sb.append(ResourceUtils.getResourceString("service",
          new Object[] {tableModel.servicesArray[i][1], tableModel.servicesArray[i][0]}));
      sb.append('\n');
    }
    return sb.toString();
  }

  /**
   * Rebuilds the combo choices for one row: the row's own value first if it is non-blank and not a
   * known service, then every known service either equal to the row's value or not used by any
   * row. Example: known [a, b, c], rows a and b, editing row 1 gives [b, c].
   */
  private void updateAvailableServices(int rowIndex) {
    String currentValue = tableModel.getValueAt(rowIndex, 0).toString();
    availableServicesNames.clear();
    if (currentValue.trim().length() > 0 && !servicesNamesUppercase.contains(StringUtils.toUpperCase(currentValue))) {
      availableServicesNames.add(currentValue);
    }
    for (String service : servicesNames) {
      if (service.equals(currentValue) || !tableModel.isServiceAlreadyAdded(service)) {
        availableServicesNames.add(service);
      }
    }
  }

  /**
   * Rows live in fixed-capacity arrays of length maxSize, with size rows in use;
   * servicesArray[i][0] is the name and [i][1] the direction. Column 0 shows the name, 1 the
   * description, 2 the direction and 3 the remote hosts string, which is the same for every row.
   */
  final class ServicesTableModel extends AbstractTableModel {

    String[][] servicesArray = null;
    String[] descriptionArray = null;
    boolean[] isCorrectValue = null;
    int size = 0;
    int maxSize = 0;
    int columnCount = 4;

    /**
     * Set after rows are added or removed so the service editor rebuilds its choices the next time
     * it opens.
     */
    public boolean needUpdateAvailableServices = true;

    private String remoteHosts = "";

    public void init(int maxSize) {
      this.maxSize = maxSize;
      size = 0;
      servicesArray = new String[maxSize][2];
      isCorrectValue = new boolean[maxSize];
      descriptionArray = new String[maxSize];
    }

    public int getColumnCount() {
      return columnCount;
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    public int getRowCount() {
      return size;
    }

    public int getMaxSize() {
      return maxSize;
    }

    public Object getValueAt(int rowIndex, int colIndex) {
      // Out-of-range rows, including -1, give "" rather than failing; updateAvailableServices(-1)
      // relies on this.
      if (rowIndex >= 0 && rowIndex < size) {
        switch (colIndex) {
          case 0:
            return servicesArray[rowIndex][0];
          case 1:
            return descriptionArray[rowIndex];
          case 2:
            return servicesArray[rowIndex][1];
          case 3:
            return remoteHosts;
        }
      }
      return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex == 0 || columnIndex == 2;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Writes past size are accepted while the row is below maxSize, which lets addRow fill the
      // new row before counting it.
      if (rowIndex < maxSize && aValue != null) {
        if (columnIndex == 0) {
          servicesArray[rowIndex][0] = aValue.toString();
          // Names match case-insensitively; on a match the canonical spelling and its description
          // replace the typed text, otherwise the description is cleared.
          boolean isCorrect = servicesNamesUppercase.contains(StringUtils.toUpperCase(aValue.toString()));
          if (isCorrect) {
            int index = servicesNamesUppercase.indexOf(StringUtils.toUpperCase(aValue.toString()));
            servicesArray[rowIndex][0] = servicesNames.get(index);
            descriptionArray[rowIndex] = servicesDescriptions.get(index);
          } else {
            descriptionArray[rowIndex] = "";
          }
          
          // A row turning from invalid to valid gives back the extra slot addService counted for
          // its unknown name, so maxSize drops by one and the buttons, choices and table are
          // refreshed.
          if (isCorrect && !isCorrectValue[rowIndex]) {
            maxSize--;
            isCorrectValue[rowIndex] = isCorrect;

            updateControlState();
            updateAvailableServices(rowIndex);
            tableModel.fireTableDataChanged();
          }
        } else {
          // Any column other than 0 stores the value as the direction.
          servicesArray[rowIndex][1] = aValue.toString();
        }
      }
    }

    public boolean isCorrect(int rowIndex) {
      return rowIndex >= 0 && rowIndex < size ? isCorrectValue[rowIndex]
          : false;
    }

    public void setup() {
      fireTableStructureChanged();
    }

    /**
     * Commits an open edit, then repaints every row's cell in the given column.
     */
    void tableColumnUpdate(int colIndex) {
      if (jTable.isEditing()) {
        jTable.getCellEditor().stopCellEditing();
      }
      for (int i = 0; i < getRowCount(); i++) {
        fireTableCellUpdated(i, colIndex);
      }
    }

    public void addService(String serviceName, String direction) {
      boolean isCorrect = servicesNamesUppercase
          .contains(StringUtils.toUpperCase(serviceName));
      // An unknown name grows all three arrays and maxSize by one, so it does not use up a slot
      // reserved for known services. Example: maxSize 3, adding "xyz" gives arrays of length 4 and
      // maxSize 4.
      if (!isCorrect) {
        String[][] newServicesArray = new String[maxSize + 1][2];
        boolean[] newCorrectValue = new boolean[maxSize + 1];
        String[] newDescriptionArray = new String[maxSize + 1];
        System.arraycopy(servicesArray, 0, newServicesArray, 0, maxSize);
        System.arraycopy(isCorrectValue, 0, newCorrectValue, 0, maxSize);
        System.arraycopy(descriptionArray, 0, newDescriptionArray, 0, maxSize);
        maxSize++;
        servicesArray = newServicesArray;
        isCorrectValue = newCorrectValue;
        descriptionArray = newDescriptionArray;
      }
      servicesArray[size][0] = serviceName;
      servicesArray[size][1] = direction;
      isCorrectValue[size] = isCorrect;
      if (isCorrect) {
        int index = servicesNamesUppercase.indexOf(StringUtils
            .toUpperCase(serviceName));
        servicesArray[size][0] = servicesNames.get(index);
        descriptionArray[size] = servicesDescriptions.get(index);
      } else {
        descriptionArray[size] = "";
      }
      size++;
    }

    /**
     * Marking the row correct before setValueAt stops setValueAt from decreasing maxSize for a
     * known service; the new row's direction defaults to "<=>".
     */
    public void addRow() {
      if (servicesNames != null && size < maxSize) {
        updateAvailableServices(-1);
        if (!availableServicesNames.isEmpty()) {
          isCorrectValue[size] = true;
          setValueAt(availableServicesNames.get(0), size, 0);
          servicesArray[size][1] = "<=>";
          fireTableRowsInserted(size, size);
          size++;
          needUpdateAvailableServices = true;
        }
      }
    }

    /**
     * First nulls the name of each removed row, lowering maxSize once for each removed invalid
     * row, then compacts the surviving rows in order. Example: rows [a, b, c] with rows {1}
     * removed become [a, c]. Indices are expected to be distinct and below size.
     */
    public void removeRows(int[] rows) {
      for (int i = rows.length - 1; i >= 0; i--) {
        servicesArray[rows[i]][0] = null;
        if (!isCorrectValue[rows[i]]) {
          maxSize--;
        }
      }

      int j = 0;
      for (int i = 0; i < size; i++) {
        if (servicesArray[i][0] != null) {
          servicesArray[j][0] = servicesArray[i][0];
          servicesArray[j][1] = servicesArray[i][1];
          descriptionArray[j] = descriptionArray[i];
          isCorrectValue[j] = isCorrectValue[i];
          j++;
        }
      }
      needUpdateAvailableServices = true;
      size -= rows.length;
    }

    /**
     * Array contents are left in place; only the count is cleared and maxSize reset to the
     * known-service count.
     */
    public void removeAllRows() {
      size = 0;
      maxSize = servicesNames.size();
    }

    public void setRemoteHosts(String address) {
      if (address.equals("0.0.0.0/0")) {
        remoteHosts = RulesTableConstants.ANY_HOST_REPRESENTATION;
      } else {
        remoteHosts = address;
      }
    }

    /**
     * Compares names exactly and case-sensitively against the rows in use; stored known names use
     * canonical spelling, so the known list's entries match.
     */
    public boolean isServiceAlreadyAdded(String service) {
      for (int i = size - 1; i >= 0; i--) {
        if (service.equals(servicesArray[i][0])) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Label renderer for the description and remote hosts columns; its colours follow whether the
   * row's service is valid.
   */
  final class DefaultCellRenderer extends FLabel implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable jtable,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int rowIndex, int column) {

      setText(value != null ? value.toString() : "");
      TableCellComponentMolar.setCellExterior(this, isSelected, hasFocus,
          tableModel.isCorrect(rowIndex), true);
      return this;
    }

    public boolean isOpaque() {
      return true;
    }
  }

  /**
   * Public setBackground and setForeground do nothing, so the combo box cannot overwrite the
   * colours; only setRealBackground and setRealForeground change them.
   */
  private static final class DisabledRenderer extends FLabel implements ListCellRenderer {

    DisabledRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
      setText(value != null ? value.toString() : "");
      TableCellComponentMolar.setCellExterior(this, isSelected, false,
          true, true);

      return this;
    }

    public void setBackground(Color b) {
    }

    void setRealBackground(Color b) {
      super.setBackground(b);
    }

    public void setForeground(Color b) {
    }

    void setRealForeground(Color b) {
      super.setForeground(b);
    }

    public boolean isOpaque() {
      return true;
    }
  }

  /**
   * Renders a cell as a combo box whose only item is the cell's value; isEnabled is fixed true, so
   * the text colour depends on the row's validity and selection.
   */
  class ServicesCellRenderer extends FComboBox implements TableCellRenderer {
    DisabledRenderer disabledComboboxRenderer = new DisabledRenderer();

    ServicesCellRenderer(boolean useBoldFont) {
      setRenderer(disabledComboboxRenderer);

      if (useBoldFont) {
        // Direction cells use a bold monospaced font so arrows such as "<=" and "<=>" line up.
        setFont(new Font("Monospaced", Font.BOLD, getFont().getSize()));
      }
    }

    public Component getTableCellRendererComponent(JTable jtable,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int rowIndex, int column) {
      if (value != null) {
        removeAllItems();
        addItem(value.toString());
      }
      boolean isCorrect = tableModel.isCorrect(rowIndex);
      boolean isEnabled = true;
      Color foreground;
      if (!isCorrect) {
        foreground = isSelected ? TableCellComponentMolar.selectionErrorForeground
            : TableCellComponentMolar.errorForeground;
      } else if (isEnabled) {
        foreground = isSelected ? TableCellComponentMolar.selectionForeground
            : TableCellComponentMolar.defForeground;
      } else {
        foreground = isSelected ? TableCellComponentMolar.selectionDisabledForeground
            : TableCellComponentMolar.disabledForeground;
      }
      disabledComboboxRenderer.setRealForeground(foreground);
      Color background = isSelected ? TableCellComponentMolar.selectionBackground
          : TableCellComponentMolar.defBackground;
      disabledComboboxRenderer.setRealBackground(background);
      setBorder(hasFocus ? TableCellComponentMolar.focusBorder
          : BorderFactory.createLineBorder(background));
      return this;
    }
  }

  private final class ServicesCellEditor extends FComboBox implements
      TableCellEditor {

    /**
     * A copy-on-write list lets a listener remove itself while events are being delivered.
     */
    private final List<CellEditorListener> cellEditorListeners = new CopyOnWriteArrayList<CellEditorListener>();
    private int currentRow = -1;
    boolean isDirection = false;

    private ServicesCellEditor(ComboBoxModel model, boolean isDirection) {
      this.isDirection = isDirection;
      setModel(model);

      if (isDirection) {
        setFont(new Font("Monospaced", Font.BOLD, getFont().getSize()));
      }

      addPopupMenuListener(new PopupMenuListener() {

        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        // Stopping is deferred until after the popup has closed, so the combo box's final
        // selection is what gets committed.
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          // stop editing later, after the popup has been closed
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              stopCellEditing();
            }
          });
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      });

    }

    public Object getCellEditorValue() {
      return getSelectedItem();
    }

    public void setValue(Object x) {
      setSelectedItem(x);
    }

    /**
     * A null event, as from editCellAt in editAction, or any left-button click starts editing;
     * other events such as key presses do not.
     */
    public boolean isCellEditable(EventObject event) {
      return (event == null) ||
          (event instanceof MouseEvent && isCellEditable((MouseEvent) event));
    }

    private boolean isCellEditable(MouseEvent event) {
      return event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() >= 1;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      return true;
    }

    // Guards against nested calls of stopCellEditing().
    boolean editorStoppingInProgress = false;

    /**
     * Listeners notified here may call stopCellEditing again; the flag makes that nested call
     * return false instead of firing a second time.
     */
    public boolean stopCellEditing() {
      if (!editorStoppingInProgress) {
        editorStoppingInProgress = true;
        fireEditingStopped();
        editorStoppingInProgress = false;
        return true;
      } else {
        return false;
      }
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener l) {
      cellEditorListeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      cellEditorListeners.remove(l);
    }

    private void fireEditingStopped() {
      ChangeEvent changeEvent = new ChangeEvent(this);
      for (CellEditorListener listener : cellEditorListeners) {
        listener.editingStopped(changeEvent);
      }
    }

    private void fireEditingCanceled() {
      ChangeEvent changeEvent = new ChangeEvent(this);
      for (CellEditorListener listener : cellEditorListeners) {
        listener.editingCanceled(changeEvent);
      }
    }

    public Component getTableCellEditorComponent(JTable jtable,
                                                 Object value, boolean isSelected, final int rowIndex,
                                                 int columnIndex) {
      // The service column rebuilds its choices when the model has changed or a different row is
      // edited; the direction column's choices never change.
      if (!isDirection
          && (tableModel.needUpdateAvailableServices || currentRow != rowIndex)) {
        updateAvailableServices(rowIndex);
        tableModel.needUpdateAvailableServices = false;
      }
      updateUI();
      setValue(value);
      currentRow = rowIndex;
      // The popup is opened later, once the table has placed and shown the editor component.
      EventQueue.invokeLater(new Runnable() {

        public void run() {
          // Show editor's list box
          showPopup();
        }
      });
      return this;
    }
  }

  /**
   * Reads availableServicesNames each time it is asked, so the choices reflect its latest rebuild;
   * the selection is kept separately.
   */
  private final class ServicesListModel extends AbstractListModel implements ComboBoxModel {

    private Object selectedObject = "";

    public void setSelectedItem(Object anObject) {
      selectedObject = anObject;
    }

    public Object getSelectedItem() {
      return selectedObject;
    }

    public int getSize() {
      return availableServicesNames.size();
    }

    public Object getElementAt(int index) {
      return availableServicesNames.get(index);
    }
  }

  /**
   * Offers the three arrow directions; any index other than 0 and 1 gives "<=>".
   */
  private static final class DirectionListModel extends AbstractListModel implements ComboBoxModel {
    private Object selectedObject = "";

    public void setSelectedItem(Object anObject) {
      selectedObject = anObject;
    }

    public Object getSelectedItem() {
      return selectedObject;
    }

    public int getSize() {
      return 3;
    }

    public Object getElementAt(int index) {
      switch (index) {
        case 0:
          return "<=";
        case 1:
          return "=>";
        default:
          return "<=>";
      }
    }
  }

  // column names for the services table
  final String[] columnNames = new String[] {
      ResourceUtils.getResourceString("serviceColumnName"),
      ResourceUtils.getResourceString("servicesDescriptionColumnName"),
      ResourceUtils.getResourceString("directionColumnName"),
      ResourceUtils.getResourceString("remoteHostsColumnName")};

  /**
   * The table's scroll pane spans all four grid columns on the first row, with the four buttons
   * side by side on the row below.
   */
  private static class ServicesPanel extends WizardPagePanel {

    final FTable table;

    final FScrollPane scrollPanel;

    final FButton addButton, editButton, removeButton,
        removeAllButton;

    private ServicesPanel(FspmcApi fspmc) {
      super();

      table = new FTable();
      scrollPanel = new FScrollPane(table);

      addButton = new FButton(ResourceUtils.getResourceString("add"));
      editButton = new FButton(ResourceUtils.getResourceString("edit"));
      removeButton = new FButton(ResourceUtils.getResourceString("remove"));
      removeAllButton = new FButton(ResourceUtils.getResourceString("removeAll"));

      table.setPropertiesStore(fspmc.getSessionManager());

      int addButtonHeight = addButton.getPreferredSize().height;
      // Heights are measured in button heights: ten preferred and five at minimum, so the table
      // keeps its proportion to the buttons' font.
      scrollPanel.setPreferredSize(new Dimension(scrollPanel.getPreferredSize().width, 10 * addButtonHeight));
      scrollPanel.setMinimumSize(new Dimension(scrollPanel.getMinimumSize().width, 5 * addButtonHeight));

      controlPanel.add(scrollPanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
      controlPanel.add(addButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 5));
      controlPanel.add(editButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 5));
      controlPanel.add(removeButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 5));
      controlPanel.add(removeAllButton, FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1.0, 1.0,
          FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 5));

      addButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(("addMnemonic")));
      editButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(("editMnemonic")));
      removeButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(("removeMnemonic")));
      removeAllButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(("removeAllMnemonic")));
      // Automatic resizing is off so column widths, such as the 150 set for the service column,
      // are kept.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
  }
}
