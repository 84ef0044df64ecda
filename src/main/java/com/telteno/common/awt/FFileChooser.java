package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * A named file chooser that can ask before a save replaces an existing file, and that adds the
 * chosen filter's extension to a typed file name. The static methods run the common choices.
 */
public class FFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    private boolean confirmReplacement;

    /**
     * @param name the component name
     * @param currentDirectory the directory shown first, or null for the user's default
     */
    public FFileChooser(String name, File currentDirectory) {
        super(currentDirectory);
        setName(name);
    }

    /**
     * Sets whether a save dialog asks before it returns a file that exists.
     */
    public void setConfirmReplacement(boolean confirmReplacement) {
        this.confirmReplacement = confirmReplacement;
    }

    /**
     * The selected file, with the main extension of the chosen ExtensionFileFilter added when its
     * name ends with none of the filter's extensions.
     *
     * @return the file, or null when none is selected
     */
    public File getSelectedFileWithExtension() {
        File file = getSelectedFile();
        if (file == null) {
            return null;
        }
        FileFilter filter = getFileFilter();
        if (filter instanceof ExtensionFileFilter && !filter.accept(file)) {
            return new File(file.getParentFile(), file.getName() + ((ExtensionFileFilter) filter).getExtension());
        }
        return file;
    }

    @Override
    public void approveSelection() {
        if (confirmReplacement && getDialogType() == SAVE_DIALOG) {
            File file = getSelectedFileWithExtension();
            if (file != null && file.exists()) {
                int answer = JOptionPane.showConfirmDialog(this,
                        ResourceUtils.getResourceString(FFileChooser.class, "replaceFile?",
                                new Object[] {file.getAbsolutePath()}),
                        getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }
        super.approveSelection();
    }

    /**
     * Lets the user choose a file. A save dialog asks before replacing a file.
     *
     * @param directory the directory shown first, or null for the user's default
     * @param selectedFile the file proposed, or null; a relative one is taken in the directory
     * @return the chosen file, or null when the user cancelled
     */
    public static File browseFile(String name, Component parent, String title, int dialogType,
            File directory, File selectedFile) {
        FFileChooser chooser = new FFileChooser(name, directory);
        chooser.setDialogType(dialogType);
        chooser.setDialogTitle(title);
        chooser.setConfirmReplacement(dialogType == SAVE_DIALOG);
        if (selectedFile != null) {
            chooser.setSelectedFile(directory != null && !selectedFile.isAbsolute()
                    ? new File(directory, selectedFile.getPath()) : selectedFile);
        }
        if (chooser.showDialog(parent, null) == APPROVE_OPTION) {
            return chooser.getSelectedFileWithExtension();
        }
        return null;
    }

    /**
     * Lets the user choose a file for a path field: the chooser starts at the field's file, or in
     * the default directory when the field is empty, and the chosen path is written to the field.
     */
    public static void browseFileForField(Component parent, String title, JTextComponent field,
            File defaultDirectory) {
        browseForField(parent, title, field, defaultDirectory, FILES_ONLY);
    }

    /**
     * Lets the user choose a directory for a path field, as browseFileForField does for files.
     */
    public static void browseDirForField(Component parent, String title, JTextComponent field,
            File defaultDirectory) {
        browseForField(parent, title, field, defaultDirectory, DIRECTORIES_ONLY);
    }

    private static void browseForField(Component parent, String title, JTextComponent field,
            File defaultDirectory, int selectionMode) {
        String path = field.getText() == null ? "" : field.getText().trim();
        File current = path.isEmpty() ? null : new File(path);
        File directory = defaultDirectory;
        if (current != null && current.getParentFile() != null && current.getParentFile().isDirectory()) {
            directory = current.getParentFile();
        }
        FFileChooser chooser = new FFileChooser("pathFieldFileChooser", directory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(selectionMode);
        if (current != null && current.exists()) {
            chooser.setSelectedFile(current);
        }
        if (chooser.showOpenDialog(parent) == APPROVE_OPTION && chooser.getSelectedFile() != null) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
