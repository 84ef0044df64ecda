/*
 * Builds the grayware page: a checkbox that turns grayware scanning on, followed by an actions
 * panel and a notifications panel whose controls are enabled only while that checkbox is set. The
 * checkbox depends on the virus scanning setting. Each time the page is shown, the checkbox is
 * disabled when virus scanning is off, and its value is cleared and later restored through the
 * scanningWasDisabledExplicitly flag. A value change listener and initFromTaskSettings keep the
 * panels in step with the checkbox.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

final class GraywareScanningPage extends ScheduledTaskWizardPage {
    private static final String ACTIONS_PANEL_NAME = "actions";
    private static final String NOTIFICATIONS_PANEL_NAME = "notifications";

    private ValueEditor enableGraywareValueEditor;

    /**
     * True only while this page has cleared the checkbox because virus scanning was off. It tells
     * the page to set the checkbox again once virus scanning is back on.
     */
    private boolean scanningWasDisabledExplicitly = false;

    GraywareScanningPage(ScheduledTaskWizard taskWizard, FspmcApi fspmc, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(GraywareScanningPage.class, taskWizard, fspmc, valuesEditor, settings);
        createUi();
    }

    @Override
    protected FPanel createMainPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        enableGraywareValueEditor = addMainCheckBox(panel,
                0,
                1,
                "enableGraywareScanningCheckBox",
                TaskSetting.SCAN_MESSAGES_FOR_GRAYWARE);

        createActionsPanel(ACTIONS_PANEL_NAME);
        createNotificationPanel(NOTIFICATIONS_PANEL_NAME);

        addAllPanels(panel);

        // Enables or disables every named panel whenever the checkbox value changes.
        enableGraywareValueEditor.addValueChangeListener(new ValueChangeListener() {
            public void valueChanged(ValueChangeEvent event) {
                enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
            }
        });

        return panel;
    }

    private void createActionsPanel(String name) {
        createTitledPanel(name, "actionsTitle");

        addComboBox(name, 0, "actionOnGraywareComboBox", TaskSetting.ACTION_ON_GRAYWARE);
        addComboBox(name, 1, "graywareExclusionListComboBox", TaskSetting.GRAYWARE_EXCLUSION_LIST);
        addCheckBox(name, 2, 4,"quarantineGraywareCheckBox", TaskSetting.QUARANTINE_GRAYWARE);
        addComboBox(name, 3, "notQuarantineListComboBox", TaskSetting.DO_NOT_QUARANTINE_THESE_GRAYWARE);
    }

    private void createNotificationPanel(String name) {
        createTitledPanel(name, "notificationsTitle");

        addComboBox(name, 0, "replacementTextComboBox", TaskSetting.GRAYWARE_REPLACEMENT_TEXT);
    }

    @Override
    protected void initFromTaskSettings() {
        super.initFromTaskSettings();

        // Applies the loaded checkbox value to the panels right after the settings are read.
        enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
    }

    @Override
    public void willBecomeCurrentPage() {
        // Only the string "1" counts as virus scanning being on. The checkbox value is adjusted
        // first, then its availability, and only then the panels, so the panels see the final
        // value.
        boolean virusScanningEnable = getSetting(TaskSetting.SCAN_MESSAGES_FOR_VIRUSES).equals("1");

        toggleGraywareScanningIfNeeded(virusScanningEnable);
        enableGraywareValueEditor.setEnabled(virusScanningEnable);

        enableControls(isCheckBoxEnabled(enableGraywareValueEditor), getAllPanelNames());
    }

    /**
     * Example: with virus scanning off and grayware checked, the checkbox is cleared and the flag
     * is set. When virus scanning is on again, the next visit sets the checkbox back and clears
     * the flag. If the user had cleared grayware scanning, the flag stays false and nothing is
     * restored. The two branches need opposite virus states, so at most one runs per call.
     */
    private void toggleGraywareScanningIfNeeded(boolean virusScanningEnable) {
        if (virusScanningEnable && scanningWasDisabledExplicitly) {
            toggleCheckBox(enableGraywareValueEditor);
            scanningWasDisabledExplicitly = false;
        }

        if (!virusScanningEnable && isCheckBoxEnabled(enableGraywareValueEditor)) {
            toggleCheckBox(enableGraywareValueEditor);
            scanningWasDisabledExplicitly = true;
        }
    }
}
