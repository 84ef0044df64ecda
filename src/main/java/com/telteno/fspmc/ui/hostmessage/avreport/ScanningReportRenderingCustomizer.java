/*
 * Hands out one shared rendering customizer for scanning reports. It is built eagerly in a static
 * field and returned by the static accessor. Its severity icon array is filled once, and the
 * getSeverityIcons override returns it.
 */
package com.telteno.fspmc.ui.hostmessage.avreport;

import com.telteno.common.style.Style;
import com.telteno.fspmc.ui.hostmessage.HostMessageRenderingCustomizer;

import javax.swing.ImageIcon;

public final class ScanningReportRenderingCustomizer extends HostMessageRenderingCustomizer {
    private static final HostMessageRenderingCustomizer INSTANCE = new ScanningReportRenderingCustomizer();

    public static HostMessageRenderingCustomizer scanningReportRenderingCustomizer() {
        return INSTANCE;
    }

    /**
     * The slots are positional. Slots 2 and 3 (zero-based) are null, so no icon is given for those
     * positions. The same array instance is returned on every call.
     */
    private final ImageIcon[] severityIcons = new ImageIcon[]{
            Style.getCommonIcon("avreport-info", 16),
            Style.getCommonIcon("avreport-warning", 16),
            null,
            null,
            Style.getCommonIcon("avreport-security-alert", 16)
    };

    private ScanningReportRenderingCustomizer() {
    }

    @Override
    protected ImageIcon[] getSeverityIcons() {
        return severityIcons;
    }
}
