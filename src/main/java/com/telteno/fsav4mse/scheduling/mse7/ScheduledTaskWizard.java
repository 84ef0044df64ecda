/*
 * Dialog that runs the scheduled task wizard over nine pages, all sharing the same FspmcApi,
 * SettingValuesEditor and TaskSettings. editTask records whether an existing task is being edited,
 * has every page load from the settings and then starts the dialog. updateTaskSettings and
 * saveTaskSettings pass the same call to each page, in the order the pages were created.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

public final class ScheduledTaskWizard extends WizardDialog {
    /**
     * Lower bounds for the dialog's preferred size; a larger computed size is kept.
     */
    private static final int MINIMUM_DIALOG_WIDTH = 640;
    private static final int MINIMUM_DIALOG_HEIGHT = 550;

    private final FspmcApi fspmc;
    private final SettingValuesEditor valuesEditor;
    private final TaskSettings settings;

    private final List<ScheduledTaskWizardPage> pages;

    private boolean editMode;

    public ScheduledTaskWizard(FspmcApi fspmc, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(fspmc.getGuiManager().getMainWindow(), ResourceUtils.getResourceString("title"));
        this.fspmc = fspmc;
        this.valuesEditor = valuesEditor;
        this.settings = settings;

        // Pages are created and added before the size is adjusted, so the preferred size is
        // measured with them in place.
        pages = createPages();

        setPreferredSizeIfNeeded();
        setResizable(true);
    }

    private void setPreferredSizeIfNeeded() {
        Dimension dimension = getPreferredSize();

        // Each dimension is clamped on its own; for example, a computed 500 by 600 becomes 640 by
        // 600.
        Dimension normalizedDimension = new Dimension(
                Math.max(dimension.width, MINIMUM_DIALOG_WIDTH),
                Math.max(dimension.height, MINIMUM_DIALOG_HEIGHT)
        );

        setPreferredSize(normalizedDimension);
    }

    private List<ScheduledTaskWizardPage> createPages() {
        // This fixed-size list sets the order used for loading, updating and saving the pages.
        // Each page is added to the dialog under its class name.
        List<ScheduledTaskWizardPage> pages = Arrays.asList(
                new GeneralPropertiesPage(this, fspmc, valuesEditor, settings),
                new TargetMailboxPage(this, fspmc, valuesEditor, settings),
                new TargetPublicFolderPage(this, fspmc, valuesEditor, settings),
                new AttachmentFilteringPage(this, fspmc, valuesEditor, settings),
                new VirusScanningPage(this, fspmc, valuesEditor, settings),
                new GraywareScanningPage(this, fspmc, valuesEditor, settings),
                new ArchiveProcessingPage(this, fspmc, valuesEditor, settings),
                new AdvancedOptionsPage(this, fspmc, valuesEditor, settings),
                new SummaryPage(this, fspmc, valuesEditor, settings)
        );

        for (ScheduledTaskWizardPage page : pages) {
            addPage(page, page.getClass().getName());
        }

        return pages;
    }

    public void editTask(boolean editMode) {
        // Set before the pages are loaded, so isEditMode already returns the new value while
        // initFromTaskSettings runs.
        this.editMode = editMode;

        startWizard();
    }

    private void startWizard() {
        for (ScheduledTaskWizardPage page : pages) {
            // Every page is filled from the settings before start shows the dialog.
            page.initFromTaskSettings();
        }

        super.start();
    }

    public void updateTaskSettings() {
        for (ScheduledTaskWizardPage page : pages) {
            page.updateTaskSettings();
        }
    }

    public void saveTaskSettings() {
        for (ScheduledTaskWizardPage page : pages) {
            page.saveTaskSettings();
        }
    }

    boolean isEditMode() {
        return editMode;
    }
}
