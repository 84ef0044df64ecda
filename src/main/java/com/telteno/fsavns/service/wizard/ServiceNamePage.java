/*
 * A wizard page that collects a service name and a free-text comment, and refuses to advance when
 * the name clashes with a name already in use. The name field's document drops any insert that
 * contains a comma or colon. After each accepted edit, the document asks the wizard to refresh its
 * state, and that refresh reads isNextEnabled. The owning wizard must call
 * setExistingUppercaseServiceNames before next runs. setServiceName records the starting name, so
 * keeping an edited row's own name is not counted as a clash.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ServiceNamePage extends ServiceWizardPage
{
	private final ServiceNamePanel panel = new ServiceNamePanel();

	/**
	 * Holds the name loaded for an existing row. It stays empty for a new service, so only the
	 * uniqueness test applies then.
	 */
	private String initialName = "";

	/**
	 * Upper-cased names already in use, compared against the upper-cased field text.
	 */
	private List<String> existingUppercaseNames = null;

	private final GUIManagerPrv guiManager;

	ServiceNamePage( final GUIManagerPrv guiManager, final String title, final String help )
	{
		super( new BorderLayout(), title );

		this.guiManager = guiManager;

		// The custom document filters separators and refreshes the wizard for every change to the
		// name text.
		panel.nameField.setDocument( new ServiceNameDocument() );
		this.add( panel, BorderLayout.CENTER );

		setHelp( help );
	}

	public void setHelp( final String help )
	{
		panel.setHelpText( help );
	}

	public boolean isNextEnabled()
	{
		// Next is offered once the name has a non-blank character. For example, "  " trims to
		// empty and keeps Next disabled; uniqueness is checked only in next().
		return panel.nameField.getText().trim().length() > 0;
	}

	public boolean canNextWithoutWarning()
	{
		return isCorrectName();
	}

	private boolean isCorrectName()
	{
		// True when the field still holds the non-empty initial name, or when the upper-cased text
		// is not in the list. For example, with existing ["WEB"], typing "web" fails unless "web"
		// was the initial name.
		return initialName.length() != 0 && initialName.equals( getServiceName() )
				|| !existingUppercaseNames.contains( StringUtils.toUpperCase( getServiceName() ) );
	}

	@Override
	public boolean next()
	{
		if ( !isCorrectName() )
		{
			// Reports the clash and keeps the wizard on this page by returning false.
			guiManager.showErrorMessage( ResourceUtils.getResourceString( "incorrectNameMessage" ) );
			return false;
		}

		return true;
	}

	final void setExistingUppercaseServiceNames( final List<String> existingUppercaseNames )
	{
		this.existingUppercaseNames = existingUppercaseNames;
	}

	final void setServiceName( final String name )
	{
		panel.nameField.setText( name );
		initialName = name;
	}

	final String getServiceName()
	{
		return panel.nameField.getText();
	}

	final void setComment( final String comment )
	{
		panel.commentField.setText( comment );
	}

	final String getComment()
	{
		return panel.commentField.getText();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// Builds two labelled lines, name then comment, each ending in a newline;
		// ServiceWizard.getOverview puts this first.
		sb.append( ResourceUtils.getResourceString( "nameOverview" ) );
		sb.append( getServiceName() );
		sb.append( '\n' );
		sb.append( ResourceUtils.getResourceString( "commentOverview" ) );
		sb.append( getComment() );
		sb.append( '\n' );
		return sb.toString();
	}

	/**
	 * Document for the name field; it rejects separator characters and keeps the wizard's buttons
	 * in step with the text.
	 */
	final class ServiceNameDocument extends FPlainDocument
	{

		@Override
		public void remove( final int offs, final int len ) throws BadLocationException
		{
			super.remove( offs, len );
			// The refresh is skipped while the page has no wizard.
			if ( getWizard() != null )
			{
				getWizard().updateState();
			}
		}

		@Override
		public void insertString( final int offs, final String text, final AttributeSet attributes )
			throws BadLocationException
		{
			// The whole insert is dropped rather than filtered. Pasting "a,b" inserts nothing and
			// triggers no refresh.
			if ( !text.contains( "," ) && !text.contains( ":" ) )
			{
				super.insertString( offs, text, attributes );
				if ( getWizard() != null )
				{
					getWizard().updateState();
				}
			}
		}
	} // ServiceNameDocument

	private static final class ServiceNamePanel extends WizardPagePanel
	{

		final FTextField nameField = new FTextField( 20, 57344, "nameField" );

		final FTextField commentField = new FTextField( 20, 57344, "commentField" );

		ServiceNamePanel()
		{
			final FLabel nameLabel = UiResourceUtils.createLabelFromResources( nameField, "name" );
			final FLabel commentLabel = UiResourceUtils.createLabelFromResources( commentField, "comment" );

			final FPanel fieldPanel = new FPanel( new FGridBagLayout() );
			// Labels sit in column 0 with zero x-weight and no fill; fields sit in column 1 with
			// weight 1.0 and horizontal fill, so only the fields stretch when the dialog widens.
			fieldPanel.add( nameLabel, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 0.0, 1.0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0 ) );
			fieldPanel.add( nameField, FGridBagLayout.getSharedConstraints( 1, 0, 1, 1, 1.0, 1.0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0 ) );
			fieldPanel.add( commentLabel, FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 0.0, 1.0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 0 ) );
			fieldPanel.add( commentField, FGridBagLayout.getSharedConstraints( 1, 1, 1, 1, 1.0, 1.0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0 ) );

			// controlPanel comes from WizardPagePanel; the north anchor keeps the field grid at
			// the top of the page.
			controlPanel.add( fieldPanel, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 1.0,
				FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0 ) );
		}
	} // ServiceNamePanel
}
