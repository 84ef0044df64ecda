package com.telteno.common.awt;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The console's table. Besides a JTable it offers:
 * <ul>
 * <li>rendering through a TableObjectRenderingCustomizer (the default renderer is an
 * FTableCellRenderer);</li>
 * <li>sorting settings: with sorting enabled, a click on a column header makes that column the
 * primary sort column (or reverses it when it already is) and SortingChangeListeners are told, so
 * that the model can sort its rows; the table itself does not reorder rows;</li>
 * <li>saving and restoring the column order, widths, hidden columns and sorting in a
 * PropertiesStore under a prefix (keys prefix.columns.order, .columns.widths, .columns.hidden,
 * .sorting.order, .sorting.direction; default directions in .sorting.direction.default, column ids
 * in .columnIDs);</li>
 * <li>an action fired by a double click on a row (unless it starts editing), a context menu from CommonTableOperations, and a
 * minimum number of visible rows.</li>
 * </ul>
 */
public class FTable extends JTable implements SortingSettingsSource {

    private static final long serialVersionUID = 1L;

    private static final String COLUMN_IDS_SUFFIX = ".columnIDs";
    private static final String COLUMNS_ORDER_SUFFIX = ".columns.order";
    private static final String COLUMNS_WIDTHS_SUFFIX = ".columns.widths";
    private static final String COLUMNS_HIDDEN_SUFFIX = ".columns.hidden";
    private static final String SORTING_ORDER_SUFFIX = ".sorting.order";
    private static final String SORTING_DIRECTION_SUFFIX = ".sorting.direction";
    private static final String DEFAULT_SORTING_DIRECTION_SUFFIX = ".sorting.direction.default";

    private TableObjectRenderingCustomizer tableObjectRenderingCustomizer;

    private PropertiesStore propertiesStore;

    private CommonTableOperations tableOperations;

    private boolean sortingEnabled;

    private final List<Integer> sortingOrder = new ArrayList<Integer>();

    private final List<SortOrder> sortingDirections = new ArrayList<SortOrder>();

    private List<SortOrder> defaultSortingDirections;

    private List<String> columnIds;

    private int minimumVisibleRowCount;

    /** Created on first use, because JTable's constructor already sets the header. */
    private MouseAdapter headerMouseListener;

    public FTable() {
        this(null, null, null, null);
    }

    public FTable(TableModel model) {
        this(model, null, null, null);
    }

