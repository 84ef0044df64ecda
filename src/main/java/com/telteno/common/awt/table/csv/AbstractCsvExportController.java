package com.telteno.common.awt.table.csv;

import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.TableExporter;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser that exports a table into a CSV file. showDialog lets the user choose the file,
 * accepted checks the choice while the chooser is open (asking before a file is overwritten), and
 * performAndShowMessage writes the file with the exporter of createTableExporter and tells the
 * result. The delimiter is read from a PropertiesStore. Subclasses can turn the chooser into an
 * open dialog and do another operation with the file (for example an import).
 */
public abstract class AbstractCsvExportController extends JFileChooser {

    private static final long serialVersionUID = 1L;

    private static final char DEFAULT_DELIMITER = ',';

    private final Component parent;

    private final PropertiesStore propertiesStore;

    private final String delimiterPropertyName;

    private final FileNameExtensionFilter csvFileFilter;

    private JDialog chooserDialog;

    private File acceptedFile;

    /**
     * @param parent the component the dialogs are shown over
     * @param propertiesStore the store holding the delimiter
     * @param delimiterPropertyName the property whose first character is the delimiter (a comma
     *        when it is empty or missing)
     */
    protected AbstractCsvExportController(Component parent, PropertiesStore propertiesStore,
                                          String delimiterPropertyName) {
        this.parent = parent;
        this.propertiesStore = propertiesStore;
        this.delimiterPropertyName = delimiterPropertyName;
        setDialogType(SAVE_DIALOG);
        setDialogTitle(ResourceUtils.getResourceString("exportTitle"));
        csvFileFilter = new FileNameExtensionFilter(ResourceUtils.getResourceString("csvFiles"), "csv");
        addChoosableFileFilter(csvFileFilter);
        setFileFilter(csvFileFilter);
    }

    /**
     * Creates the exporter that writes the table with the delimiter.
     */
    protected abstract TableExporter createTableExporter(Writer writer, char delimiter);

    /**
     * Returns the delimiter: the first character of the delimiter property, else a comma. "\t"
     * stands for a tab.
     */
    protected char getCsvDelimiter() {
        final String value = propertiesStore != null ? propertiesStore.getProperty(delimiterPropertyName) : null;
        if (value == null || value.length() == 0) {
            return DEFAULT_DELIMITER;
        }
        if ("\\t".equals(value)) {
            return '\t';
        }
        return value.charAt(0);
    }

    /**
     * Returns the dialog of the chooser (created on first call), for example to set its title.
     */
    public JDialog getChooserDialog() {
        if (chooserDialog == null) {
            chooserDialog = createDialog(parent);
        }
        return chooserDialog;
    }

    /**
     * Shows the chooser; when the user accepts a file, performs the operation with it and tells
     * the result.
     */
    public void showDialog() {
        acceptedFile = null;
        rescanCurrentDirectory();
        final JDialog dialog = getChooserDialog();
        dialog.setVisible(true);
        dialog.dispose();
        final File file = acceptedFile;
        acceptedFile = null;
        if (file != null) {
            performAndShowMessage(file);
        }
    }

    /**
     * Closes the chooser only when accepted gives a file.
     */
    @Override
    public void approveSelection() {
        File file = getSelectedFile();
        if (file == null) {
            return;
        }
        if (getDialogType() != OPEN_DIALOG && getFileFilter() == csvFileFilter && file.getName().indexOf('.') < 0) {
            file = new File(file.getParentFile(), file.getName() + ".csv");
        }
        final File accepted = accepted(file);
        if (accepted == null) {
            return;
        }
        acceptedFile = accepted;
        super.approveSelection();
        if (chooserDialog != null) {
            chooserDialog.setVisible(false);
        }
    }

    @Override
    public void cancelSelection() {
        acceptedFile = null;
        super.cancelSelection();
        if (chooserDialog != null) {
            chooserDialog.setVisible(false);
        }
    }

    /**
     * Checks the chosen file while the chooser is still open; returns the file to use, or null to
     * keep the chooser open. An existing file is only overwritten when the user agrees.
     */
    protected File accepted(File selectedFile) {
        if (getDialogType() != OPEN_DIALOG && selectedFile.exists()) {
            final int answer = getMessengerWhileAccepting().showOptionDialog(
                ResourceUtils.getResourceString("overwrite?", selectedFile), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, null, null);
            if (answer != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return selectedFile;
    }

    /**
     * Performs the operation with the accepted file and tells whether it succeeded.
     */
    protected void performAndShowMessage(File selectedFile) {
        try {
            performOperation(selectedFile);
            getMessengerWhilePerforming().showInfoMessage(
                ResourceUtils.getResourceString("exportSuccess", selectedFile));
        } catch (IOException e) {
            getMessengerWhilePerforming().showErrorMessage(
                ResourceUtils.getResourceString("cannotExport", selectedFile, e.getLocalizedMessage()));
        }
    }

    /**
     * Writes the table into the file as UTF-8 CSV.
     */
    protected void performOperation(File file) throws IOException {
        final Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
            StandardCharsets.UTF_8));
        try {
            createTableExporter(writer, getCsvDelimiter()).export();
        } finally {
            writer.close();
        }
    }

    /**
     * Returns the messenger for messages while the chooser is open (shown over the chooser).
     */
    protected Messenger getMessengerWhileAccepting() {
        return new Messenger(chooserDialog != null ? chooserDialog : parent);
    }

    /**
     * Returns the messenger for messages while the operation runs (shown over the parent).
     */
    protected Messenger getMessengerWhilePerforming() {
        return new Messenger(parent);
    }

    /**
     * Shows messages and questions over a component.
     */
    public static final class Messenger {

        private final Component parent;

        Messenger(Component parent) {
            this.parent = parent;
        }

        public void showErrorMessage(String message) {
            JOptionPane.showMessageDialog(parent, message, getTitle(), JOptionPane.ERROR_MESSAGE);
        }

        public void showWarningMessage(String message) {
            JOptionPane.showMessageDialog(parent, message, getTitle(), JOptionPane.WARNING_MESSAGE);
        }

        public void showInfoMessage(String message) {
            JOptionPane.showMessageDialog(parent, message, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }

        /**
         * Asks a question; returns the index of the chosen option (or a JOptionPane answer when
         * options is null), JOptionPane.CLOSED_OPTION when the dialog is closed.
         */
        public int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options,
                                    Object initialValue) {
            return JOptionPane.showOptionDialog(parent, message, getTitle(), optionType, messageType, icon, options,
                initialValue);
        }

        private static String getTitle() {
            return UIManager.getString("OptionPane.messageDialogTitle");
        }
    }
}
