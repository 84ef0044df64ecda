/*
 * Renders other host-message table cells with a label whose content is vertically centred.
 */
package com.telteno.fspmc.ui.hostmessage;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.table.FTableCellRenderer;

import javax.swing.JLabel;

final class HostMessageOtherRenderer extends FTableCellRenderer {

    HostMessageOtherRenderer() {
        super(new FLabel());
        
        ((FLabel) getDelegate()).setVerticalAlignment(JLabel.CENTER);
    }
}
