/*
 * Table model for the list of scheduled tasks, showing five task settings as columns in the order
 * given by createColumnIndexes. The start-time column is turned from stored seconds into a
 * readable date and time, and the active column is marked as a toggle.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.text.DateFormat;
import java.util.Date;

final class ScheduledTaskTableModel extends PolicyTableModel {
    /**
     * Both indexes are positions in the array from createColumnIndexes, where 0 is ACTIVE and 3 is
     * START_TIME, so they must change together with that array.
     */
    private static final int ACTIVE_COLUMN_INDEX = 0;
    private static final int TIME_COLUMN_INDEX = 3;

    private static final DateFormat TIME_COLUMN_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    ScheduledTaskTableModel(FsaPrivateApi fsa, TableEditor editor) {
        super(fsa, editor);
    }

    @Override
    protected int[] createColumnIndexes() {
        return new int[] {
                TaskSetting.ACTIVE.getFieldIndex(),
                TaskSetting.NAME.getFieldIndex(),
                TaskSetting.ID.getFieldIndex(),
                TaskSetting.START_TIME.getFieldIndex(),
                TaskSetting.FREQUENCY.getFieldIndex()
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = super.getValueAt(rowIndex, columnIndex);

        if (columnIndex == TIME_COLUMN_INDEX) {
            try {
                // The stored value is seconds since the epoch. For example, "90061" is multiplied
                // by 1000L to 90,061,000 ms and then formatted with a medium date and a short
                // time. A value that does not parse is shown as stored.
                return TIME_COLUMN_FORMAT.format(new Date(1000L * IntegerUtils.parseInt((String) value)));
            } catch (FNumberFormatException ex) {
                return value;
            }
        } else {
            return value;
        }
    }

    @Override
    protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ACTIVE_COLUMN_INDEX;
    }
}
