/*
 * Alert flavour of the generic host message view: it binds the base view to the alert type,
 * fetches, acknowledges and deletes alerts through the host messages bean, and creates an
 * AlertViewer for the detail pane. It also adds a link that asks the GUI manager to locate a fixed
 * OID. The link text depends on whether the session is in read-only mode.
 */
package com.telteno.fspmc.ui.hostmessage.alert;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.hostmessage.HostMessageRenderingCustomizer;
import com.telteno.fspmc.ui.hostmessage.HostMessageType;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspmc.ui.hostmessage.HostMessageView;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.HostMessagesQuery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;

import org.w3c.dom.Element;

/**
 * Alert View implementation
 */
public final class AlertView extends HostMessageView<Alert> {
	
	public static final String VIEW_ID = "alerts";
	/**
	 * Group built from a localized name, its default-locale name and the literal key "Alerts";
	 * created once and returned by getMessageGroup for every view.
	 */
	private static final MessageGroup ALERTS_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("alertsMessageGroup"),
			ResourceUtils.getDefaultResourceString("alertsMessageGroup"),
			"Alerts"
	);

	
	/* ====================================================================
	----General----
	==================================================================== */
	/**
	 * Constructor
	 */
	public AlertView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
		// "av.alert" is handed to the base view along with the alert type, which
		// getHostMessageType also reports.
		super(fspmc, ui, tabNode, "av.alert", HostMessageType.ALERTS);
	}
	
	
	/* ====================================================================
	----Common----
	==================================================================== */
	public String getId() {
		return VIEW_ID;
	}
		
	protected HostMessageType getHostMessageType() {
		return HostMessageType.ALERTS;
	}
	
	@Override
	public MessageGroup getMessageGroup() {
		return ALERTS_MESSAGE_GROUP;
	}

	
    /* ====================================================================
	----Init UI----
	==================================================================== */
	@Override
	public void initUi(Element tabNode) {
		// The base setup runs first, and the link is added to linksPanel only after the inherited
		// UI is built.
		super.initUi(tabNode);
		createConfigureAftLink();
	}


	private void createConfigureAftLink() {
        // Read-only sessions get the view wording and others the configure wording; the click
        // action is the same either way.
        AbstractButton confAFTButton = new Link(ResourceUtils.getResourceString(fspmc.getSessionManager().isReadOnlyMode() 
        		? "viewAFT" : "confAFT"));
		// Placed at cell (0,0) of linksPanel with horizontal weight 1, anchored west without
		// filling.
		linksPanel.add(confAFTButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        confAFTButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	            // Asks the GUI manager to locate a fixed OID, passing null, -1 and false as the
	            // remaining arguments.
	            fspmc.getGuiManager().locateOid(null, "1.3.6.1.4.1.2213.11.1.18.20", -1, false);
			}
        });
	}
	
	@Override
	protected ItemProperty<Alert> createDescriptionItemProperty(String name, String id) {
		// Description values are computed per alert on each call through HostMessageUtils rather
		// than read from the alert directly.
		return new AbstractItemProperty<Alert>(name, id) {		
			public Object getValue(Alert alert) {
				return HostMessageUtils.getDescription(fspmc, alert);
			}
		};
	}
	
	protected HostMessageRenderingCustomizer getRenderingCustomizer() {
		return AlertRenderingCustomizer.alertRenderingCustomizer();
	}
	
	protected List<Alert> getHostMessages(long newerThan, long[] domainIds) {	
		// Builds an alerts query for messages newer than newerThan in the given domains and
		// collects the streamed results into a list.
		return StreamedObjectsUtils.getObjects(HostMessagesQuery.getAlertsQuery(
				getHostMessagesBean(), newerThan, domainIds));
	}
	
	protected void ackHostMessages(boolean ack, long[] messageIds) {
		getHostMessagesBean().ackAlerts(ack, messageIds);
	}

	protected void deleteHostMessages(long[] messageIds) {
		HostMessages hostMessages = getHostMessagesBean();	
		hostMessages.deleteAlerts(messageIds);
	}

	protected AlertViewer createViewer() {
		return new AlertViewer(fspmc);
	}
	
	/* ====================================================================
	----Unique Access Methods----
	==================================================================== */	
	public Alert getSelectedAlert() {
		return getSelectedHostMessage();
	}

}
