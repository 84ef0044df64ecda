/*
 * Wizard page for archive scanning: a main checkbox bound to SCAN_ARCHIVES decides whether the
 * targets and actions groups are enabled, and on version 8 both groups gain controls for
 * disallowed files inside archives. The enabled state is resynchronized from three places: the
 * checkbox's change listener, after settings are loaded, and each time the page is about to be
 * shown. On showing, archive scanning is also tied to the virus scanning setting: it is switched
 * off and locked while virus scanning is off, and switched back on later if this page was the one
 * that turned it off.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

final class ArchiveProcessingPage extends ScheduledTaskWizardPage {
    
    private static final String TARGETS_PANEL_NAME = "targets";
    private static final String ACTIONS_PANEL_NAME = "actions";
    
    private ValueEditor archiveScanningValueEditor;
    /**
     * True only between the page unchecking archive scanning because virus scanning was off and
     * the page checking it again; for example, checked archives with virus scanning off gives
     * unchecked and true, then virus scanning back on gives checked and false.
     */
    private boolean processingDisabledExplicitly = false;

    ArchiveProcessingPage(final ScheduledTaskWizard taskWizard, 
                        final FspmcApi fspmc, 
                        final SettingValuesEditor valuesEditor, 
                        final TaskSettings settings) {
        super(ArchiveProcessingPage.class, taskWizard, fspmc, valuesEditor, settings);
        createUi();
    }
    
    @Override
    protected FPanel createMainPanel() {
        final FPanel panel = new FPanel(new FGridBagLayout());
        archiveScanningValueEditor = addMainCheckBox(panel, 0, 1, "enableArchiveProcessingCheckBox", TaskSetting.SCAN_ARCHIVES);
        createTargetsPanel(TARGETS_PANEL_NAME);
        createActionsPanel(ACTIONS_PANEL_NAME);
        addAllPanels(panel);
        // Add listener to enable controls based on the 'Enable archive processing' checkbox state 
        archiveScanningValueEditor.addValueChangeListener(new ValueChangeListener() {
            public void valueChanged(final ValueChangeEvent e) {
                enableControls(isCheckBoxEnabled(archiveScanningValueEditor), getAllPanelNames());
            }
        });
        return panel;
    }
    
    private void createTargetsPanel(final String panelName) {
        createTitledPanel(panelName, "targetsTitle");
        addComboBox(panelName, 0, "fileListComboBox", TaskSetting.LIST_OF_FILES_TO_SCAN_INSIDE_ARCHIVES);
        addComboBox(panelName, 1, "excludedFilesComboBox", TaskSetting.EXCLUDE_FROM_ARCHIVE_SCANNING);
        addComboBox(panelName, 2, "maxArchiveLevelTextField", TaskSetting.MAX_LEVELS_IN_NESTED_ARCHIVES);
        // Rows 3 and 4 exist only on version 8; on other versions the group ends at row 2.
        if (isFsav4MseVersion8()) {
            addCheckBox(panelName, 3, 4, "detectFilesInsideArchivesCheckBox", TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
            addComboBox(panelName, 4, "disallowedFileListToDetectComboBox", TaskSetting.LIST_OF_DISALLOWED_FILES_TO_DETECT);
        }
    }

    private void createActionsPanel(final String panelName) {
        createTitledPanel(panelName, "actionsTitle");
        // Without version 8, row 0 of the actions group stays empty and the first control sits in
        // row 1.
        if (isFsav4MseVersion8()) {
            addComboBox(panelName, 0, "actionOnDetectDisallowedFiles", TaskSetting.ACTION_ON_ARCHIVES_WITH_DISALLOWED_FILES);
        }
        addComboBox(panelName, 1, "actionOnMaxLevelsComboBox", TaskSetting.ACTION_ON_MAX_NESTED_ARCHIVES);
        addComboBox(panelName, 2, "actionOnPasswordProtectionComboBox", TaskSetting.ACTION_ON_PASSWORD_PROTECTED_ARCHIVES);
        addCheckBox(panelName, 3, 4, "quarantineDroppedCheckBox", TaskSetting.QUARANTINE_DROPPED_ARCHIVES);
    }
    
    @Override
    protected void initFromTaskSettings() {
        // Values are loaded first so the enabled state below reads the restored checkbox value.
        super.initFromTaskSettings();
        // Enable controls based on check box state
        enableControls(isCheckBoxEnabled(archiveScanningValueEditor), getAllPanelNames());
    }

    /** Override to add archive scanning logic */
    @Override
    public void willBecomeCurrentPage() {
        // Add restriction that archive scanning is disabled when virus scanning is disabled
        final boolean virusScanningEnable = getSetting(TaskSetting.SCAN_MESSAGES_FOR_VIRUSES).equals("1");
        toggleArchiveProcessingIfNeeded(virusScanningEnable);
        // Disabling after the toggle means the user cannot recheck archive scanning while virus
        // scanning is off.
        archiveScanningValueEditor.setEnabled(virusScanningEnable);
        enableControls(isCheckBoxEnabled(archiveScanningValueEditor), getAllPanelNames());
    }
    
    /**
     * Enable or disable archive scanning check box based on virus scanning status.
     * @param virusScanningEnable Virus scanning enables = true, otherwise false.
     */
    private void toggleArchiveProcessingIfNeeded(final boolean virusScanningEnable) {
        // If archive scanning was already unchecked when virus scanning went off, the flag stays
        // false and nothing is rechecked later, so the user's own choice is kept.
        if (virusScanningEnable && processingDisabledExplicitly) {
            // Best effort to restore user set value
            toggleCheckBox(archiveScanningValueEditor);
            processingDisabledExplicitly = false;
        }
        if (!virusScanningEnable && isCheckBoxEnabled(archiveScanningValueEditor)) {
            // Disable because virus scanning is disabled
            toggleCheckBox(archiveScanningValueEditor);
            // Set flag that archive scanning was disabled because virus scanning was disabled
            processingDisabledExplicitly = true;
        }
    }
    
    @Override
    public boolean next() {
        // Checks the nested archive depth with the same error keys the advanced page uses for
        // nested messages.
        return checkIntSetting(TaskSetting.MAX_LEVELS_IN_NESTED_ARCHIVES, "maxLevelsNotSpecifiedError", "maxLevelsIsNegativeError");
       
    }
    
}
