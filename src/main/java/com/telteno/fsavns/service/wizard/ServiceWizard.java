/*
 * A dialog that walks the user through creating or editing one service row of a policy table, then
 * writes the result back into a row array. The constructor builds the pages in a fixed order, and
 * setProtocolNumber rewires the next and previous links so only pages relevant to the chosen
 * protocol are visited. start preloads the pages from an existing row or from MIB column defaults
 * before showing the wizard. Pages call back into this dialog through isFinishEnabled and the
 * isNextChecked flag. finish steps forward until a page refuses or the last page is reached, and
 * getOverview and fillRow read page values back with the same protocol branching.
 */
package com.telteno.fsavns.service.wizard;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.util.List;

public final class ServiceWizard extends WizardDialog
{
	private final EditingSession editingSession;

	private ServiceNamePage serviceNamePage = null;

	private ProtocolNumberPage protocolNumberPage = null;

	private PortsPage initiatorPortsPage = null;

	private PortsPage responderPortsPage = null;

	private ICMPTypePage forwardIcmpTypePage = null;

	private ICMPTypePage reverseIcmpTypePage = null;

	private AllowBroadcastsPage allowBroadcastsPage = null;

	private ClassificationPage classNumberPage = null;

	private ExtraFilteringPage extraFilteringPage = null;

	/**
	 * Holds the result of the latest next() inside finish. ServiceWizardPage.next sets it to true,
	 * and the finish loop stops once it is false.
	 */
	boolean isNextChecked = true;

	/**
	 * True when start received no row, meaning a new service is being created; Finish is then
	 * offered only on the last page.
	 */
	boolean newConnection = false;

	public ServiceWizard( final GUIManagerPrv guiManager, final EditingSession eSession )
	{
		super( guiManager.getMainWindow(), ResourceUtils.getResourceString( "title" ) );
		this.editingSession = eSession;

		// Pages for the wizard.
		serviceNamePage = new ServiceNamePage( guiManager, ResourceUtils.getResourceString( "serviceNameTitle" ),
			ResourceUtils.getResourceString( "serviceNameHelp" ) );
		protocolNumberPage = new ProtocolNumberPage( this, ResourceUtils.getResourceString( "protocolNumberTitle" ),
			ResourceUtils.getResourceString( "protocolNumberHelp" ), guiManager );
		initiatorPortsPage = new PortsPage( 0, guiManager, ResourceUtils.getResourceString( "initiatorPortsTitle" ),
			ResourceUtils.getResourceString( "initiatorPortsHelp" ) );
		responderPortsPage = new PortsPage( 1, guiManager, ResourceUtils.getResourceString( "responderPortsTitle" ),
			ResourceUtils.getResourceString( "responderPortsHelp" ) );
		forwardIcmpTypePage = new ICMPTypePage( 0, guiManager, ResourceUtils.getResourceString( "forwardICMPTypeTitle" ),
			ResourceUtils.getResourceString( "forwardICMPTypeHelp" ), true );
		reverseIcmpTypePage = new ICMPTypePage( 1, guiManager, ResourceUtils.getResourceString( "reverseIcmpTypeTitle" ),
			ResourceUtils.getResourceString( "reverseIcmpTypeHelp" ), false );
		allowBroadcastsPage = new AllowBroadcastsPage( ResourceUtils.getResourceString( "allowBroadcastsTitle" ),
			ResourceUtils.getResourceString( "allowBroadcastsHelp" ) );
		classNumberPage = new ClassificationPage( ResourceUtils.getResourceString( "classNumberTitle" ),
			ResourceUtils.getResourceString( "classNumberHelp" ), guiManager );
		extraFilteringPage = new ExtraFilteringPage( ResourceUtils.getResourceString( "extraFilteringTitle" ),
			ResourceUtils.getResourceString( "extraFilteringHelp" ) );

		// Kept local because no method here reads it back; fillRow takes the comment from
		// serviceNamePage instead.
		final CommentPage commentPage = new CommentPage( ResourceUtils.getResourceString( "commentTitle" ),
			ResourceUtils.getResourceString( "commentHelp" ) );

		// Add the pages into the wizard dialog.
		addPage( serviceNamePage, "serviceNamePage" );
		// Each page is added under a name; setNextPageName and setPrevPageName use these names as
		// keys when rerouting.
		addPage( protocolNumberPage, "protocolNumberPage" );
		addPage( initiatorPortsPage, "initiatorPortsPage" );
		addPage( responderPortsPage, "responderPortsPage" );
		addPage( forwardIcmpTypePage, "forwardICMPTypePage" );
		addPage( reverseIcmpTypePage, "reverseICMPTypePage" );
		addPage( allowBroadcastsPage, "allowBroadcastsPage" );
		addPage( classNumberPage, "classNumberPage" );
		addPage( extraFilteringPage, "extraFilteringPage" );
		addPage( commentPage, "commentPage" );

		// The default route goes from responder ports straight to allow-broadcasts, bypassing both
		// ICMP type pages.
		setNextPageName( "responderPortsPage", "allowBroadcastsPage" );
	}

