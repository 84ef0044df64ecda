package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;

import java.text.DateFormat;
import java.util.Date;

final class SchedulingTableModel
             extends PolicyTableModel
{

    //
    // CONSTANTS
    //

    private static final int ACTIVE_COLUMN_INDEX =
        0;

    /**
     * Indexes 0 and 2 must match the positions of the Active and Time leaves in
     * createColumnIndexes. Reordering that array means updating these constants.
     */
    private static final int TIME_COLUMN_INDEX =
        2;

    /**
     * DateFormat instances are not synchronized, so this shared instance must be used from one
     * thread only.
     */
    private static final DateFormat TIME_COLUMN_FORMAT =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);


    //
    // CONSTRUCTORS
    //

    SchedulingTableModel(
            final FsaPrivateApi fsa,
            final TableEditor editor)
    {
        super(fsa, editor);
    }


    //
    // METHODS
    //

    /**
     * Gets indexes for columns related to Active, Name, Time, Frequency in this order.
     *
     * @return array of columns indexes of table's columns, corresponding columns in a row of values
     */
    @Override
    protected int[] createColumnIndexes()
    {
        final int currentMIBVersion = editor.getMibVersion();
        final MIBTableEntry entry =
             editor.getTableMibNode().getEntry(currentMIBVersion);

        return new int[]
            {
                entry.indexOf(SchedulingEditor.ACTIVE_NODE_ID, currentMIBVersion),
                entry.indexOf(SchedulingEditor.NAME_NODE_ID, currentMIBVersion),
                entry.indexOf(SchedulingEditor.TIME_NODE_ID, currentMIBVersion),
                entry.indexOf(SchedulingEditor.FREQUENCY_NODE_ID, currentMIBVersion)
            };
    }


    /**
     * Gets value from cell. For explanation about used methods see
     * {@link PolicyTableModel#getValueAt(int, int)}.
     *
     * For 'TIME_COLUMN_INDEX' the value, stored in seconds,
     * is shown as formatted date and time.
     */
    @Override
    public Object getValueAt(
            final int rowIndex,
            final int columnIndex)
    {
        final Object value = super.getValueAt(rowIndex, columnIndex);

        if (columnIndex == TIME_COLUMN_INDEX && value instanceof String)
        {
            try
            {
                // The value is in seconds. 1000L keeps the multiplication in long, so it does not
                // overflow an int beyond about 24.8 days. For example, 3600 becomes 3,600,000 ms,
                // one hour after the epoch, shown in the local time zone.
                return TIME_COLUMN_FORMAT.format(new Date(1000L * IntegerUtils.parseInt((String) value)));
            }
            catch (final FNumberFormatException ex)
            {
                // A value that cannot be read as an int is shown raw.
                return value;
            }
        }
        else
        {
            return value;
        }
    }


    @Override
    protected boolean isToggleColumn(
            final int columnIndex)
    {
        return columnIndex == ACTIVE_COLUMN_INDEX;
    }
}
