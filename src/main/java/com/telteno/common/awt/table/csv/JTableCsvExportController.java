package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.FTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.csv.AbstractTableExporter;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TableExporter;

import java.awt.Component;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Exports the rows of a table into a CSV file: the visible columns in view order, with their
 * header texts first; a cell is written as its text in the table (the rendering customizer's text
 * in an FTable).
 */
public class JTableCsvExportController extends AbstractCsvExportController {

    private static final long serialVersionUID = 1L;

    private final JTable table;

    /**
     * @param table the table to export
     * @param parent the component the dialogs are shown over
     * @param propertiesStore the store holding the delimiter
     * @param delimiterPropertyName the property whose first character is the delimiter
     */
    public JTableCsvExportController(JTable table, Component parent, PropertiesStore propertiesStore,
                                     String delimiterPropertyName) {
        super(parent, propertiesStore, delimiterPropertyName);
        this.table = table;
    }

    @Override
    protected TableExporter createTableExporter(Writer writer, char delimiter) {
        return new AbstractTableExporter(new CsvWriter(writer, delimiter),
                                         IntStream.range(0, table.getRowCount()).boxed().iterator()) {
            @Override
            protected List<String> getTableHeader() {
                final TableColumnModel columnModel = table.getColumnModel();
                final List<String> header = new ArrayList<String>(columnModel.getColumnCount());
                for (int column = 0; column < columnModel.getColumnCount(); column++) {
                    final Object headerValue = columnModel.getColumn(column).getHeaderValue();
                    header.add(headerValue != null ? headerValue.toString() : "");
                }
                return header;
            }

            @Override
            protected List<String> getRowContent(int row) {
                final int columnCount = table.getColumnCount();
                final List<String> fields = new ArrayList<String>(columnCount);
                for (int column = 0; column < columnCount; column++) {
                    fields.add(getCellText(row, column));
                }
                return fields;
            }
        };
    }

    private String getCellText(int row, int column) {
        final Object value = table.getValueAt(row, column);
        if (table instanceof FTable) {
            return ((FTable) table).getTableObjectRenderingCustomizer()
                .getObjectVisualRepresentation(table, value, row, column);
        }
        return value != null ? value.toString() : "";
    }
}
