/*
 * Shows one scanning report at a time as HTML inside a ScanningReportViewerComponent and remembers
 * which report is shown. update is the entry point. A non-null report that differs from the
 * current one is fetched in full through HostMessages and then rendered; null clears the current
 * report and hides the browser link. Links inside the HTML open through the GUI manager, and the
 * link below the pane opens whatever report is current when it is clicked.
 */
package com.telteno.fspmc.ui.hostmessage.avreport;

import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.UiUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspmc.ui.hostmessage.HostMessageViewer;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.ScanningReport;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JComponent;

public final class ScanningReportViewer implements HostMessageViewer<ScanningReport> {
    private final HostMessages hostMessages;
    private final ScanningReportViewerComponent component;
    /**
     * Holds the last fully fetched report. It is null before the first update and after a null
     * update, and the browser-link listener reads it at click time.
     */
    private ScanningReport report = null;

    public ScanningReportViewer(final FspmcApi fspmc, HostMessages hostMessages) {
        this.hostMessages = hostMessages;
        component = new ScanningReportViewerComponent();
        component.report.addHyperlinkActivationListener(new HyperlinkActivationListener() {
            public void hyperlinkActivated(URI uri, Point location) {
                fspmc.getGuiManager().openInBrowser(uri);
            }
        });
        component.viewInBrowserLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                HostMessageUtils.openScanningReportInBrowser(fspmc, report);
            }
        });
    }

    public void update(final ScanningReport newReport) {
        if(newReport != null) {
            // Comparing with the shown report skips the server fetch when the same report is
            // passed again, so its scroll position is kept.
            if(!newReport.equals(report)) {
                // Fetch the full report, including its body, from the server.
                report = hostMessages.getScanningReport(newReport.getId());

                component.reportPanel.setVisible(true);
                component.report.setHtml(report.getBodyAsString());
                // Scrolls back to the top so that a newly chosen report does not open at the
                // previous report's offset.
                component.reportPanel.getViewport().setViewPosition(new Point(0, 0));

                component.viewInBrowserLink.setVisible(true);
                UiUtils.revalidateAndRepaint(component);
            }
        } else {
            // Clearing the field keeps the browser link from opening the old report. This branch
            // does not hide the report panel.
            report = null;

            // Restore the editor kit the viewer was created with.
            component.report.setEditorKit(component.originalKit);

            component.viewInBrowserLink.setVisible(false);
        }
    }

    public JComponent getComponent() {
        return component;
    }
}
