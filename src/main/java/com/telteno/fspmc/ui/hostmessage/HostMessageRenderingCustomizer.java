/*
 * Adapts item rendering to host messages: Severity values get one icon from the subclass's array,
 * and Long values get a formatted time tooltip.
 */
package com.telteno.fspmc.ui.hostmessage;

import com.telteno.common.awt.table.item.ItemRenderingCustomizer;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.hostmessage.Severity;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class HostMessageRenderingCustomizer<T extends HostMessage> extends ItemRenderingCustomizer<T> {

    public int getMaxIconHeight() {
        // Stays 0 when the array is empty or every entry is null, because null entries are
        // skipped.
        int maxHeight = 0;

        ImageIcon[] icons = getSeverityIcons();
        for (Icon icon : icons) {
            if (icon != null) {
                int iconHeight = icon.getIconHeight();
                if (maxHeight < iconHeight) {
                    maxHeight = iconHeight;
                }
            }
        }
        return maxHeight;
    }

    @Override
    public String getObjectToolTipText(Object obj) {
        // Long values are treated as epoch milliseconds.
        if (obj instanceof Long) {
            return HostMessageUtils.getShortTimeString(((Long) obj));
        }

        return super.getObjectToolTipText(obj);
    }

    @Override
    public int getObjectIconCount(Object obj) {
        return obj instanceof Severity ? 1 : 0;
    }

    @Override
    public Icon getObjectIcon(Object obj, int index, boolean expanded) {
        return obj instanceof Severity ? getSeverityIcon((Severity) obj) : null;
    }
    
    protected abstract ImageIcon[] getSeverityIcons();

    public final Icon getSeverityIcon(Severity severity) {
        // Level 1 maps to index 0 and level 3 to index 2; a level outside 1 to the array length
        // throws ArrayIndexOutOfBoundsException.
        return getSeverityIcons()[severity.getLevel() - 1];
    }
}
