/*
 * Shows a page heading: a breadcrumb row above a large title, with an optional links component
 * beside the title. The constructor lays out the fixed parts once. Each call to updateBreadcrumbs
 * clears the breadcrumb row and rebuilds it from the domains currently selected in the GUI
 * manager. It then sets the path text and the title.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspms.api.domain.Domain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public final class PageHeading extends FPanel {

    private final FPanel breadcrumbsPanel;
    private final FLabel pathLabel;
    private final FLabel titleLabel;


    public PageHeading(JComponent links) {
        super(new FGridBagLayout());
        setOpaque(false);

        this.breadcrumbsPanel = new FPanel(new FGridBagLayout());
        breadcrumbsPanel.setOpaque(false);
        // Width 0 lets the layout set the width, and the height of a sample link keeps the row the
        // same height whether it is empty or full.
        Dimension breadcrumbsPanelSize = new Dimension(0, new Link("Link").getPreferredSize().height);
        breadcrumbsPanel.setMinimumSize(breadcrumbsPanelSize);
        breadcrumbsPanel.setPreferredSize(breadcrumbsPanelSize);

        this.pathLabel = new FLabel();
        this.pathLabel.setForeground(Style.BREADCRUMBS_COLOR);
        this.pathLabel.setFont(Style.getBreadcrumbsFont());

        this.titleLabel = UiUtils.createHeading1Label(null);

        // Spans both columns of row 0, so the breadcrumbs run above the title and the links.
        add(breadcrumbsPanel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 16, 0, 8));
        add(titleLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE, 16, 16, 0, 16));

        if (links != null) {
            // Weight 0.0 keeps the links at their preferred size, and the title takes the spare
            // width.
            add(links, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_SOUTHEAST,
                    FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 8));
        }
    }


    public void updateBreadcrumbs(final GUIManagerPrv guiManager, String path, String title) {
        String overridePath;

        List<Domain> selectedDomains = guiManager.getSelectedDomains();

        // Also removes pathLabel, which is added back at the end of the rebuild.
        breadcrumbsPanel.removeAll();

        // With no domain or several domains selected, no links are built; the path just gets a
        // fixed resource prefix.
        if (selectedDomains.size() == 0) {
            overridePath = ResourceUtils.getResourceString("noSelectedDomain") + " > " + path;
        } else if (selectedDomains.size() > 1) {
            overridePath = ResourceUtils.getResourceString("multipleSelected") + " > " + path;
        } else {
            Domain selectedDomain = selectedDomains.get(0);

            overridePath = path;

            // For a path root, a, b with b selected, this makes clickable links root and a, then a
            // plain label b.
            Domain[] pathToRoot = selectedDomain.getPathToRoot();
            // exclude last element - it is selectedDomain itself
            for (final Domain domain : Arrays.asList(pathToRoot).subList(0, pathToRoot.length - 1)) {
                Link link = new Link(domain.toString());
                // A click replaces the selection with only the linked domain.
                link.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        guiManager.setSelectedDomains(Arrays.asList(domain));
                    }
                });
                addBreadcrumb(link);
                addBreadcrumb(new FLabel(" > "));
            }
            addBreadcrumb(new FLabel(selectedDomain.toString()));
            addBreadcrumb(new FLabel(" > "));
        }

        // pathLabel is added last with weight 1.0, so it takes the remaining width after the
        // breadcrumbs.
        breadcrumbsPanel.add(pathLabel, FGridBagLayout.getSharedConstraints(-1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // relayout only the breadcrumbs panel
        UiUtils.revalidateAndRepaint(breadcrumbsPanel);

        this.pathLabel.setText(overridePath);
        this.titleLabel.setText(title);
    }


    /**
     * Weight 0.0 keeps each breadcrumb at its preferred size.
     */
    private void addBreadcrumb(JComponent comp) {
        breadcrumbsPanel.add(comp, FGridBagLayout.getSharedConstraints(-1, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }
}
