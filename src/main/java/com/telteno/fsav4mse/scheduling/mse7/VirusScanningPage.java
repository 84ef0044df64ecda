package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

/**
 * Wizard page for the virus scanning part of a scheduled task. One main check box gates four
 * titled option panels, which are enabled or disabled together.
 */
final class VirusScanningPage extends ScheduledTaskWizardPage
{
	private static final String GENERAL_PANEL_NAME = "general"; 
	private static final String ATTACHMENTS_PANEL_NAME = "attachments"; 
	private static final String ACTIONS_PANEL_NAME = "actions"; 
	private static final String NOTIFICATIONS_PANEL_NAME = "notification"; 
	
	// UI components
    // ~~~~~~~~~~~~~
	private ValueEditor enableScanningCheckBox;
	
	
	/**
	 * Creates a Page for Virus Scanning wizard page.
	 *  
	 * @param taskWizard the ScheduledTaskWizard this Page belongs to
	 * @param fspmc Fspmc object to use
	 * @param valuesEditor SettingValuesEditor for this Page 
	 * @param settings TaskSettings to use and update
	 */
	VirusScanningPage(ScheduledTaskWizard taskWizard, FspmcApi fspmc, SettingValuesEditor valuesEditor, TaskSettings settings)
	{
		super(VirusScanningPage.class, taskWizard, fspmc, valuesEditor, settings);
		
		createUi();
	}
	
    
    //**************************************************************************
	// Implementation of superclass's abstract methods:
    //**************************************************************************
	
	/**
	 * Creates the UI for Virus Scanning.
	 * 
	 * @return FPanel to contain the UI
	 */
	@Override
	protected FPanel createMainPanel()
	{
		FPanel panel = new FPanel(new FGridBagLayout());
		
		// The main check box goes straight into panel and is bound to SCAN_MESSAGES_FOR_VIRUSES.
		// The field stays null until this method runs, so any code that reads it must run
		// afterwards.
		enableScanningCheckBox = addMainCheckBox(panel, 0, 1,
												 "enableScanningCheckBox", TaskSetting.SCAN_MESSAGES_FOR_VIRUSES);
		// Each panel is registered under its name constant. The helpers below add controls by that
		// same name, so the name passed to createTitledPanel and to addCheckBox or addComboBox
		// must match.
		createGeneralOptionsPanel(GENERAL_PANEL_NAME);
		createAttachmentListPanel(ATTACHMENTS_PANEL_NAME);
		createActionsPanel(ACTIONS_PANEL_NAME);
		createNotificationPanel(NOTIFICATIONS_PANEL_NAME);
		// Runs after the four create calls, so all four named panels exist before they are put
		// into panel.
		addAllPanels(panel);
		
		// Add a listener that will enable/disable controls.
		enableScanningCheckBox.addValueChangeListener(new ValueChangeListener() {
			public void valueChanged(ValueChangeEvent event)
			{
				// Keeps the panels in step with the check box each time its value changes.
				// initFromTaskSettings applies the same rule once for the loaded value.
				enableControls(isCheckBoxEnabled(enableScanningCheckBox),
							   getAllPanelNames());
			}
		});
		
		return panel;
	}
	
    
    //**************************************************************************
	// Helper methods:
    //**************************************************************************
	
	/**
	 * Creates and adds a panel that contains options for heuristic
	 * and sandbox scanning.
	 * 
	 * @param name name of the panel
	 * @return FPanel that was added
	 */
	private FPanel createGeneralOptionsPanel(String name)
	{
		FPanel panel = createTitledPanel(name, "generalOptionsTitle");
		
		addCheckBox(name, 0, 1, "heuristicScanningCheckBox",
					TaskSetting.HEURISTIC_SCANNING);
		
		// The sandbox option is added only when isFsav4MsePriorVersion8() returns true. Otherwise
		// the general panel holds just the heuristic option in row 0.
		if (isFsav4MsePriorVersion8())
		{
			addCheckBox(name, 1, 1, "sandboxScanningCheckBox",
						TaskSetting.SANDBOX_SCANNING);
		}
		
		return panel;
	}
	
	/**
	 * Creates and adds a panel that contains options for attachments.
	 * 
	 * @param name name of the panel
	 * @return FPanel that was added
	 */
	private FPanel createAttachmentListPanel(String name)
	{
		FPanel panel = createTitledPanel(name, "targetAttachmentsTitle");
		
		addComboBox(name, 0, "attachmentListComboBox",
					TaskSetting.LIST_OF_ATTACHMENTS_TO_SCAN);
		addComboBox(name, 1, "excludedAttachmentListComboBox",
					TaskSetting.EXCLUDE_FROM_VIRUS_SCANNING);
		
		return panel;
	}
	
	/**
	 * Creates and adds a panel that contains options for actions.
	 * 
	 * @param name name of the panel
	 * @return FPanel that was added
	 */
	private FPanel createActionsPanel(String name)
	{
		FPanel panel = createTitledPanel(name, "actionsTitle");
		
		addCheckBox(name, 0, 4, "disinfectCheckBox",
					TaskSetting.ATTEMPT_TO_DISINFECT_INFECTED_ATTACHMENTS);
		addCheckBox(name, 1, 4, "quarantineInfectedCheckBox",
					TaskSetting.QUARANTINE_INFECTED_ATTACHMENTS);
		addComboBox(name, 2, "excludeFromQuarantineComboBox",
					TaskSetting.DO_NOT_QUARANTINE_THESE_INFECTIONS);
		
		return panel;
	}
	
	/**
	 * Creates and adds a panel that contains options for notification.
	 * 
	 * @param name name of the panel
	 * @return FPanel that was added
	 */
	private FPanel createNotificationPanel(String name)
	{
		FPanel panel = createTitledPanel(name, "notificationTitle");
		
		addComboBox(name, 0, "replacementTextComboBox",
					TaskSetting.INFECTED_REPLACEMENT_TEXT);
		
		return panel;
	}
	
	//**************************************************************************
	// Overridden methods:
    //**************************************************************************
	
	/**
	 * Initializes UI from TaskSettings.
	 */
	@Override
	protected void initFromTaskSettings()
	{
		// The superclass loads the settings into the controls first. enableControls must come
		// after it, so that it reads the loaded check box value rather than the previous one.
		super.initFromTaskSettings();
		
		enableControls(isCheckBoxEnabled(enableScanningCheckBox),
					   getAllPanelNames());
	}
}
