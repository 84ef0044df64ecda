/*
 * Shows whether policies still need distributing, with a link that starts distribution, and adds
 * nothing in read-only sessions. Outside read-only mode the constructor builds the status row and
 * link. It also listens to the "enabled" property of the File.Distribute menu item, so each change
 * re-runs update. insertInto puts this panel, which holds the link, in column 3 beside the row's
 * cells on the same grid line. dispose removes the listener.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

import org.w3c.dom.Element;

/**
 * Only enabled when not in read-only mode, in read-only mode does not ever insert anything
 * into the container.
 *
 */
final class PolicyStatusItem extends FPanel implements SummaryItem { 
	
	/**
	 * The other fields stay null in read-only mode, so update and insertInto check the mode again
	 * before touching them, and dispose checks the listener.
	 */
	private final FspmcApi fspmc;
	private SummaryRow policyDistributionStatusRow;
	private Link distributePolicyLink;
	private AbstractButton distributePoliciesAction;
	private PropertyChangeListener propertyChangeListener;
	
	PolicyStatusItem(FspmcApi fspmc, GuiMode ui, Element item) {
		super(new FGridBagLayout());
		this.fspmc = fspmc;
		setOpaque(false);
		
		if (!fspmc.getSessionManager().isReadOnlyMode()) {			
			policyDistributionStatusRow = new SummaryRow(	
				ui.getGuiModeDefinition().getResourceString("summary." + item.getAttribute("name-id")));	
			
			distributePolicyLink = new Link(ResourceUtils.getResourceString("distributePolicyLink"));
	
			add(distributePolicyLink, FGridBagLayout.getSharedConstraints(
				0, 0,													// x, y
				1, 1,													// gridwidth, gridheight
				0, 0,													// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST, 				// anchor
				FGridBagConstraints.Fill.GB_NONE, 	 					// fill
				0, 0, 0, 0));											// top, left, bottom, right
			
			distributePolicyLink.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fspmc.getGuiManager().distributePolicies();
				}
			});
	
			distributePoliciesAction = fspmc.getGuiManager().getMenuItem("File.Distribute");			
			// Keeping the listener in a field lets dispose remove it later; the assignment happens
			// inside the call argument.
			distributePoliciesAction.addPropertyChangeListener("enabled", propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					update();
				}				
			});
		}
	}

	public void update() {
		if (!fspmc.getSessionManager().isReadOnlyMode()) {
			// An enabled distribute action means something is waiting to be distributed, so
			// enabled maps to undistributed, with the error icon and a visible link.
			boolean policyDistributed = !distributePoliciesAction.isEnabled();
			policyDistributionStatusRow.setIcon(policyDistributed ? SummaryView.OK_ICON : SummaryView.ERROR_ICON);
			distributePolicyLink.setVisible(!policyDistributed);
			policyDistributionStatusRow.setValueDescription(ResourceUtils.getResourceString(policyDistributed ? "policyDistributed" : "policyUndistributed"));
		}
	}
	
	/**
	 * The row is built without a link of its own, so this panel fills column 3 on the same grid
	 * line as the row's cells.
	 */
	public int insertInto(Container container, int yPos) {
		if (!fspmc.getSessionManager().isReadOnlyMode()) {
			container.add(this, FGridBagLayout.getSharedConstraints(		
				3,	yPos,													// x, y							
			  	1,				1,										// gridwidth, gridheight
				0,				0,										// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST,				// anchor
				FGridBagConstraints.Fill.GB_NONE,						// fill			
				5, 16, 0, 10));											// top, left, bottom, right			
	
			policyDistributionStatusRow.insertInto(container, yPos);	
			
			// The next free line is returned only when something was inserted; in read-only mode
			// the position stays unchanged.
			return ++yPos;
		}
		return yPos;
	}
	
	public void dispose() {
		// The listener is null in read-only mode, where none was registered.
		if (propertyChangeListener != null) {
			distributePoliciesAction.removePropertyChangeListener("enabled", propertyChangeListener);
		}
	}
}
