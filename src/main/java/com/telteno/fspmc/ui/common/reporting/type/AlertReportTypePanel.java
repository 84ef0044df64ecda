/*
 * Builds the settings panel for the Alert report type: five severity check boxes, a ten-row table
 * whose row order sets the sort priority, and a help text panel. Both choices are loaded from
 * session properties at construction, as a severity bitmask and a comma-separated list of key
 * indexes, and are written back to the session whenever the user changes them. The same choices
 * are mirrored in a Properties object keyed by check box text and by "sort" plus a row index,
 * which callers read through getCurrentReportConfig. The nested table model keeps the displayed
 * key names and an index array in step, and the arrow buttons swap adjacent rows through it.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.summary.AlertSummaryItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;

public final class AlertReportTypePanel extends ReportTypePanel {
    private final FPanel panel = new FPanel(new FGridBagLayout(2));
    private final FPanel helpPanel = new FPanel(new BorderLayout());

    // Properties that are used to generate a report of type "Alert"
    private final Properties currentReportConfig;
    // Properties and their default values that are used to generate a report of type "Alert"
    private Properties defaultReportConfig = null;

    /**
     * One check box per severity; index i matches bit i of the stored bitmask and icon i in init.
     * Filled by makeCB.
     */
    private final FCheckBox[] severityCB = new FCheckBox[5];
    private FTable sortingOrderTable;

    public AlertReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        // init must run first, because it creates the check boxes and the table model that the
        // loading below reads and overwrites.
        init();

        defaultReportConfig = new Properties();

        // Bit i of the stored value tells whether severity i is selected
        int selected = fspmc.getSessionManager().getIntProperty(
                        "fsa.reporting.type.alert.severities");
        // Example: a stored value of 5 (binary 00101) selects severities 0 and 2 and clears 1, 3
        // and 4; each box's text becomes the key holding "true" or "false".
        for (int i = 0; i < severityCB.length; i++) {
            if((selected & (1 << i)) == 0) {
                defaultReportConfig.setProperty(severityCB[i].getText(), "false");
                severityCB[i].setSelected(false);
            }
            else {
                defaultReportConfig.setProperty(severityCB[i].getText(), "true");
                severityCB[i].setSelected(true);
            }
        }

        SortingTableModel model = (SortingTableModel)sortingOrderTable.getModel();
        // The stored order is a comma list of original key indexes, e.g. "1,0,2,3,4,5,6,7,8,9"
        // puts key 1 in the first row.
        StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty(
            "fsa.reporting.type.alert.sortOrder"), ",", false);
        IntList order = new IntList(st.countTokens());
        while (st.hasMoreTokens()) {
            // Tokens that fail to parse are dropped, so the resulting order can be shorter than
            // the token count.
            try {
                order.add(IntegerUtils.parseInt(st.nextToken()));
            } catch (FNumberFormatException e) {
            }
        }
        // SortingTableModel.set reads one entry per key, so the stored list needs at least ten
        // valid indexes here.
        model.set(order.toIntArray());
        // set fires no table events, so the table is repainted explicitly.
        UiUtils.revalidateAndRepaint(sortingOrderTable);
        // Row i's key index is stored under "sort" plus i, e.g. sort0=1 for the example order
        // above.
        for (int i = 0; i < order.size(); i++) {
            defaultReportConfig.setProperty("sort" + i, Integer.toString(order.getInt(i)));
        }
        // The current config starts with no own entries and the defaults as its fallback, so
        // lookups return defaults until a user change puts an explicit value.
        currentReportConfig = new Properties(defaultReportConfig);

    }

    public FPanel getPanel() {
        return panel;
    }

    public FPanel getHelpPanel() {
        return helpPanel;
    }

    public void init() {
        // Ten sort keys come from resources "sortField.0" to "sortField.9"; their count matches
        // the ten entries of the model's initial order array.
        String[] sortKeys = new String[10];
        for (int i = 0; i < sortKeys.length; i++) {
            sortKeys[i] = ResourceUtils.getResourceString("sortField." + i);
        }
        sortingOrderTable = new FTable(new SortingTableModel(sortKeys));
        // No header is shown, and column 0 is narrowed to 30 pixels for the priority numbers.
        sortingOrderTable.setTableHeader(null);
        sortingOrderTable.getColumnModel().getColumn(0).setMaxWidth(30);
        sortingOrderTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        sortingOrderTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Viewport and minimum size are pinned to the full table so the scroll pane, which has no
        // scroll bars, shows every row.
        sortingOrderTable.setPreferredScrollableViewportSize(sortingOrderTable.getPreferredSize());
        sortingOrderTable.setMinimumSize(sortingOrderTable.getPreferredSize());
        FLabel delegate = new FLabel();
        delegate.setOpaque(true);
        delegate.setHorizontalAlignment(SwingConstants.RIGHT);
        // Priority numbers in column 0 are drawn right-aligned through an opaque label delegate.
        FTableCellRenderer renderer = new FTableCellRenderer();
        renderer.setDelegate(delegate);
        sortingOrderTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        final BasicArrowButton upButton = new BasicArrowButton(SwingConstants.NORTH);
        upButton.setToolTipText(ResourceUtils.getResourceString("upButtonToolTipText"));
        upButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    SortingTableModel model = (SortingTableModel)sortingOrderTable.getModel();
                    int oldRow = sortingOrderTable.getSelectedRow();
                    // The selection listener enables this button only when the selected row is
                    // above 0, which meets scrollSortOrder's checks; e.g. row 3 becomes row 2.
                    int newRow = model.scrollSortOrder(SortingTableModel.UP, oldRow);
                    // Selection follows the moved key, so repeated clicks keep moving the same
                    // key.
                    sortingOrderTable.setRowSelectionInterval(newRow, newRow);
                    int[] orderInt = model.getOrder();
                    // Only the two swapped rows change, so only their "sort" entries are
                    // rewritten; getOrder returns the model's live array, already swapped.
                    if (newRow != oldRow) {
                        currentReportConfig.setProperty("sort" + oldRow, Integer.toString(orderInt[oldRow]));
                        currentReportConfig.setProperty("sort" + newRow, Integer.toString(orderInt[newRow]));
                    }
                    // The whole order is saved to the session as a comma list, e.g. {1,0,2,...,9}
                    // becomes "1,0,2,...,9", the format the constructor parses.
                    StringBuilder order = new StringBuilder();
                    for (int i = 0; i < orderInt.length; i++) {
                        if (i != 0) {
                            order.append(',');
                        }
                        order.append(orderInt[i]);
                    }
                    fspmc.getSessionManager().setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
                }
            });
        final BasicArrowButton downButton = new BasicArrowButton(SwingConstants.SOUTH);
        downButton.setToolTipText(ResourceUtils.getResourceString("downButtonToolTipText"));
        downButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    SortingTableModel model = (SortingTableModel)sortingOrderTable.getModel();

                    int oldRow = sortingOrderTable.getSelectedRow();
                    // Mirrors the up handler with direction DOWN; the button is enabled only above
                    // the last row, e.g. row 3 becomes row 4.
                    int newRow = model.scrollSortOrder(SortingTableModel.DOWN, oldRow);
                    sortingOrderTable.setRowSelectionInterval(newRow, newRow);
                    int[] orderInt = model.getOrder();
                    if (newRow != oldRow) {
                        currentReportConfig.setProperty("sort" + oldRow, Integer.toString(orderInt[oldRow]));
                        currentReportConfig.setProperty("sort" + newRow, Integer.toString(orderInt[newRow]));
                    }
                    StringBuilder order = new StringBuilder();
                    for (int i = 0; i < orderInt.length; i++) {
                        if (i != 0) {
                            order.append(',');
                        }
                        order.append(orderInt[i]);
                    }
                    fspmc.getSessionManager().setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
                }
            });

        // Keeps each arrow button enabled only where a move is possible: up needs a row above,
        // down a row below; with no selection (-1) both are disabled.
        sortingOrderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = sortingOrderTable.getSelectedRow();
                upButton.setEnabled((selectedRow > 0));
                downButton.setEnabled(
                    (selectedRow >= 0)
                        && (selectedRow < (sortingOrderTable.getRowCount() - 1)));
            }
        });
        // Selecting row 0 after the listener is attached fires it once, leaving up disabled and
        // down enabled at start.
        sortingOrderTable.setRowSelectionInterval(0, 0);
        FPanel sortingOrderPanel = new FPanel(new FGridBagLayout(2));
        sortingOrderPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("sortBorder")));

        // Scroll bars are turned off; the size settings above keep all rows visible.
        FScrollPane sortOrderTablePane = new FScrollPane(sortingOrderTable,
                FScrollPane.VERTICAL_SCROLLBAR_NEVER,
                FScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sortingOrderPanel.add(
            sortOrderTablePane,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 2, 1, 0.0, FGridBagConstraints.Anchor.GB_CENTER,  FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
        sortingOrderPanel.add(
            upButton,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,  FGridBagConstraints.Fill.GB_VERTICAL, 0, 5, 5, 5));
        sortingOrderPanel.add(
            downButton,
            FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,  FGridBagConstraints.Fill.GB_VERTICAL, 0, 5, 0, 5));

        // Icon index matches severity index and bit position, from info at 0 to security alert at
        // 4.
        Icon[] icon = new Icon[5];
        icon[0] = AlertSummaryItem.INFO_ICON;
        icon[1] = AlertSummaryItem.WARN_ICON;
        icon[2] = AlertSummaryItem.ERROR_ICON;
        icon[3] = AlertSummaryItem.FATAL_ERROR_ICON;
        icon[4] = AlertSummaryItem.SECURITY_ALERT_ICON;
        JPanel severityCheckBoxPanel = new FPanel(new FGridBagLayout());
        for(int i = 0; i < 5; i++) {
            makeCB(i);
            severityCheckBoxPanel.add(
                severityCB[i],
                FGridBagLayout.getSharedConstraints(0, i, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 0));
            severityCheckBoxPanel.add(
                new FLabel(icon[i]),
                FGridBagLayout.getSharedConstraints(1, i, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));
        }
        severityCheckBoxPanel.setBorder(new CompoundBorder(
                                            new FTitledBorder(ResourceUtils.getResourceString("alertBorder")),
                                            new EmptyBorder(0, 5, 0, 5)));
        // Minimum size is pinned to preferred size so the grid bag layout does not shrink the
        // check box group.
        severityCheckBoxPanel.setMinimumSize(severityCheckBoxPanel.getPreferredSize());

        panel.add(
            severityCheckBoxPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 10, 0));

        // Same pinning for the sort group, so the table and arrow buttons keep their full size.
        sortingOrderPanel.setMinimumSize(sortingOrderPanel.getPreferredSize());
        panel.add(sortingOrderPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        // The help text sits in its own scroll pane inside helpPanel, which getHelpPanel returns
        // separately from the settings panel.
        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")), new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Creates check box i with text, mnemonic and tooltip from resources keyed "severityCB" plus
     * i, and wires its listener.
     */
    private void makeCB(final int i) {
        severityCB[i] = new FCheckBox(ResourceUtils.getResourceString("severityCB" + i));
        severityCB[i].setMnemonic(UiResourceUtils.getMnemonicFromResources("severityCB" + i + "Mnemonic"));
        severityCB[i].setToolTipText(ResourceUtils.getResourceString("severityCB" + i + "ToolTipText"));
        severityCB[i].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The whole mask is rebuilt from every box, not just this one; e.g. boxes 1 and 3
                // checked give 2 + 8 = 10.
                int selected = 0;
                for (int j = 0; j < severityCB.length; j++) {
                    if(severityCB[j].isSelected()) {
                        selected |= (1 << j);
                    }
                }
                fspmc.getSessionManager().setIntProperty("fsa.reporting.type.alert.severities",
                        selected);
                // Only this box's own entry in the current config is updated, keyed by its text.
                currentReportConfig.setProperty(severityCB[i].getText(), Boolean.toString(severityCB[i].isSelected()));
            }
        });
        // Boxes start checked; the constructor then sets each one from the stored mask.
        severityCB[i].setSelected(true);
    }

    /**
     * Returns the live object, so callers see later user changes.
     */
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    public String getReportTypeId() {
        return "Alert";
    }

    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }

    /**
     * Removes both session properties and reads them again, so the values come from whatever the
     * session manager yields for absent keys. They are then applied to the boxes, table and
     * defaults as in the constructor.
     */
    public void resetDefaultConfig() {
        defaultReportConfig = new Properties();
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.alert.sortOrder");
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.alert.severities");
        int selected = fspmc.getSessionManager().getIntProperty(
                        "fsa.reporting.type.alert.severities");
        for (int i = 0; i < severityCB.length; i++) {
            if((selected & (1 << i)) == 0) {
                defaultReportConfig.setProperty(severityCB[i].getText(), "false");
                severityCB[i].setSelected(false);
            }
            else {
                defaultReportConfig.setProperty(severityCB[i].getText(), "true");
                severityCB[i].setSelected(true);
            }
        }

        SortingTableModel model = (SortingTableModel)sortingOrderTable.getModel();
        StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty(
                        "fsa.reporting.type.alert.sortOrder"), ",", false);
        IntList order = new IntList(st.countTokens());
        while (st.hasMoreTokens()) {
            try {
                order.add(IntegerUtils.parseInt(st.nextToken()));
            } catch (FNumberFormatException e) {
            }
        }
        model.set(order.toIntArray());
        UiUtils.revalidateAndRepaint(sortingOrderTable);
        for (int i = 0; i < order.size(); i++) {
            defaultReportConfig.setProperty("sort" + i, Integer.toString(order.getInt(i)));
        }
        // The current config's own entries are replaced by a copy of the new defaults, so earlier
        // user choices are discarded.
        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);
    }

    /**
     * Column 0 shows fixed priorities "1" to n, column 1 shows key names in the current order, and
     * orderInt maps each row to its original key index.
     */
    private static final class SortingTableModel extends AbstractTableModel {
        private static final int UP = -1;
        private static final int DOWN = 1;

        private final String[] origOrder;
        /**
         * Starts as the identity order for ten keys; set replaces it with the array passed, which
         * is kept, not copied.
         */
        private int[] orderInt  = new int[] {0,1,2,3,4,5,6,7,8,9};

        SortingTableModel(String[] keys) {
            origOrder = keys;

            // fieldNames is a clone, so swapping rows never reorders origOrder, which set and
            // reset index by original position.
            fieldNames = (String[]) keys.clone();

            int count = keys.length;
            priorities = new String[count];

            for (int j = 0; j < count; j++) {
                priorities[j] = Integer.toString(j + 1);
            }
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return 2;
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // Row count is the key count fixed at construction.
            return priorities.length;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int col) {
            return "";
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return priorities[row];
            } else {
                return fieldNames[row];
            }
        }

        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int c) {
            return String.class;
        }

        /**
         * Returns the live array, which scrollSortOrder swaps in place.
         */
        int[] getOrder() {
            return orderInt;
        }

        /**
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
         */
        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * Restores the identity order, so row j shows key j.
         */
        void reset() {
            int[] order = new int[origOrder.length];

            for (int j = 0; j < origOrder.length; j++) {
                order[j] = j;
            }

            set(order);
        }

        /**
         * Precondition: order has at least one entry per key, and each entry is a valid key index;
         * e.g. {2,0,1,...} makes row 0 show key 2. No table event is fired.
         */
        void set(int[] order) {
            orderInt = order;
            for (int j = 0; j < origOrder.length; j++) {
                fieldNames[j] = origOrder[order[j]];
            }
        }

        /**
         * Swaps row with its neighbour in the given direction in both fieldNames and orderInt,
         * keeping them in step, and returns the neighbour row. The checks reject a move off either
         * end.
         */
        int scrollSortOrder(int direction, int row) {
            AssertUtils.checkParam((direction == UP) || (direction == DOWN));
            AssertUtils.checkParam((row >= 0) && (row < getRowCount()));

            if (direction == UP) {
                AssertUtils.checkParam(row > 0);
            }

            if (direction == DOWN) {
                AssertUtils.checkParam(row < (getRowCount() - 1));
            }

            int newRow = row + direction;

            String tmp = fieldNames[row];
            fieldNames[row] = fieldNames[newRow];
            fieldNames[newRow] = tmp;
            // Only column 1 changes; the priority column stays fixed to the row.
            fireTableCellUpdated(row, 1);
            fireTableCellUpdated(newRow, 1);

            int tmpInt = orderInt[row];
            orderInt[row] = orderInt[newRow];
            orderInt[newRow] = tmpInt;
            return newRow;
        }
        /**
         * Fixed priority labels "1" to n, one per row, for column 0.
         */
        private final String[] priorities;

        /**
         * Key names in display order, rewritten by set and swapped by scrollSortOrder.
         */
        private final String[] fieldNames;
    }
}
