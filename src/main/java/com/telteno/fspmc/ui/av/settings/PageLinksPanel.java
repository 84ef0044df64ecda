package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;

import java.awt.FlowLayout;

/**
 * The links in the heading of a settings page, in one row: allow host changes | disallow host
 * changes | clear all. The page listens to the links and shows or hides them with their
 * separators.
 */
final class PageLinksPanel extends FPanel {

    private static final long serialVersionUID = 1L;

    final Link allowHostChangesLink;
    final FLabel allowDisallowLinkSeparator;
    final Link disallowHostChangesLink;
    final FLabel disallowClearAllLinkSeparator;
    final Link clearAllLink;

    PageLinksPanel() {
        super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        setOpaque(false);

        allowHostChangesLink = new Link(ResourceUtils.getResourceString("allowHostChanges"));
        allowDisallowLinkSeparator = new FLabel(" | ");
        disallowHostChangesLink = new Link(ResourceUtils.getResourceString("disallowHostChanges"));
        disallowClearAllLinkSeparator = new FLabel(" | ");
        clearAllLink = new Link(ResourceUtils.getResourceString("clearAll"));

        add(allowHostChangesLink);
        add(allowDisallowLinkSeparator);
        add(disallowHostChangesLink);
        add(disallowClearAllLinkSeparator);
        add(clearAllLink);
    }
}
