/*
 * Turns CSV text into new rows for one policy table, each keyed by its index column values and
 * holding the other column values. The first CSV line is taken as a header when every field names
 * a visible column; otherwise every line is data and fields map to the visible columns in order.
 * Each field is cleaned and choice names are translated to stored values, and empty or absent
 * columns take their defaults. The rows are then checked for duplicates within the file and
 * against rows already in the table, with conflicts reported to the ImportErrorHandler.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.csv.CsvParser;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CsvPolicyTableImporter {
  private final char delimiter;
  private final PolicyTable table;
  private final MIBTable tableNode;
  private final int mibVersion;
  private final EffectivePolicies policies;

  public CsvPolicyTableImporter(final char delimiter, final PolicyTable table, final MIBTable tableNode, final int mibVersion, final EffectivePolicies policies) {
    // policies is not checked here, but createRows calls it for every non-empty field.
    if (table == null || tableNode == null) {
      throw new NullPointerException();
    }

    this.delimiter = delimiter;
    this.table = table;
    this.tableNode = tableNode;
    this.mibVersion = mibVersion;
    this.policies = policies;
  }

  public Map<List<String>, List<String>> importData(final Reader reader, final ImportErrorHandler errorHandler) throws IOException, InterruptedException {
    if (reader == null || errorHandler == null) {
      throw new NullPointerException();
    }

    final CsvParser csv = new CsvParser(reader, delimiter);

    String[] fields = csv.getNextFields();

    if (fields == null) {
      // An empty source yields Collections.emptyMap, which is immutable, so callers must not
      // modify the result in that case.
      return Collections.emptyMap();
    }

    // A header such as "Name;Value" gives the column index of each named field; if any name
    // matches no visible column, null comes back and the line is treated as data.
    int[] fieldIndexToColumnIndexMapping = parseHeader(fields);

    if (fieldIndexToColumnIndexMapping != null) {
      // The header line is consumed here, so data starts at the next line; in the other branch the
      // first line stays as data.
      fields = csv.getNextFields();
    }
    else {
      fieldIndexToColumnIndexMapping = tableNode.getVisibleColumnIndices(mibVersion);
    }

    final List<String[]> csvRows = new ArrayList<String[]>();
    while (fields != null) {
      csvRows.add(fields);
      fields = csv.getNextFields();
    }

    final Map<List<String>, List<String>> newTableRows = createRows(csvRows, fieldIndexToColumnIndexMapping, errorHandler);
    checkConflictsWithTable(newTableRows, errorHandler);

    return newTableRows;
  }

  private int[] parseHeader(final String[] fields) {
    final MIBTableEntry entry = tableNode.getEntry(mibVersion);

    final int columnCount = entry.getChildrenNumber(mibVersion);
    final int fieldsCount = fields.length;
    final int[] fieldIndexToColumnIndexMapping = new int[fieldsCount];

    for (int fieldIndex = 0; fieldIndex < fieldsCount; fieldIndex++) {
      final String columnName = fields[fieldIndex];

      int columnIndex;
      // Matching ignores case, and when two columns have the same name the first one wins. The
      // loop variable is declared outside the loop so its final value shows whether a match was
      // found.
      for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
        final MIBNode columnNode = entry.getChildAt(columnIndex, mibVersion);

        if (columnNode.isVisible() && columnNode.getName().equalsIgnoreCase(columnName)) {
          fieldIndexToColumnIndexMapping[fieldIndex] = columnIndex;
          break;
        }
      }

      // No column is found.
      if (columnIndex == columnCount) {
        return null;
      }
    }

    return fieldIndexToColumnIndexMapping;
  }

  private Map<List<String>, List<String>> createRows(final List<String[]> csvRows, final int[] fieldIndexToColumnIndexMapping, final ImportErrorHandler errorHandler) {
    final MIBTableEntry entry = tableNode.getEntry(mibVersion);
    // Column nodes indexed by their position among the entry's children, the same positions
    // parseHeader assigns.
    final MIBNode[] columnNodes = (MIBNode[]) Collections.list(entry.getChildren(mibVersion)).toArray(new MIBNode[entry.getChildrenNumber(mibVersion)]);

    final int rowCount = csvRows.size();
    final Map<List<String>, List<String>> tableRows = new HashMap<List<String>, List<String>>(rowCount);

    final IntList indexColumns = new IntList(tableNode.getIndexColumns(mibVersion));

    for (int i = 0; i < rowCount; i++) {
      final String[] fields = csvRows.get(i);
      final Map<Integer, String> rowFields = new HashMap<Integer, String>();

      for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
        // Fields beyond the mapping are ignored, e.g. a sixth field when the header named five
        // columns.
        if (fieldIndex >= fieldIndexToColumnIndexMapping.length) {
          continue;
        }

        String field = fields[fieldIndex];
        // An empty field is left out of rowFields, so its column later gets the default value
        // rather than an empty string.
        if (field.length() > 0) {
          final int columnIndex = fieldIndexToColumnIndexMapping[fieldIndex];
          // The cast requires every mapped column to be a leaf; any other node throws
          // ClassCastException.
          final MIBLeaf columnNode = (MIBLeaf) columnNodes[columnIndex];
          field = convertField(field, columnNode);

          final PolicyRestriction restriction = policies.getRestriction(columnNode, mibVersion);

          if (restriction instanceof PolicyChoice) {
            final PolicyChoice choiceRestriction = (PolicyChoice) restriction;
            // The visible name is tried first, ignoring case, then the stored value. For a choice
            // shown as "Enabled" with value "1", both "enabled" and "1" become "1", and a field
            // matching neither is kept unchanged.
            SnmpVar choice = getChoiceByName(field, choiceRestriction);
            if (choice == null) {
              // If choice by name is not found then try the choice by value.
              choice = getChoiceByValue(field, choiceRestriction);
            }
            if (choice != null) {
              field = choice.getValue();
            }
          }

          // Keys are Integer, and the later get(j) autoboxes j, so the two match by value.
          rowFields.put(IntegerUtils.asInteger(columnIndex), field);
        }
      }

      // Put the fields in the right order.
      final List<String> indexFields = new ArrayList<String>();
      final List<String> valueFields = new ArrayList<String>();

      // Columns are walked by index, so both lists follow table column order whatever the CSV
      // field order. indexColumns decides which list each column joins.
      for (int j = 0; j < tableNode.getColumnCount(mibVersion); j++) {
        final String fieldValue = rowFields.get(j);
        final int index = indexColumns.indexOf(j);

        if (index != -1) {
          indexFields.add(fieldValue != null ? fieldValue : tableNode.getColumnNode(j, mibVersion).getDefaultValue());
        }
        else {
          valueFields.add(fieldValue != null ? fieldValue : tableNode.getColumnNode(j, mibVersion).getDefaultValue());
        }
      }

      // The first CSV row with a given index wins; later rows with the same index are reported to
      // the handler and dropped.
      if (tableRows.containsKey(indexFields)) {
        errorHandler.rowConflictsInImportSource(fields);
      }
      else {
        tableRows.put(indexFields, valueFields);
      }
    }

    return tableRows;
  }

  private String convertField(final String field, final MIBLeaf columnNode) {
    String result = field;

    if (!columnNode.hasMultilineRepresentation()) {
      // Newlines become spaces for single-line columns, so "a\nb" becomes "a b"; a "\r" is left as
      // it is.
      result = field.replaceAll("\n", " ");
    }

    return result;
  }

  private SnmpVar getChoiceByValue(final String field, final PolicyChoice choice) {
    return choice.getValueToChoiceItemMap().get(field);
  }

  private SnmpVar getChoiceByName(final String field, final PolicyChoice choiceRestriction) {
    for (final Enumeration choices = choiceRestriction.choices(); choices.hasMoreElements();) {
      final SnmpVar choice = (SnmpVar) choices.nextElement();

      final String visibleValue = choice.getVisibleValue();
      if (visibleValue != null && visibleValue.equalsIgnoreCase(field)) {
        return choice;
      }
    }

    return null;
  }

  private void checkConflictsWithTable(final Map<List<String>, List<String>> newTableRows, final ImportErrorHandler errorHandler) throws InterruptedException {
    // The position found in this list is used to pick the existing row from table.getRows().
    final List<List<String>> tableRowsIndexes = table.getIndexValues(tableNode.getIndexColumns(mibVersion));

    final Iterator<Map.Entry<List<String>, List<String>>> rowIterator = newTableRows.entrySet().iterator();
    while (rowIterator.hasNext()) {
      final Map.Entry<List<String>, List<String>> row = rowIterator.next();
      final int indexOfRow = tableRowsIndexes.indexOf(row.getKey());

      if (indexOfRow != -1) {
        final PolicyTableRow rowInTable = (PolicyTableRow) table.getRows().get(indexOfRow);

        if (rowInTable != null) {
          // The handler sees the imported row, built as a PolicyTableRow, next to the existing one
          // and chooses the action.
          final ImportErrorHandler.ConflictResolveAction conflictResolveAction = errorHandler.rowConflictsWithTable(constructRow(row.getKey(), row.getValue()), rowInTable);
          
          if (conflictResolveAction == ImportErrorHandler.ConflictResolveAction.SKIP) {
            // Removing through the iterator is how entries can leave the map during this loop
            // without a ConcurrentModificationException.
            rowIterator.remove();
          }
          else if (conflictResolveAction == ImportErrorHandler.ConflictResolveAction.CANCEL_IMPORT) {
            // Cancelling is signalled as an InterruptedException that importData passes to its
            // caller; any other action keeps the row in the result.
            throw new InterruptedException();
          }
        }
      }
    }
  }

  private PolicyTableRow constructRow(final List<String> indexValues, final List<String> nonIndexValues) {
    return PolicyUtils.createPolicyTableRow(false, indexValues, nonIndexValues, tableNode, mibVersion);
  }
}
