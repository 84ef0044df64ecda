package com.telteno.common.awt;

import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser dialog for choosing one or several files, whose approval is checked by an
 * {@link ApproveActionHandler} while the dialog is still open: the dialog closes only when the
 * handler accepts. The directory the user was in is remembered in a properties store.
 */
public class FFileChooserMultiselect extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /** Directories to start in when none is remembered. */
    public enum Directory {
        /** The user's home directory. */
        USER_HOME;

        File getFile() {
            return new File(System.getProperty("user.home"));
        }
    }

    /** Checks and performs the choice when the user approves it. */
    public interface ApproveActionHandler {

        /**
         * @param parentWindow the chooser's dialog, which the handler may close
         * @param optionPane message boxes shown over the chooser
         * @param fileChooser the chooser, holding the chosen files
         * @return true when the choice is accepted and the dialog may close
         */
        boolean approved(Window parentWindow, FOptionPane optionPane, FFileChooserMultiselect fileChooser);
    }

    private final ApproveActionHandler handler;
    private final PropertiesStore propertiesStore;
    private final String directoryProperty;

    private FFileChooserMultiselect(File directory, ApproveActionHandler handler,
            PropertiesStore propertiesStore, String directoryProperty) {
        super(directory);
        this.handler = handler;
        this.propertiesStore = propertiesStore;
        this.directoryProperty = directoryProperty;
    }

    /**
     * Shows the chooser dialog and returns when it is closed.
     *
     * @param dialogType OPEN_DIALOG or SAVE_DIALOG
     * @param fileSelectionMode FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     * @param acceptAllFileFilterUsed whether the "all files" filter is offered
     * @param fileFilters the filters offered, the first one chosen at first
     * @param directoryProperty the property that remembers the directory the user approved in
     * @param alternativeDirectoryProperty a property read for the first directory when the first
     *            one holds none (for example the directory of the opposite operation)
     * @param defaultDirectory the first directory when neither property holds an existing one
     * @param selectedFiles files proposed in the first directory
     */
    public static void choose(Component parent, String title, int dialogType, int fileSelectionMode,
            boolean multiSelectionEnabled, String approveButtonText, char approveButtonMnemonic,
            String approveButtonToolTipText, boolean acceptAllFileFilterUsed,
            List<? extends FileFilter> fileFilters, PropertiesStore propertiesStore, String directoryProperty,
            String alternativeDirectoryProperty, Directory defaultDirectory, List<File> selectedFiles,
            ApproveActionHandler handler) {
        File directory = getDirectory(propertiesStore, directoryProperty);
        if (directory == null) {
            directory = getDirectory(propertiesStore, alternativeDirectoryProperty);
        }
        if (directory == null) {
            directory = defaultDirectory.getFile();
        }
        FFileChooserMultiselect chooser =
                new FFileChooserMultiselect(directory, handler, propertiesStore, directoryProperty);
        chooser.setDialogTitle(title);
        // The dialog type is set before the approve button, because setting it resets the button text.
        chooser.setDialogType(dialogType);
        chooser.setFileSelectionMode(fileSelectionMode);
        chooser.setMultiSelectionEnabled(multiSelectionEnabled);
        chooser.setApproveButtonText(approveButtonText);
        chooser.setApproveButtonMnemonic(approveButtonMnemonic);
        chooser.setApproveButtonToolTipText(approveButtonToolTipText);
        chooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
        for (FileFilter filter : fileFilters) {
            chooser.addChoosableFileFilter(filter);
        }
        if (!fileFilters.isEmpty()) {
            chooser.setFileFilter(fileFilters.get(0));
        }
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            File[] files = new File[selectedFiles.size()];
            for (int i = 0; i < files.length; i++) {
                File file = selectedFiles.get(i);
                files[i] = file.isAbsolute() ? file : new File(directory, file.getPath());
            }
            if (multiSelectionEnabled) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
        }
        chooser.showDialog(parent, null);
    }

    private static File getDirectory(PropertiesStore propertiesStore, String property) {
        if (property == null) {
            return null;
        }
        String path = propertiesStore.getProperty(property);
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        File directory = new File(path);
        return directory.isDirectory() ? directory : null;
    }

    /**
     * The chosen files, each in the current directory unless given with a full path. (Several
     * names typed into the chooser come back relative when the files do not exist yet, as files
     * to be saved do.)
     */
    @Override
    public File[] getSelectedFiles() {
        File[] files = super.getSelectedFiles();
        File directory = getCurrentDirectory();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isAbsolute() && directory != null) {
                files[i] = new File(directory, files[i].getPath());
            }
        }
        return files;
    }

    /**
     * Remembers the directory and lets the handler decide; the dialog closes only when it accepts.
     */
    @Override
    public void approveSelection() {
        File directory = getCurrentDirectory();
        if (directory != null) {
            propertiesStore.setProperty(directoryProperty, directory.getAbsolutePath());
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        if (handler.approved(window, new FOptionPane(window, getDialogTitle()), this)) {
            super.approveSelection();
        }
    }
}
