/*
 * Wizard page with two titled groups: processing, which holds combo boxes for incremental scanning
 * and the maximum depth of nested messages, and file recognition, which holds one checkbox. Each
 * control is bound to a TaskSetting, and advancing depends on the nesting depth passing the
 * integer check.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;

final class AdvancedOptionsPage extends ScheduledTaskWizardPage {
    
    private static final String PROCESSING_PANEL_NAME = "processing";
    private static final String FILE_RECOGNITION_PANEL_NAME = "fileRecognitions";
    
    AdvancedOptionsPage(final ScheduledTaskWizard taskWizard, 
                        final FspmcApi fspmc, 
                        final SettingValuesEditor valuesEditor, 
                        final TaskSettings settings) {
        super(AdvancedOptionsPage.class, taskWizard, fspmc, valuesEditor, settings);
        createUi();
    }

    @Override
    protected FPanel createMainPanel() {
        final FPanel panel = new FPanel(new FGridBagLayout());
        // The same name string is passed to createTitledPanel and to each add call, and that
        // shared name puts the controls in the right group.
        createProcessingPanel(PROCESSING_PANEL_NAME);
        createFileRecognitionPanel(FILE_RECOGNITION_PANEL_NAME);
        addAllPanels(panel);
        return panel;
    }

    private void createProcessingPanel(final String panelName) {
        createTitledPanel(panelName, "processingTitle");
        addComboBox(panelName, 0, "incrementalScanningComboBox", TaskSetting.INCREMENTAL_SCANNING);
        addComboBox(panelName, 1, "maxLevelsComboBox", TaskSetting.MAX_LEVELS_OF_NESTED_MESSAGES);
    }

    private void createFileRecognitionPanel(final String panelName) {
        createTitledPanel(panelName, "fileRecognitionTitle");
        addCheckBox(panelName, 0, 1, "intelligentFileRecognitionCheckBox", TaskSetting.INTELLIGENT_FILE_TYPE_RECOGNITION);
    }

    @Override
    public boolean next() {
        // The two resource keys choose the message for a missing value and for a negative one; the
        // check's boolean is returned unchanged.
        return checkIntSetting(TaskSetting.MAX_LEVELS_OF_NESTED_MESSAGES, "maxLevelsNotSpecifiedError", "maxLevelsIsNegativeError");
    }
    
}
