package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.util.ResourceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The results of a push installation, one row per message a host reported: 0 the host, 1 its
 * platform, 2 the message (with the trap text), 3 the details (the Windows error and the error
 * description, one per line). All cells are Strings. Messages are added by the installation
 * thread; the caller fires the insertion event.
 */
final class ProgressTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    static final int HOST_COLUMN = 0;
    static final int PLATFORM_COLUMN = 1;
    static final int MESSAGE_COLUMN = 2;
    static final int DETAILS_COLUMN = 3;

    /**
     * Resource keys of the column names ("column." + key), in model order.
     */
    private static final String[] COLUMN_KEYS = {"host", "platform", "message", "details"};

    private final List<ErrorMessage> messages = new CopyOnWriteArrayList<ErrorMessage>();

    ProgressTableModel() {
    }

    /**
     * Appends the message as the last row. The caller fires fireTableRowsInserted for it.
     */
    void addProgressMessage(ErrorMessage errorMessage) {
        messages.add(errorMessage);
    }

    /**
     * Removes every row.
     */
    void clear() {
        messages.clear();
        fireTableDataChanged();
    }

    /**
     * @return the message shown in the row, or null for a row that does not exist
     */
    ErrorMessage getErrorMessage(int row) {
        return row >= 0 && row < messages.size() ? messages.get(row) : null;
    }

    public int getRowCount() {
        return messages.size();
    }

    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return ResourceUtils.getResourceString(ProgressTableModel.class, "column." + COLUMN_KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    public Object getValueAt(int row, int column) {
        ErrorMessage message = getErrorMessage(row);
        if (message == null) {
            return null;
        }
        switch (column) {
        case HOST_COLUMN:
            return message.getWINName();
        case PLATFORM_COLUMN:
            return message.getPlatformName();
        case MESSAGE_COLUMN:
            return message.getMessage();
        case DETAILS_COLUMN:
            return getDetails(message);
        default:
            return null;
        }
    }

    /**
     * The Windows error and the description, each on its own line; null when there is neither.
     */
    private static String getDetails(ErrorMessage message) {
        StringBuilder details = new StringBuilder();
        append(details, message.getWinNTError());
        append(details, message.getErrorDescription());
        return details.length() > 0 ? details.toString() : null;
    }

    private static void append(StringBuilder details, String line) {
        if (line != null && line.trim().length() > 0) {
            if (details.length() > 0) {
                details.append('\n');
            }
            details.append(line.trim());
        }
    }
}
