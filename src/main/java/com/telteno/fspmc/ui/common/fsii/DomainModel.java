package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.util.ResourceUtils;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Model of the autodiscover dialog, shared by its two views: as a ListModel it lists the Windows
 * domains found, as a TableModel it shows the hosts of the selected domain. All data comes from
 * the DomainManager given to init. Table columns: 0 the check box that selects the host for
 * installation, 1 the host, 2 its platform, 3 the installed FSMA version, 4 its comment, 5 the
 * result of the last installation and 6 its date.
 */
final class DomainModel extends AbstractTableModel implements ListModel<Domain> {

    private static final long serialVersionUID = 1L;

    static final int SELECTED_COLUMN = 0;

    /**
     * Resource keys of the column names ("column." + key), in model order.
     */
    private static final String[] COLUMN_KEYS = {
        "selected", "host", "platform", "fsmaVersion", "comment", "lastResult", "lastDate"
    };

    private DomainManager domainManager;

    DomainModel() {
    }

    /**
     * Connects the model to its data; until then both views are empty.
     */
    void init(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    // ---- TableModel: the hosts of the selected domain

    public int getRowCount() {
        return domainManager != null ? domainManager.getRowCount() : 0;
    }

    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return ResourceUtils.getResourceString(DomainModel.class, "column." + COLUMN_KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case SELECTED_COLUMN:
            return Boolean.class;
        case 1:
            return Object.class;
        default:
            return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        return domainManager != null ? domainManager.getValueAt(row, column) : null;
    }

    /**
     * Only the check box of a host can be changed.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return column == SELECTED_COLUMN && domainManager != null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == SELECTED_COLUMN && value instanceof Boolean && domainManager != null) {
            domainManager.setSelected(row, ((Boolean) value).booleanValue());
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Repaints the hosts after their values changed (software browsed, results read). It may be
     * called from any thread; the event goes out on the event dispatch thread.
     */
    void updateTable() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                int rowCount = getRowCount();
                if (rowCount > 0) {
                    fireTableRowsUpdated(0, rowCount - 1);
                }
            }
        });
    }

    /**
     * Tells the table that count hosts starting at row first are being removed.
     */
    void nodesWereRemoved(int first, int count) {
        if (count > 0) {
            fireTableRowsDeleted(first, first + count - 1);
        }
    }

    // ---- ListModel: the Windows domains

    public int getSize() {
        return domainManager != null ? domainManager.getDomainCount() : 0;
    }

    public Domain getElementAt(int index) {
        return domainManager != null ? domainManager.getDomainAt(index) : null;
    }

    public void addListDataListener(ListDataListener listener) {
        listenerList.add(ListDataListener.class, listener);
    }

    public void removeListDataListener(ListDataListener listener) {
        listenerList.remove(ListDataListener.class, listener);
    }

    /**
     * Tells the list that the domains from index0 to index1 (both included) were added.
     */
    void nodeInsert(int index0, int index1) {
        if (index1 >= index0) {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1));
        }
    }

    /**
     * Tells the list that the domains from index0 to index1 (both included) changed.
     */
    void fireContentsChanged(Object source, int index0, int index1) {
        fireListDataEvent(new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1));
    }

    private void fireListDataEvent(ListDataEvent event) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                ListDataListener listener = (ListDataListener) listeners[i + 1];
                switch (event.getType()) {
                case ListDataEvent.INTERVAL_ADDED:
                    listener.intervalAdded(event);
                    break;
                case ListDataEvent.INTERVAL_REMOVED:
                    listener.intervalRemoved(event);
                    break;
                default:
                    listener.contentsChanged(event);
                    break;
                }
            }
        }
    }
}
