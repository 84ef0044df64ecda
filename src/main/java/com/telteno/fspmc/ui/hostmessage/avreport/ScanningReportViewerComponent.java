/*
 * Lays out the scanning-report viewer as a transparent two-row grid. A borderless scroll pane
 * holding an HtmlViewer sits above a right-aligned link that starts hidden. The fields are
 * package-private so ScanningReportViewer can set the HTML, restore the editor kit, scroll and
 * toggle the link directly.
 */
package com.telteno.fspmc.ui.hostmessage.avreport;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.text.EditorKit;

@SuppressWarnings({"serial"})
public final class ScanningReportViewerComponent extends FPanel {
    final HtmlViewer report = new HtmlViewer();
    final FScrollPane reportPanel = new FScrollPane(report);
    // Read at construction, before any content is set, so that the viewer can put this kit back
    // when it is cleared.
    final EditorKit originalKit = report.getEditorKit();
    final Link viewInBrowserLink = new Link(ResourceUtils.getResourceString("viewInBrowser"));

    ScanningReportViewerComponent() {
        super(new FGridBagLayout());

        reportPanel.setBorder(BorderFactory.createEmptyBorder());
        reportPanel.setViewportBorder(BorderFactory.createEmptyBorder());
        // The preferred height is three text lines in the panel's font; for example, 15-pixel
        // lines give 45. The width of 0 leaves the width to the grid weights.
        Dimension minimumHeight = new Dimension(0, getFontMetrics(getFont()).getHeight() * 3);
        reportPanel.setPreferredSize(minimumHeight);
        viewInBrowserLink.setVisible(false);

        // Row 0 fills and takes all extra width and height. Row 1 takes only extra width and keeps
        // the link at its natural size on the east side.
        add(reportPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 16));
        add(viewInBrowserLink,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 16, 8, 16));

        // With the panel, the scroll pane and its viewport all non-opaque, the parent's background
        // shows through.
        setOpaque(false);
        reportPanel.setOpaque(false);
        reportPanel.getViewport().setOpaque(false);
    }
}
