package DataFellows.TelteNo.mib;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A MIB table. Its one child is the MIBTableEntry, whose leaves are the columns. A row is
 * identified by the values of its index columns.
 */
public class MIBTable extends MIBTree {

    private static final long serialVersionUID = 1L;

    /** Text in a row default pattern that is replaced by the number of the new row. */
    public static final String ROW_NUMBER_PLACEHOLDER = "{n}";

    private long[] indexColumnIds;
    private boolean showRestrictionEditor;
    private final Map<Long, String> rowDefaultPatterns = new LinkedHashMap<Long, String>();

    public MIBTable(long id, String name) {
        super(id, name);
    }

    /** @return the entry node of the version, or null */
    public MIBTableEntry getEntry(int version) {
        Enumeration<MIBNode> e = getChildren(version);
        while (e.hasMoreElements()) {
            MIBNode child = e.nextElement();
            if (child instanceof MIBTableEntry) {
                return (MIBTableEntry) child;
            }
        }
        return null;
    }

    /**
     * Sets the index columns by the ids of their leaves; null makes the first column the index.
     */
    public void setIndexColumnIds(long[] columnIds) {
        this.indexColumnIds = columnIds != null ? columnIds.clone() : null;
    }

    /** @return the positions of the index columns in the version, in the order given by the MIB */
    public int[] getIndexColumns(int version) {
        MIBTableEntry entry = getEntry(version);
        if (entry == null || entry.getChildrenNumber(version) == 0) {
            return new int[0];
        }
        if (indexColumnIds == null) {
            return new int[] {0};
        }
        int[] positions = new int[indexColumnIds.length];
        int n = 0;
        for (long columnId : indexColumnIds) {
            int position = entry.indexOf(columnId, version);
            if (position >= 0) {
                positions[n++] = position;
            }
        }
        int[] result = new int[n];
        System.arraycopy(positions, 0, result, 0, n);
        return result;
    }

    /** @return the positions of the visible columns in the version, ascending */
    public int[] getVisibleColumnIndices(int version) {
        int count = getColumnCount(version);
        int[] positions = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            MIBLeaf column = getColumnNode(i, version);
            if (column != null && column.isVisible()) {
                positions[n++] = i;
            }
        }
        int[] result = new int[n];
        System.arraycopy(positions, 0, result, 0, n);
        return result;
    }

    /** @return the column leaf at the position in the version, or null */
    public MIBLeaf getColumnNode(int column, int version) {
        MIBTableEntry entry = getEntry(version);
        return entry != null ? (MIBLeaf) entry.getChildAt(column, version) : null;
    }

    /** @return the number of columns in the version */
    public int getColumnCount(int version) {
        MIBTableEntry entry = getEntry(version);
        return entry != null ? entry.getChildrenNumber(version) : 0;
    }

    /**
     * Sets the pattern of a column's value in new rows; ROW_NUMBER_PLACEHOLDER in it is replaced
     * by the number of the new row, so that new rows get distinct index values.
     */
    public void setRowDefault(long columnId, String pattern) {
        rowDefaultPatterns.put(columnId, pattern);
    }

    /**
     * @param rowNumber the number of the new row (the current row count plus one)
     * @return a new array with the values of a new row in the version: each column's row default
     *         pattern with the row number filled in, or else the column's default value
     */
    public String[] getRowDefaults(int version, int rowNumber) {
        int count = getColumnCount(version);
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            MIBLeaf column = getColumnNode(i, version);
            String pattern = rowDefaultPatterns.get(column.getId());
            if (pattern != null) {
                values[i] = pattern.replace(ROW_NUMBER_PLACEHOLDER, Integer.toString(rowNumber));
            } else {
                values[i] = column.getDefaultValue();
            }
        }
        return values;
    }

    /** @return true if the user may set the table final */
    public boolean getShowRestrictionEditor() {
        return showRestrictionEditor;
    }

    public void setShowRestrictionEditor(boolean showRestrictionEditor) {
        this.showRestrictionEditor = showRestrictionEditor;
    }
}
