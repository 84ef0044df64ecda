/*
 * Base page for the service wizard: it takes the Finish state from the owning ServiceWizard
 * window, and on next it resets that wizard's isNextChecked flag and accepts.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.WizardPage;

import java.awt.LayoutManager;

class ServiceWizardPage extends WizardPage
{
	ServiceWizardPage( final LayoutManager layoutManager, final String title )
	{
		super( layoutManager, null, title );
	}

	@Override
	public boolean isFinishEnabled()
	{
		return ( (ServiceWizard)getWizard().getWindow() ).isFinishEnabled();
	}

	@Override
	public boolean next()
	{
		( (ServiceWizard)getWizard().getWindow() ).isNextChecked = true;
		return true;
	}
}
