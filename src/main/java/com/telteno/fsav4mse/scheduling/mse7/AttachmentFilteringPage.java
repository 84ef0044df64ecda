/*
 * Wizard page for attachment stripping: a main checkbox bound to STRIP_ATTACHMENTS governs three
 * titled groups, namely the lists of attachments to strip or exclude, quarantine of stripped
 * attachments, and the replacement text left in their place. The groups follow the checkbox state
 * both when it changes and right after settings are loaded; unlike the other two pages here, it
 * does not override next.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

final class AttachmentFilteringPage extends ScheduledTaskWizardPage {
    
    private static final String ATTACHMENTS_PANEL_NAME  = "attachments";
    private static final String QUARANTINE_PANEL_NAME = "quarantine";
    private static final String NOTIFICATIONS_PANEL_NAME = "notifications";
    
    /**
     * Kept as a field so the listener and initFromTaskSettings read the same editor.
     */
    private ValueEditor enableStrippingCheckBox;

    AttachmentFilteringPage(final ScheduledTaskWizard taskWizard, 
                            final FspmcApi fspmc, 
                            final SettingValuesEditor valuesEditor, 
                            final TaskSettings settings) {
        super(AttachmentFilteringPage.class, taskWizard, fspmc, valuesEditor, settings);
        createUi();
    }
    
    @Override
    protected FPanel createMainPanel() {
        final FPanel panel = new FPanel(new FGridBagLayout());
        enableStrippingCheckBox = addMainCheckBox(panel, 0, 1, "enableStrippingCheckBox", TaskSetting.STRIP_ATTACHMENTS);
        createAttachmentListPanel(ATTACHMENTS_PANEL_NAME);
        createQuarantinePanel(QUARANTINE_PANEL_NAME);
        createNotificationPanel(NOTIFICATIONS_PANEL_NAME);
        addAllPanels(panel);
        // Add listener to enable controls based on the 'Enable stripping' checkbox state 
        enableStrippingCheckBox.addValueChangeListener(new ValueChangeListener() {
            public void valueChanged(final ValueChangeEvent e) {
                enableControls(isCheckBoxEnabled(enableStrippingCheckBox), getAllPanelNames());
            }
        });
        return panel;
    }

    private FPanel createAttachmentListPanel(final String panelName) {
        final FPanel panel = createTitledPanel(panelName, "targetAttachmentsTitle");
        addComboBox(panelName, 0, "attachmentListComboBox", TaskSetting.LIST_OF_ATTACHMENTS_TO_STRIP);
        addComboBox(panelName, 1, "excludedAttachmentListComboBox", TaskSetting.EXCLUDE_FROM_ATTACHMENT_STRIPPING);
        return panel;
    }

    private FPanel createQuarantinePanel(final String panelName) {
        final FPanel panel = createTitledPanel(panelName, "quarantineAttachmentsTitle");
        // In the quarantine group the checkbox takes row 0 and the exclusion combo box takes row
        // 1.
        addCheckBox(panelName, 0, 4, "quarantineAttachmentsCheckBox", TaskSetting.QUARANTINE_STRIPPED_ATTACHMENTS);
        addComboBox(panelName, 1, "excludedFromQuarantineComboBox", TaskSetting.DO_NOT_QUARANTINE_THESE_ATTACHMENTS);
        return panel;
    }

    private FPanel createNotificationPanel(final String panelName) {
        final FPanel panel = createTitledPanel(panelName, "notificationTitle");
        addComboBox(panelName, 0, "replacementTextComboBox", TaskSetting.STRIPPED_REPLACEMENT_TEXT);
        return panel;
    }

    @Override
    protected void initFromTaskSettings() {
        // The super call restores the values first; enabling after it makes the groups match the
        // loaded checkbox state rather than the state before loading.
        super.initFromTaskSettings();
        // Enable controls based on check box state
        enableControls(isCheckBoxEnabled(enableStrippingCheckBox), getAllPanelNames());
    }
    
}
