package com.telteno.fspmc.ui.common.reporting;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Entry point for reporting. It owns the GUI, the renderer module and a reference to the latest
 * started generation.
 */
final class ReportModule {
    private final FspmcApi                          fspmc;

    private final ReportRendererModule              reportRendererModule;
    private final ReportGUI                         reportGUI;
    private final ReportGenerationObserver          observer;

    /** The directory in which the report was last exported. */
    private File                                     currentReportDir = null;

    /**
     * Volatile because the decorator clears it from the worker thread while the UI thread reads
     * it. A new generation replaces the reference, and an earlier one can then no longer be
     * stopped from here.
     */
    private volatile ReportGeneration               generation = null;

    //========================================================================
    // Constructors

    ReportModule(FspmcApi fspmc) {
        this.fspmc = fspmc;
        reportGUI = new ReportGUI(fspmc, this);
        reportRendererModule = new ReportRendererModule(fspmc);

        // Each generation reports through its own wrapper around this observer, so only its own stop
        // clears the generation field.
        observer = reportGUI;
    }

    //========================================================================
    // Public methods

    ReportRendererModule getReportRendererModule() {
        return reportRendererModule;
    }

    void openReportGUI() {
        reportGUI.show();
    }

    void exportReport(String reportType, Properties reportConfig, boolean recursive,
            List<MIB> mibs, List<Domain> domains) {
        // Show a FileChooser and retrieve the File the user wants to export the report to.
        File file = openFileDialog();
        if (file == null) {
            // Cancelled by user
            return;
        }

        // Start the report creation in a background thread
        ReportGenerationObserverDecorator decorator = new ReportGenerationObserverDecorator(observer);
        ReportGeneration started = new BackgroundReportGeneration(fspmc, "Report export thread", reportRendererModule, decorator, //$NON-NLS-1$
                file, reportType, reportConfig, mibs, domains, recursive);
        // Assigned before the thread starts, so isGenerating is true at once.
        start(started, decorator);
    }

    void viewReport(String reportType, Properties reportConfig, boolean recursive,
            List<MIB> mibs, List<Domain> selectedDomainComponents) {
        // Start the view thread
        ReportGenerationObserverDecorator decorator = new ReportGenerationObserverDecorator(observer);
        ReportGeneration started = new ViewReportGeneration(fspmc, reportRendererModule, decorator, reportType,
                reportConfig, mibs, selectedDomainComponents, recursive);
        start(started, decorator);
    }

    /** Makes the generation the running one and starts it; only its own stop clears it again. */
    private void start(ReportGeneration started, ReportGenerationObserverDecorator decorator) {
        decorator.owner = started;
        synchronized (this) {
            generation = started;
        }
        fspmc.getSessionManager().getSession().startSessionThread(started);
    }

    boolean isGenerating() {
        // Read once into a local, so the null check and the call use the same object while the
        // worker may clear the field.
        ReportGeneration generation = this.generation;
        // A cancelled generation counts as not generating, even while its thread is still running.
        return generation != null && !generation.isCanceled();
    }

    void stopGeneration() {
        ReportGeneration generation = this.generation;
        if (generation != null) {
            generation.cancel();
        }
    }

    boolean isViewed() {
        return generation instanceof ViewReportGeneration;
    }

    //========================================================================
    // Private methods

