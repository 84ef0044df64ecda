/*
 * Table model with one row per new host, one column per entry of the supplied domain property
 * list, and then one column per custom property id. The last standard column always shows the last
 * connection time. The display name and WINS columns are found by searching the list, so
 * NewHostsComparator can ask which sort rule fits a column. Until init runs, the table reports no
 * rows and no columns. Row positions and host ids can be converted in both directions.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

final class NewHostsTableModel extends AbstractTableModel {
    private static final String TIMESTAMP_COLUMN_NAME = ResourceUtils.getResourceString("timestamp");

    private List<Host> newHosts;
    
    private List<String> customPropertyIds;

    private int stdColumnCount;
    
    /**
     * Standard column entries, cast to DomainProperty when read; the last entry is never read
     * because the timestamp takes its place.
     */
    private List columnIndexToDomainProperty;
    private int winsColumnIndex = -1;
    private int displayNameColumnIndex = -1;
    private int timestampColumnIndex = -1;
    private boolean inited = false;

    NewHostsTableModel() {
    }

    void init(List columnIndexToDomainProperty, final List<Host> newHosts, final List<String> customPropertyIDs) {
        this.columnIndexToDomainProperty = columnIndexToDomainProperty;
        this.newHosts = newHosts;
        this.customPropertyIds = customPropertyIDs;

        this.stdColumnCount = columnIndexToDomainProperty.size();

        displayNameColumnIndex = columnIndexToDomainProperty.indexOf(CoreDomainProperty.DISPLAY_NAME); 
        // The timestamp takes the last standard slot. With four properties and two custom ids the
        // columns run from 0 to 5, column 3 is the timestamp, and column 5 maps to
        // customPropertyIds.get(1).
        timestampColumnIndex = stdColumnCount - 1;
        for (int i = 0; i < this.stdColumnCount; i++) {
            // Matched by identity and the first match wins. The index stays -1 if WINS is absent,
            // just as indexOf gives -1 for a missing display name.
            if (columnIndexToDomainProperty.get(i) == CoreDomainProperty.WINS) {
                winsColumnIndex = i;
                break;
            }
        }
        this.inited  = true;
    }
    
    int getWinsColumnIndex() {
        return winsColumnIndex;
    }

    int getDisplayNameColumnIndex() {
        return displayNameColumnIndex;
    }

    int getTimestampColumnIndex() {
        return timestampColumnIndex;
    }

    public int getColumnCount() {
        if (!inited) {
            return 0;
        }
        return stdColumnCount + customPropertyIds.size();
    }

    public int getRowCount() {
        if (!inited) {
            return 0;
        }
        return newHosts.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final Host newHost = newHosts.get(rowIndex);
        if (columnIndex == displayNameColumnIndex) {
            // The display name column yields the Host itself rather than a string; the other
            // columns yield text or null.
            return newHost;
        } else {
            return getNewHostProperty(newHost, columnIndex);
        }
    }
    
    String getNewHostProperty(final Host host, int columnIndex) {
        AssertUtils.checkParamIsNotNull(host);

        if (columnIndex == timestampColumnIndex) {
            return getDateTimeString(host.getLastConnectionTime());
        } else if (columnIndex >= stdColumnCount) {
            return host.getCustomProperty(customPropertyIds.get(columnIndex - stdColumnCount));
        } else {
            final DomainProperty property = (DomainProperty) this.columnIndexToDomainProperty .get(columnIndex);
            return property.getVisualRepresentation(host);
        }
    }

    private String getDateTimeString(Long lastConnectionTime) {
        if (lastConnectionTime == null) {
            return null;
        }
        // Uses short date and time styles in the default locale; a missing time has already
        // returned null.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return dateFormat.format(new Date(lastConnectionTime.longValue()));
    }
    
	public String getColumnName(int columnIndex) {
	    String columnName;
        if (columnIndex == timestampColumnIndex) {
            columnName = TIMESTAMP_COLUMN_NAME;
        } else if (columnIndex >= stdColumnCount) {
            columnName = customPropertyIds.get(columnIndex - stdColumnCount);
	    } else {
            final DomainProperty property = (DomainProperty) this.columnIndexToDomainProperty.get(columnIndex);
            columnName = property.getName();
        }
        return columnName;
    }

    public Set<Long> getHostIds(int[] selectedIndexes) {
        // A set, so duplicate row indexes collapse into one id.
        final Set<Long> selectedIds = new HashSet<Long>();
        for (int selectedIndex : selectedIndexes) {
            selectedIds.add(LongUtils.asLong(newHosts.get(selectedIndex).getId()));
        }
        return selectedIds;
    }

    public int[] getHostIndexes(Set<Long> selectedIds) {
        final IntList indexes = new IntList();
        // Returns matching rows in ascending order; ids that have no row here are ignored.
        for (int i = 0; i < newHosts.size(); i++) {
            final Host newHost = newHosts.get(i);
            if (selectedIds.contains(LongUtils.asLong(newHost.getId()))) {
                indexes.add(i);
            }
        }
        return indexes.toIntArray();
    }
}