	public void start( final List<String> existingUppercaseNames, final PolicyTableRow row, final MIBTable tableMibNode,
		final int mibVersion )
	{
		// Must be set before the name page's next() runs, because its uniqueness check reads this
		// list.
		serviceNamePage.setExistingUppercaseServiceNames( existingUppercaseNames );

		newConnection = row == null;

		if ( !newConnection )
		{
			// Row columns: 0 name, 1 protocol, 2 and 3 ports or ICMP types, 4 allow-broadcasts, 5
			// comment, 6 class number, 7 extra filtering. fillRow writes the same positions.
			final List<String> values = row.getValues();
			serviceNamePage.setServiceName( values.get( 0 ) );
			protocolNumberPage.setProtocolNumber( values.get( 1 ) );
			// Columns 2 and 3 feed both the port pages and the ICMP pages, since their meaning
			// depends on the protocol. They are skipped when either is null, which is what fillRow
			// stores for other protocols.
			if ( values.get( 2 ) != null && values.get( 3 ) != null )
			{
				initiatorPortsPage.setPorts( values.get( 2 ) );
				responderPortsPage.setPorts( values.get( 3 ) );
				forwardIcmpTypePage.setType( values.get( 2 ) );
				reverseIcmpTypePage.setType( values.get( 3 ) );
			}
			// Choice columns 4 and 7 receive both the stored value and that column's PolicyChoice
			// restriction.
			allowBroadcastsPage.setValue( values.get( 4 ), getChoice( tableMibNode, mibVersion, 4 ) );
			serviceNamePage.setComment( values.get( 5 ) );
			classNumberPage.setClassNumber( values.get( 6 ) );
			extraFilteringPage.setValue( values.get( 7 ), getChoice( tableMibNode, mibVersion, 7 ) );
		}
		else
		{
			// For a new service, the two choice columns start from the MIB column defaults; the
			// other pages keep their own initial state.
			allowBroadcastsPage.setValue( getColumnNode( tableMibNode, mibVersion, 4 ).getDefaultValue(),
				getChoice( tableMibNode, mibVersion, 4 ) );
			extraFilteringPage.setValue( getColumnNode( tableMibNode, mibVersion, 7 ).getDefaultValue(),
				getChoice( tableMibNode, mibVersion, 7 ) );
		}
		// Pages are filled before the wizard is started, so the first page shows loaded values.
		start();
	}

	private PolicyChoice getChoice( final MIBTable tableMibNode, final int mibVersion, final int index )
	{
		// The column's restriction is cast to PolicyChoice, so this is called only for the choice
		// columns 4 and 7.
		return (PolicyChoice)getRestriction( getColumnNode( tableMibNode, mibVersion, index ) );
	}

	private MIBLeaf getColumnNode( final MIBTable tableMibNode, final int mibVersion, final int index )
	{
		return tableMibNode.getColumnNode( index, mibVersion );
	}

	PolicyRestriction getRestriction( final MIBLeaf mibLeaf )
	{
		// The restriction is resolved from the session's policies for the leaf, using the
		// session's own MIB version.
		return editingSession.getPolicies().getRestriction( mibLeaf, editingSession.getMibVersion() );
	}

	public boolean isFinishEnabled()
	{
		// When editing an existing row, Finish is allowed from any page; a new service must reach
		// the last page first.
		return !newConnection || isLastPage();
	}

	@Override
	public void finish()
	{
		isNextChecked = true;
		// Steps forward page by page so each page's next() validation runs, such as the name clash
		// check. A page returning false stops the loop on that page.
		while ( isNextChecked && !isLastPage() )
		{
			isNextChecked = next();
		}

		// Completes only when every remaining page accepted; otherwise the dialog stays on the
		// page that refused.
		if ( isLastPage() )
		{
			super.finish();
		}
	}

