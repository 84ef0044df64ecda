/*
 * Renders the acknowledgement column as a checkbox with localized acknowledged and unacknowledged
 * labels; the checkbox is enabled only outside read-only mode.
 */
package com.telteno.fspmc.ui.hostmessage;

import com.telteno.common.awt.table.CheckBoxTableCellRenderer;
import com.telteno.common.util.ResourceUtils;

final class HostMessageAckRenderer extends CheckBoxTableCellRenderer {
    static final String ACKNOWLEDGED = ResourceUtils.getResourceString("ack");  // NOI18N
    static final String NOT_ACKNOWLEDGED = ResourceUtils.getResourceString("unack");  // NOI18N

    private final boolean adminMode;
    
    HostMessageAckRenderer(boolean readOnlyMode) {
        super(ACKNOWLEDGED, NOT_ACKNOWLEDGED);
        adminMode = !readOnlyMode;
    }
    
    @Override
    protected void setValue() {
        super.setValue();
        
        // Reapplied on every render, after the parent has set the value.
        getCheckBox().setEnabled(adminMode);
    }
}
