/*
 * Shows the number of new hosts in a domain summary row, with a link that fires the existing
 * import-new-hosts menu action. The constructor wires the link to forward its action command to
 * the matching menu item. update recomputes the icon, link visibility and text from the domain
 * manager's count, and insertInto takes one grid line.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

/**
 * New Hosts information item of Domain Summary view.
 */
final class NewHostsInfoItem extends AbstractSummaryItem {

	private final SummaryRow newHostsRow;	
	
	NewHostsInfoItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
		super(fspmc, ui, view, item);
		
		// The link's action command looks up the menu item, and a new event with that item as its
		// source is fired, so the menu item's own listeners run.
		ActionListener addHostToDomainActionListener = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	FMenuItem item = (FMenuItem) NewHostsInfoItem.this.fspmc.getGuiManager().getMenuItem(e.getActionCommand());
				ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_FIRST, e.getActionCommand(), e.getModifiers());
				item.fireActionPerformed(ae);
		    }
		};  

		newHostsRow = new SummaryRow(ResourceUtils.getResourceString("newHostsLabel"),
			ResourceUtils.getResourceString("addHostToDomainLink"),
				addHostToDomainActionListener);

		// This must name the menu item that the listener above resolves.
		newHostsRow.setActionCommand("Edit.ImportNewHosts");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int insertInto(Container container, int yPos) {
		newHostsRow.insertInto(container, yPos++);
		return yPos;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void update() {
		super.update();

		int newHostsCount = fspmc.getDomainManager().getNewHostCount();

		// Zero new hosts shows the OK icon and hides the link; any other count shows a warning and
		// the link.
		if (newHostsCount == 0) {
			newHostsRow.setIcon(SummaryView.OK_ICON);
			newHostsRow.setLinkVisible(false);
		}
		else {
			newHostsRow.setIcon(SummaryView.WARN_ICON);
			newHostsRow.setLinkVisible(true);
		}
		
		// A null value string clears the value column, and the count goes into the description
		// message, e.g. 3 becomes an Integer argument.
		newHostsRow.setValue((String) null, ResourceUtils.getResourceString("newHostsValueLabel", new Object[] { IntegerUtils.asInteger(newHostsCount) }));
	}
}