	void setProtocolNumber( final String protocolNumber )
	{
		if ( ObjectUtils.equal( protocolNumber, "6" ) )
		{
			// For "6", the route goes through both port pages and then directly to the class page,
			// skipping allow-broadcasts.
			setNextPageName( "protocolNumberPage", "initiatorPortsPage" );
			setPrevPageName( "initiatorPortsPage", "protocolNumberPage" );

			setNextPageName( "responderPortsPage", "classNumberPage" );
			setPrevPageName( "classNumberPage", "responderPortsPage" );
		}
		else if ( ObjectUtils.equal( protocolNumber, "17" ) )
		{
			setNextPageName( "protocolNumberPage", "initiatorPortsPage" );
			setPrevPageName( "initiatorPortsPage", "protocolNumberPage" );

			// Every branch resets the previous links it relies on, because an earlier choice may
			// have changed them. For example, choosing "6" points classNumberPage back to
			// responder ports, so a later "17" must point it back to allow-broadcasts.
			setNextPageName( "responderPortsPage", "allowBroadcastsPage" );
			setPrevPageName( "allowBroadcastsPage", "responderPortsPage" );
			setPrevPageName( "classNumberPage", "allowBroadcastsPage" );
		}
		else if ( ObjectUtils.equal( protocolNumber, "1" ) )
		{
			// For "1", the route goes into the ICMP type pages, and allow-broadcasts steps back to
			// the reverse ICMP page.
			setNextPageName( "protocolNumberPage", "forwardICMPTypePage" );
			setPrevPageName( "allowBroadcastsPage", "reverseICMPTypePage" );
			setPrevPageName( "forwardICMPTypePage", "protocolNumberPage" );
			setPrevPageName( "classNumberPage", "allowBroadcastsPage" );
		}
		else
		{
			// Any other value jumps from the protocol page straight to allow-broadcasts, skipping
			// the port and ICMP pages.
			setNextPageName( "protocolNumberPage", "allowBroadcastsPage" );
			setPrevPageName( "allowBroadcastsPage", "protocolNumberPage" );
			setPrevPageName( "classNumberPage", "allowBroadcastsPage" );
		}
	}

	public String getOverview()
	{
		final StringBuilder overview = new StringBuilder();

		overview.append( serviceNamePage.toString() );
		overview.append( '\n' );
		overview.append( protocolNumberPage.toString() );
		overview.append( '\n' );

		// Sections mirror the routing: ports for "6" and "17", ICMP types for "1", and
		// allow-broadcasts for every value except "6".
		final String protocolNumber = protocolNumberPage.getProtocolNumber();
		if ( ObjectUtils.equal( protocolNumber, "6" ) || ObjectUtils.equal( protocolNumber, "17" ) )
		{
			overview.append( initiatorPortsPage.toString() );
			overview.append( '\n' );
			overview.append( responderPortsPage.toString() );
			overview.append( '\n' );
		}
		else
		{
			if ( ObjectUtils.equal( protocolNumber, "1" ) )
			{
				overview.append( forwardIcmpTypePage.toString() );
				overview.append( '\n' );
				overview.append( reverseIcmpTypePage.toString() );
				overview.append( '\n' );
			}
		}
		if ( ObjectUtils.notEqual( protocolNumber, "6" ) )
		{
			overview.append( allowBroadcastsPage.toString() );
			overview.append( '\n' );
		}

		overview.append( classNumberPage.toString() );
		overview.append( '\n' );
		overview.append( extraFilteringPage.toString() );
		overview.append( '\n' );

		return overview.toString();
	}

	public String[] fillRow( final String[] row )
	{
		// Writes into the caller's array in place and returns it. The array needs at least 8
		// slots, in the column order start reads.
		row[0] = serviceNamePage.getServiceName();
		final String protocolNumber = protocolNumberPage.getProtocolNumber();
		row[1] = protocolNumber;
		if ( ObjectUtils.equal( protocolNumber, "6" ) || ObjectUtils.equal( protocolNumber, "17" ) )
		{
			row[2] = initiatorPortsPage.getPorts();
			row[3] = responderPortsPage.getPorts();
		}
		else
		{
			if ( ObjectUtils.equal( protocolNumber, "1" ) )
			{
				row[2] = forwardIcmpTypePage.getType();
				row[3] = reverseIcmpTypePage.getType();
			}
			else
			{
				// Other protocols have neither ports nor ICMP types, so both columns are cleared;
				// start skips them when reloading such a row.
				row[2] = null;
				row[3] = null;
			}
		}
		// Allow-broadcasts is stored for every protocol, including "6", whose route skips that
		// page.
		row[4] = allowBroadcastsPage.getValue();
		row[6] = classNumberPage.getClassNumber();
		row[7] = extraFilteringPage.getValue();
		row[5] = serviceNamePage.getComment();
		return row;
	}
}