    /**
     * @param model the data model, or null for an empty one
     * @param columnModel the column model, or null for an FTableColumnModel filled from the model
     * @param selectionModel the row selection model, or null for the default one
     * @param name the name of the table component, or null
     */
    public FTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel, String name) {
        super(model, columnModel, selectionModel);
        if (name != null) {
            setName(name);
        }
        setDefaultRenderer(Object.class, new FTableCellRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && rowAtPoint(e.getPoint()) >= 0
                        && !isEditing()) {
                    fireActionPerformed(new ActionEvent(FTable.this, ActionEvent.ACTION_PERFORMED, "activate",
                        e.getWhen(), e.getModifiersEx()));
                }
            }
        });
    }

    @Override
    protected TableColumnModel createDefaultColumnModel() {
        return new FTableColumnModel();
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new FTableHeader(columnModel);
    }

    /**
     * Moves the sorting mouse handling to the new header.
     */
    @Override
    public void setTableHeader(JTableHeader tableHeader) {
        final JTableHeader oldHeader = getTableHeader();
        if (oldHeader != null) {
            oldHeader.removeMouseListener(getHeaderMouseListener());
        }
        super.setTableHeader(tableHeader);
        if (tableHeader != null) {
            tableHeader.addMouseListener(getHeaderMouseListener());
        }
    }

    /**
     * Also drops the hidden columns of an FTableColumnModel.
     */
    @Override
    public void createDefaultColumnsFromModel() {
        removeAllColumns();
        super.createDefaultColumnsFromModel();
    }

    // ---------------------------------------------------------------- rendering

    /**
     * Sets the customizer that the cell renderers ask for texts, icons, tool tips, fonts, colours
     * and links; null sets the default one.
     */
    public void setTableObjectRenderingCustomizer(TableObjectRenderingCustomizer customizer) {
        this.tableObjectRenderingCustomizer = customizer;
        repaint();
    }

    public TableObjectRenderingCustomizer getTableObjectRenderingCustomizer() {
        return tableObjectRenderingCustomizer != null ? tableObjectRenderingCustomizer
            : DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();
    }

    /**
     * Makes the rows high enough for icons of the height and for a line of text.
     */
    public void setRowHeightToFitIcon(int iconHeight) {
        final int textHeight = getFontMetrics(getFont()).getHeight();
        setRowHeight(Math.max(textHeight, iconHeight) + 2 + getRowMargin());
    }

    /**
     * Returns the widest preferred width of the cells of the view column.
     */
    public int getMaxDataWidth(int column) {
        int maxWidth = 0;
        for (int row = 0, rowCount = getRowCount(); row < rowCount; row++) {
            final Component component = prepareRenderer(getCellRenderer(row, column), row, column);
            maxWidth = Math.max(maxWidth, component.getPreferredSize().width);
        }
        return maxWidth;
    }

    /**
     * Keeps room for at least this many rows in a scroll pane, even when the table has fewer rows;
     * 0 leaves the viewport size to JTable.
     */
    public void setMinimumVisibleRowCount(int rowCount) {
        this.minimumVisibleRowCount = rowCount;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        if (minimumVisibleRowCount <= 0) {
            return super.getPreferredScrollableViewportSize();
        }
        final Dimension size = getPreferredSize();
        final int minimumHeight = minimumVisibleRowCount * getRowHeight();
        return new Dimension(size.width, Math.max(size.height, minimumHeight));
    }

    /**
     * Gives the tool tip of the icon under the mouse when the cell's renderer has one.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        final Point point = event.getPoint();
        final int row = rowAtPoint(point);
        final int column = columnAtPoint(point);
        if (row >= 0 && column >= 0) {
            final TableCellRenderer renderer = getCellRenderer(row, column);
            if (renderer instanceof FTableCellRenderer) {
                prepareRenderer(renderer, row, column);
                final Rectangle cell = getCellRect(row, column, false);
                final String toolTip = ((FTableCellRenderer) renderer).getIconToolTipText(point.x - cell.x,
                    point.y - cell.y, cell.width, cell.height);
                if (toolTip != null) {
                    return toolTip;
                }
            }
        }
        return super.getToolTipText(event);
    }

    // ---------------------------------------------------------------- actions and operations

    /**
     * Adds a listener told when a row is double-clicked (and the click does not start editing).
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    protected void fireActionPerformed(ActionEvent event) {
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }

    /**
     * Sets the operations that build the table's context menu (and their key bindings); null
     * removes the menu.
     */
    public void setTableOperations(CommonTableOperations tableOperations) {
        if (this.tableOperations != null) {
            this.tableOperations.uninstall();
        }
        this.tableOperations = tableOperations;
        if (tableOperations != null) {
            tableOperations.install(this);
        }
    }

    /**
     * Sets the store of the user's settings that belongs to this table.
     */
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
    }

    public PropertiesStore getPropertiesStore() {
        return propertiesStore;
    }

    // ---------------------------------------------------------------- sorting

    /**
     * With sorting enabled, a click on a column header changes the sorting.
     */
    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
        if (sortingEnabled && sortingOrder.isEmpty()) {
            initSortingOrder();
        }
        repaintHeader();
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    /**
     * Returns the model indexes of the sorted columns, the primary sort column first.
     */
    public IntList getSortingOrder() {
        final IntList order = new IntList();
        for (Integer column : sortingOrder) {
            order.add(column.intValue());
        }
        return order;
    }

    /**
     * Returns the directions of the sorted columns, index for index with getSortingOrder.
     */
    public List<SortOrder> getSortingDirections() {
        return new ArrayList<SortOrder>(sortingDirections);
    }

    /**
     * Returns the direction each column is first sorted in, indexed by model (virtual) column
     * index.
     */
    public List<SortOrder> getDefaultSortingDirections() {
        final List<SortOrder> directions = new ArrayList<SortOrder>();
        for (int i = 0, count = getModel().getColumnCount(); i < count; i++) {
            directions.add(getDefaultSortingDirection(i));
        }
        return directions;
    }

    public void addSortingChangeListener(SortingChangeListener listener) {
        listenerList.add(SortingChangeListener.class, listener);
    }

    public void removeSortingChangeListener(SortingChangeListener listener) {
        listenerList.remove(SortingChangeListener.class, listener);
    }

    protected void fireSortingChanged() {
        final SortingChangeEvent event = new SortingChangeEvent(this, getSortingOrder(), getSortingDirections());
        for (SortingChangeListener listener : listenerList.getListeners(SortingChangeListener.class)) {
            listener.sortingChanged(event);
        }
    }

    /**
     * Stores the directions that the columns of the tables saved under the prefix are first sorted
     * in, for this session only (restoreUiState reads them); one direction per column, in model
     * order.
     */
    public static void putDynamicDefaultSortingDirections(PropertiesStore propertiesStore, String prefix,
                                                         List<SortOrder> directions) {
        final List<String> values = new ArrayList<String>(directions.size());
        for (SortOrder direction : directions) {
            values.add(Boolean.toString(direction != SortOrder.DESCENDING));
        }
        propertiesStore.setTempProperty(prefix + DEFAULT_SORTING_DIRECTION_SUFFIX, join(values));
    }

    /**
     * Makes the model column the primary sort column: a column that already is gets the other
     * direction, another one its default direction. The other sorted columns follow it.
     */
    private void sortByColumn(int modelColumn) {
        if (isEditing() && !getCellEditor().stopCellEditing()) {
            getCellEditor().cancelCellEditing();
        }
        final int position = sortingOrder.indexOf(Integer.valueOf(modelColumn));
        final SortOrder direction;
        if (position == 0) {
            direction = sortingDirections.get(0) == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING;
        } else {
            direction = getDefaultSortingDirection(modelColumn);
        }
        if (position >= 0) {
            sortingOrder.remove(position);
            sortingDirections.remove(position);
        }
        sortingOrder.add(0, Integer.valueOf(modelColumn));
        sortingDirections.add(0, direction);
        repaintHeader();
        fireSortingChanged();
    }

    /**
     * Sorts by the first visible column in its default direction.
     */
    private void initSortingOrder() {
        sortingOrder.clear();
        sortingDirections.clear();
        if (getColumnCount() > 0) {
            final int modelColumn = convertColumnIndexToModel(0);
            sortingOrder.add(Integer.valueOf(modelColumn));
            sortingDirections.add(getDefaultSortingDirection(modelColumn));
        }
    }

    private SortOrder getDefaultSortingDirection(int modelColumn) {
        if (defaultSortingDirections != null && modelColumn >= 0 && modelColumn < defaultSortingDirections.size()) {
            return defaultSortingDirections.get(modelColumn);
        }
        return SortOrder.ASCENDING;
    }

    private void repaintHeader() {
        final JTableHeader header = getTableHeader();
        if (header != null) {
            header.repaint();
        }
    }

    private MouseAdapter getHeaderMouseListener() {
        if (headerMouseListener == null) {
            headerMouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!sortingEnabled || !isLeftClick(e)) {
                        return;
                    }
                    final JTableHeader header = (JTableHeader) e.getSource();
                    final int viewColumn = header.columnAtPoint(e.getPoint());
                    if (viewColumn >= 0 && header.getResizingColumn() == null) {
                        sortByColumn(convertColumnIndexToModel(viewColumn));
                    }
                }
            };
        }
        return headerMouseListener;
    }

    @SuppressWarnings("deprecation")
    private static boolean isLeftClick(MouseEvent e) {
        return e.getButton() == MouseEvent.BUTTON1 || SwingUtilities.isLeftMouseButton(e)
            || (e.getButton() == MouseEvent.NOBUTTON && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0);
    }

    // ---------------------------------------------------------------- UI state

    /**
     * Restores the columns saved under the prefix. The column ids are those in the store under
     * prefix.columnIDs, else the model column indexes.
     */
    public void restoreUiState(PropertiesStore propertiesStore, String prefix) {
        restoreUiState(propertiesStore, prefix, getStoredColumnIds(propertiesStore, prefix),
            FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Restores the columns saved under the prefix; columns not in the saved order are placed by
     * the handler.
     */
    public void restoreUiState(PropertiesStore propertiesStore, String prefix,
                               FTableColumnModel.NewColumnOrderHandler newColumnOrderHandler) {
        restoreUiState(propertiesStore, prefix, getStoredColumnIds(propertiesStore, prefix), newColumnOrderHandler);
    }

    /**
     * Restores the columns saved under the prefix, given the id of each model column.
     */
    public void restoreUiState(PropertiesStore propertiesStore, String prefix, List<String> columnIds) {
        restoreUiState(propertiesStore, prefix, columnIds, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Rebuilds the columns, one per model column with the id as identifier, and restores the
     * visible columns, their order and widths and the sorting saved under the prefix. Without a
     * saved state all columns are shown in model order, and a sortable table is sorted by the
     * first one.
     *
     * @param columnIds the id of each model column, in model order
     * @param newColumnOrderHandler places the visible columns that the saved order lacks
     */
    public void restoreUiState(PropertiesStore propertiesStore, String prefix, List<String> columnIds,
                               FTableColumnModel.NewColumnOrderHandler newColumnOrderHandler) {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        final TableModel model = getModel();
        final int columnCount = model.getColumnCount();
        final List<String> ids = new ArrayList<String>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            ids.add(columnIds != null && i < columnIds.size() ? columnIds.get(i) : Integer.toString(i));
        }
        this.columnIds = ids;

        final List<TableColumn> columns = new ArrayList<TableColumn>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            final TableColumn column = new TableColumn(i);
            column.setIdentifier(ids.get(i));
            column.setHeaderValue(model.getColumnName(i));
            columns.add(column);
        }

        // The visible columns in view order, with their widths.
        List<String> order = split(propertiesStore.getProperty(prefix + COLUMNS_ORDER_SUFFIX));
        final List<Integer> widths = new ArrayList<Integer>();
        if (order == null) {
            order = new ArrayList<String>(ids);
            for (int i = 0; i < columnCount; i++) {
                widths.add(Integer.valueOf(0));
            }
        } else {
            final List<String> savedWidths = split(propertiesStore.getProperty(prefix + COLUMNS_WIDTHS_SUFFIX));
            for (int i = 0; i < order.size(); i++) {
                widths.add(Integer.valueOf(parseInt(savedWidths != null && i < savedWidths.size()
                    ? savedWidths.get(i) : null)));
            }
            final Set<String> seen = new HashSet<String>();
            for (int i = order.size(); --i >= 0;) {
                if (!ids.contains(order.get(i)) || !seen.add(order.get(i))) {
                    order.remove(i);
                    widths.remove(i);
                }
            }
            final List<String> hidden = split(propertiesStore.getProperty(prefix + COLUMNS_HIDDEN_SUFFIX));
            for (String id : ids) {
                if (!order.contains(id) && (hidden == null || !hidden.contains(id))) {
                    newColumnOrderHandler.insertNewColumn(id, ids, order, widths);
                }
            }
        }

        removeAllColumns();
        final TableColumnModel columnModel = getColumnModel();
        if (columnModel instanceof FTableColumnModel) {
            final FTableColumnModel fColumnModel = (FTableColumnModel) columnModel;
            for (TableColumn column : columns) {
                fColumnModel.addColumn(column);
            }
            for (int i = 0; i < columnCount; i++) {
                if (!order.contains(ids.get(i))) {
                    fColumnModel.setColumnVisible(i, false);
                }
            }
            int position = 0;
            for (String id : order) {
                if (ids.contains(id)) {
                    final int current = fColumnModel.getColumnIndex(id);
                    if (current != position) {
                        fColumnModel.moveColumn(current, position);
                    }
                    position++;
                }
            }
        } else {
            for (String id : order) {
                final int index = ids.indexOf(id);
                if (index >= 0) {
                    columnModel.addColumn(columns.get(index));
                }
            }
        }
        for (int i = 0; i < order.size() && i < widths.size(); i++) {
            final int width = widths.get(i).intValue();
            final int index = ids.indexOf(order.get(i));
            if (width > 0 && index >= 0) {
                columns.get(index).setPreferredWidth(width);
                columns.get(index).setWidth(width);
            }
        }

        // Sorting.
        defaultSortingDirections = new ArrayList<SortOrder>(columnCount);
        final List<String> defaults = split(propertiesStore.getProperty(prefix + DEFAULT_SORTING_DIRECTION_SUFFIX));
        for (int i = 0; i < columnCount; i++) {
            defaultSortingDirections.add(defaults != null && i < defaults.size()
                ? toSortOrder(defaults.get(i)) : SortOrder.ASCENDING);
        }
        sortingOrder.clear();
        sortingDirections.clear();
        final List<String> sortedIds = split(propertiesStore.getProperty(prefix + SORTING_ORDER_SUFFIX));
        final List<String> directions = split(propertiesStore.getProperty(prefix + SORTING_DIRECTION_SUFFIX));
        if (sortedIds != null) {
            for (int i = 0; i < sortedIds.size(); i++) {
                final int modelColumn = ids.indexOf(sortedIds.get(i));
                if (modelColumn >= 0 && !sortingOrder.contains(Integer.valueOf(modelColumn))) {
                    sortingOrder.add(Integer.valueOf(modelColumn));
                    sortingDirections.add(directions != null && i < directions.size()
                        ? toSortOrder(directions.get(i)) : getDefaultSortingDirection(modelColumn));
                }
            }
        }
        if (sortingOrder.isEmpty() && sortingEnabled) {
            initSortingOrder();
        }
        resizeAndRepaint();
        repaintHeader();
    }

    /**
     * Saves the visible columns, their order and widths, the hidden columns and the sorting under
     * the prefix.
     */
    public void saveUiState(PropertiesStore propertiesStore, String prefix) {
        final TableColumnModel columnModel = getColumnModel();
        final List<String> order = new ArrayList<String>();
        final List<String> widths = new ArrayList<String>();
        for (int i = 0, count = columnModel.getColumnCount(); i < count; i++) {
            final TableColumn column = columnModel.getColumn(i);
            order.add(getColumnId(column.getModelIndex()));
            widths.add(Integer.toString(column.getWidth()));
        }
        final List<String> hidden = new ArrayList<String>();
        if (columnModel instanceof FTableColumnModel) {
            final FTableColumnModel fColumnModel = (FTableColumnModel) columnModel;
            final List<TableColumn> allColumns = fColumnModel.getAllColumns();
            for (int i = 0; i < allColumns.size(); i++) {
                if (!fColumnModel.isColumnVisible(i)) {
                    hidden.add(getColumnId(allColumns.get(i).getModelIndex()));
                }
            }
        }
        final List<String> sortedIds = new ArrayList<String>();
        final List<String> directions = new ArrayList<String>();
        for (int i = 0; i < sortingOrder.size(); i++) {
            sortedIds.add(getColumnId(sortingOrder.get(i).intValue()));
            directions.add(Boolean.toString(sortingDirections.get(i) != SortOrder.DESCENDING));
        }
        propertiesStore.setProperty(prefix + COLUMNS_ORDER_SUFFIX, join(order));
        propertiesStore.setProperty(prefix + COLUMNS_WIDTHS_SUFFIX, join(widths));
        propertiesStore.setProperty(prefix + COLUMNS_HIDDEN_SUFFIX, join(hidden));
        propertiesStore.setProperty(prefix + SORTING_ORDER_SUFFIX, join(sortedIds));
        propertiesStore.setProperty(prefix + SORTING_DIRECTION_SUFFIX, join(directions));
    }

    private List<String> getStoredColumnIds(PropertiesStore propertiesStore, String prefix) {
        final List<String> ids = split(propertiesStore.getProperty(prefix + COLUMN_IDS_SUFFIX));
        return ids != null && !ids.isEmpty() ? ids : Collections.<String>emptyList();
    }

    private String getColumnId(int modelColumn) {
        return columnIds != null && modelColumn >= 0 && modelColumn < columnIds.size()
            ? columnIds.get(modelColumn) : Integer.toString(modelColumn);
    }

    /**
     * Removes every column, hidden ones included.
     */
    private void removeAllColumns() {
        final TableColumnModel columnModel = getColumnModel();
        if (columnModel instanceof FTableColumnModel) {
            for (TableColumn column : new ArrayList<TableColumn>(((FTableColumnModel) columnModel).getAllColumns())) {
                columnModel.removeColumn(column);
            }
        }
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }
    }

    /**
     * Splits a comma-separated value; null for a missing value, an empty list for an empty one.
     */
    private static List<String> split(String value) {
        if (value == null) {
            return null;
        }
        final List<String> parts = new ArrayList<String>();
        if (value.trim().length() > 0) {
            for (String part : value.split(",")) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    private static String join(List<String> values) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values.get(i));
        }
        return builder.toString();
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "false" (or "descending") is descending, anything else ascending.
     */
    private static SortOrder toSortOrder(String value) {
        return "false".equalsIgnoreCase(value) || "descending".equalsIgnoreCase(value)
            ? SortOrder.DESCENDING : SortOrder.ASCENDING;
    }
}
