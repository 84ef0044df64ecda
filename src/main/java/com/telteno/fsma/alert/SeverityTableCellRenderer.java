package com.telteno.fsma.alert;

import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspmc.ui.av.summary.AlertSummaryItem;

import javax.swing.Icon;

// The renderer for the first column of a table.

final class SeverityTableCellRenderer extends PolicyTableCellRenderer {
    /**
     * Row 0 gets the info icon, and so on through row 4, which gets the security alert icon.
     */
    private static final Icon[] severityIcons = { AlertSummaryItem.INFO_ICON, AlertSummaryItem.WARN_ICON,
            AlertSummaryItem.ERROR_ICON, AlertSummaryItem.FATAL_ERROR_ICON, AlertSummaryItem.SECURITY_ALERT_ICON };
    // This must equal number of severity rows in the table

    SeverityTableCellRenderer(TableEditor editor) {
        super(editor);
    }

    // Shows the severity icon of the row.

    protected void setValue() {
        super.setValue();
        // The icon depends only on the row position, not the cell value. A row past index 4 would
        // index past the array.
        setIcon(severityIcons[row]);
    }
}