    /** @return The file chosen by the user, or null if the dialog was cancelled. */
    private File openFileDialog() {
        FFileChooser fileChooser;
        if (currentReportDir == null) {
            fileChooser = new FFileChooser("reportExportFileChooser", //$NON-NLS-1$
                    new File(System.getProperty("user.dir"))); //$NON-NLS-1$
        } else {
            fileChooser = new FFileChooser("reportExportFileChooser", //$NON-NLS-1$
                    currentReportDir);
        }

        File file = null;
        String[] extensions = reportRendererModule.getAllFileExtensions();

        // Remove all default choosable file filters
        FileFilter[] filters = fileChooser.getChoosableFileFilters();
        for (FileFilter filter : filters) {
            fileChooser.removeChoosableFileFilter(filter);
        }

        fileChooser.setApproveButtonToolTipText(ResourceUtils.getResourceString("FileChooserApproveButtonToolTipText")); //$NON-NLS-1$
        fileChooser.setApproveButtonMnemonic(UiResourceUtils.getMnemonicFromResources("FileChooserApproveButtonMnemonic")); //$NON-NLS-1$
        fileChooser.setMultiSelectionEnabled(false);
        if (extensions.length != 0) {
            for (String extension : extensions) {
                fileChooser.addChoosableFileFilter(new ReportFileFilter(extension));
            }

            boolean confirmed = false;
            while (!confirmed) {
                // Reset on each pass, so cancelling returns null rather than a file rejected on an
                // earlier pass.
                file = null;

                if (fileChooser.showDialog(reportGUI, ResourceUtils.getResourceString("FileChooserApproveButtonText")) //$NON-NLS-1$
                        != JFileChooser.APPROVE_OPTION) {
                    break;
                }

                // What extension is selected?
                String extension = ((ReportFileFilter)fileChooser.getFileFilter()).extension;
                file = fileChooser.getSelectedFile();
                File directory = file.getParentFile();

                // "*.html" becomes ".html". The dot is kept.
                extension = extension.substring(extension.lastIndexOf("*.") + 1, extension.length()); //$NON-NLS-1$

                // If the name already ends with another offered extension, that one is kept, so
                // "a.pdf" stays as is under the HTML filter. Otherwise the selected extension is
                // appended, so "report" becomes "report.html".
                if (!StringUtils.toLowerCase(file.getName()).endsWith(extension)) {
                    // The name may already end with another known extension.
                    for (String extensionGlobPattern : extensions) {
                        String ext = extensionGlobPattern.substring(extensionGlobPattern.lastIndexOf("*.") + 1, extensionGlobPattern.length()); //$NON-NLS-1$

                        if (StringUtils.toLowerCase(file.getName()).endsWith(ext)) {
                            extension = ext;
                            break;
                        }
                    }
                }

                if (!StringUtils.toLowerCase(file.getName()).endsWith(extension)) {
                    file = new File(file.getPath() + extension);
                }

                // A typed directory that does not exist is created. If creation fails, an error is
                // shown and the chooser reopens.
                if (!directory.exists()) {
                    try {
                        IOUtils.mkdirs(directory);
                    } catch (IOException ex) {
                        fspmc.getGuiManager().showErrorMessage(ex.getLocalizedMessage());
                        continue;
                    }
                }

                // Overwriting needs the user's confirmation and a writable file. Either refusal
                // reopens the chooser.
                if (file.exists()) {
                    if (!fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("FileExistsMessage", new Object[] {file}), 1)) { //$NON-NLS-1$
                        continue;
                    }
                    if (!file.canWrite()) {
                        fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("ReadOnlyMessage")); //$NON-NLS-1$
                        continue;
                    }
                }

                confirmed = true;
            }

            // The last directory is remembered even when the user cancels.
            currentReportDir = fileChooser.getCurrentDirectory();
        }
        return file;
    }

    //========================================================================
    // Private class

    /** A class for filtering files by extensions */
    private static final class ReportFileFilter extends FileFilter {
        final String extension;

        ReportFileFilter(String extension) {
            this.extension = extension;
        }

        /**
         * Directories are always accepted so the user can navigate.
         */
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String fileName = StringUtils.toLowerCase(f.getName());
            // Match against the extension without its "*" glob prefix
            return fileName.endsWith(extension.substring(extension.lastIndexOf("*.") + 1)); //$NON-NLS-1$
        }

        public String getDescription() {
            return ResourceUtils.getResourceString("FileDescriptionString", new Object[] {extension}); //$NON-NLS-1$
        }
    }

    //========================================================================
    // Private class

    /** This class is a decorator for {@link ReportGenerationObserver}s because
     * after a generation has been stopped we should remove the reference to
     * the {@link ReportGeneration} in the {@link ReportModule}. We do that here
     * because this way, we can be sure of it happening. */
    private final class ReportGenerationObserverDecorator implements ReportGenerationObserver {
        private final ReportGenerationObserver observer;

        /** The generation that reports through this wrapper. */
        private ReportGeneration owner;

        ReportGenerationObserverDecorator(ReportGenerationObserver observer) {
            this.observer = observer;
        }

        public void reportGenerationStarted(int progressMaximum, String message) {
            observer.reportGenerationStarted(progressMaximum, message);
        }

        public void reportGenerationProgressed(String message) {
            observer.reportGenerationProgressed(message);
        }

        /**
         * Cleared before forwarding, so anything the wrapped observer checks during this callback
         * sees no generation running.
         */
        public void reportGenerationStopped() {
            synchronized (ReportModule.this) {
                if (generation == owner) {
                    generation = null;
                }
            }

            observer.reportGenerationStopped();
        }
    }
}
