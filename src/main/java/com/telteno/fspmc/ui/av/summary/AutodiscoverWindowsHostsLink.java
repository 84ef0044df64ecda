/*
 * Adds an autodiscover link to a summary section: a static factory decides whether the link
 * applies, and a click on the link is replayed through the GUI menu item registered under the same
 * action command.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

final class AutodiscoverWindowsHostsLink extends Link {
	static Link createLinkIfNeeded(final FspmcApi fspmc, Element sectionElement) {
		// The attribute test ignores case; without the attribute or in a read-only session null is
		// returned, so callers must handle a missing link.
		if ("true".equalsIgnoreCase(sectionElement.getAttribute("show-autodiscover")) && !fspmc.getSessionManager().isReadOnlyMode()) {
			return new AutodiscoverWindowsHostsLink(fspmc);
		}
		return null;
	}
	private AutodiscoverWindowsHostsLink(final FspmcApi fspmc) {
		super(ResourceUtils.getResourceString("autodiscoverWindowsHostsLink"));
		setActionCommand("Edit.Autodiscover");

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FMenuItem item = (FMenuItem) fspmc.getGuiManager().getMenuItem(e.getActionCommand());
				// The event is re-sent with the menu item as source and the original modifiers, so
				// the menu item's own listeners run the command.
				ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, e.getActionCommand(),
						e.getModifiers());
				item.fireActionPerformed(ae);
			}
		});
	}
}
