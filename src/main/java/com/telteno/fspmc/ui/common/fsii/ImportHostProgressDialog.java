/*
 * Shows a progress dialog for an operation run across a list of selected Windows hosts. It
 * displays a status line, an elapsed-time clock, total/processed/failed counters and a table of
 * per-host messages. The constructor builds the UI and restores the saved size, and init resets
 * everything for one run and stores the host list and worker thread. Callers then report progress
 * through addMessages, addProcessed, addFailed and setState, and end the run with
 * finishInstallation. Cancelling asks for confirmation and interrupts the thread, and dispose
 * saves the size and clears all run state.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FToolTip;
import com.telteno.common.awt.FToolTipManager;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

/**
 * The counters are kept only as label text and are parsed back by the getters, so the labels are
 * the single source of truth for progress counts.
 */
final class ImportHostProgressDialog extends PlainDialog {

    /**
     * Session property keys for the dialog size: read in the constructor and written back in
     * dispose, so the next dialog opens at the last size.
     */
    static final String dialogWidthPropertyName = "fsii.ImportHostProgressDialog.width";
    static final String dialogHeightPropertyName = "fsii.ImportHostProgressDialog.height";

    /**
     * Set by finishInstallation or by a confirmed cancel; once true, closing the dialog no longer
     * asks for confirmation.
     */
    private boolean isInsOperationFinished = false;
    /**
     * When true, the close button disposes directly instead of going through the cancel path.
     */
    private boolean isSuccessfullyFinished = false;

    static final String FSMA = "FSMA";

    private FsaPrivateApi fsa = null;
    private List selectedHosts = null;
    private Thread installFSMAprocess = null;

    /**
     * Holds every message added, in order, alongside the table model rows; its size minus one is
     * used as the index of the newly inserted table row.
     */
    private java.util.Vector messagesVector = new java.util.Vector();
    private ProgressTableModel progressTableModel = new ProgressTableModel();
    /**
     * Reset by init and overwritten by each addMessages call to whether the latest message has
     * error type 3.
     */
    boolean isWin9xHostOperationStarted = false;

    private FTable table = null;
    private FLabel statusLabel = new FLabel();
    private FLabel totalLabel = new FLabel();
    private FLabel processedLabel = new FLabel("" + 0);
    private FLabel failedLabel = new FLabel("" + 0);
    private FLabel timeLabel = new FLabel("00:00:00");

    private FButton closeButton;
    final FButton saveToFileButton = new FButton(ResourceUtils
            .getResourceString("saveToFileButton"));
    private ErrorMessageRenderer emr;
    
    /**
     * Elapsed time parts, advanced once per tick by the timer and reset to zero by init.
     */
    int hours;
    int minutes;
    int seconds;
    /**
     * initUi sets a minimum of two integer digits, so 5 is shown as "05".
     */
    final NumberFormat numberFormat;
    final Timer timer;

    ImportHostProgressDialog(FsaPrivateApi fsa) {
        super(
                "pushInstallationProgressMonitor", fsa.getGuiManager().getMainWindow(),
                ResourceUtils.getResourceString("title"),
                false
        );
        saveToFileButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("saveToFileButtonMnemonic"));
        saveToFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveToFile();
            }
        });

        emr = null;
        hours = 0;
        minutes = 0;
        seconds = 0;
        numberFormat = NumberFormat.getInstance();
        // Fires every 1000 ms and carries seconds into minutes and minutes into hours; hours never
        // wrap. For example, 00:59:59 ticks to seconds 60→0, minutes 60→0, hours 1, shown as
        // "01:00:00".
        timer = new Timer(1000, new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                seconds++;
                if (seconds > 59) {
                    seconds = 0;
                    minutes++;
                }
                if (minutes > 59) {
                    minutes = 0;
                    hours++;
                }
                timeLabel.setText(numberFormat.format(hours) + ":" +
                        numberFormat.format(minutes) + ":" + numberFormat.format(seconds));
                timeLabel.repaint();
            }
        });

        this.fsa = fsa;

        // closeButton is assigned only in dialogInit and the field has no initializer, because an
        // initializer would run after super() and overwrite a button created during it; the lines
        // below rely on it being set.
        initUi();
        setResizable(true);
        // Stays disabled until the first message is added or the run finishes.
        saveToFileButton.setEnabled(false);

        getRootPane().setDefaultButton(closeButton);
        addListeners();

        setSize(
                fsa.getSessionManager().getIntProperty(dialogWidthPropertyName),
                fsa.getSessionManager().getIntProperty(dialogHeightPropertyName)
        );
        validate();

        // Removes the table from Swing's shared tooltip manager, leaving the FToolTipManager
        // registration made in FixToolTipLocationTable to handle its tooltips.
        ToolTipManager.sharedInstance().unregisterComponent(table);
    }

    /**
     * Creates the close button with the cancel caption; finishInstallation later relabels it as
     * finish.
     */
    protected void dialogInit() {
        super.dialogInit();
        closeButton = new FButton(ResourceUtils.getResourceString("cancel"));
        getDialogButtonPanel()
                .add(closeButton,
                        FGridBagLayout.getSharedConstraints(
                                0, 0, 1, 1, 1, 0, GB_EAST, GB_NONE, 0, 8, 0, 0)
                );
    }

    /**
     * Stacks the help text, then a grid with status/time in columns 0–1 and total/processed/failed
     * in columns 2–3, then the message table with the save button. Only the table panel has
     * vertical weight, so it alone absorbs extra height when the dialog is resized.
     */
    void initUi() {
        numberFormat.setMinimumIntegerDigits(2);
        FScrollPane scrollPane;
        FPanel panel;

//notification table
        table = new FixToolTipLocationTable();
        table.setModel(progressTableModel);
        scrollPane = new FScrollPane(table);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The model must be set first, because the column count and names are read from it here.
        tableColumnAutoResize();

//help text
        FPanel helpTextPanel = new FPanel(new FGridBagLayout());
        helpTextPanel.add(new HelpText(ResourceUtils.getResourceString("helpText")),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GB_NORTHWEST, GB_HORIZONTAL, 0, 0, 0, 0)
        );

//status, time and host statistics
        FPanel progressPanel = new FPanel(new FGridBagLayout());

        progressPanel.add(new FLabel(ResourceUtils.getResourceString("statusLabel")),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 1, GB_EAST, GB_NONE, 0, 10, 0, 0)
        );
        progressPanel.add(statusLabel,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 1, GB_WEST, GB_HORIZONTAL, 0, 5, 0, 0)
        );

        progressPanel.add(new FLabel(ResourceUtils.getResourceString("timeLabel")),
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 1, GB_EAST, GB_NONE, 5, 10, 0, 0)
        );
        progressPanel.add(timeLabel,
                FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 1, GB_WEST, GB_HORIZONTAL, 5, 5, 0, 0)
        );

        progressPanel.add(new FLabel(ResourceUtils.getResourceString("totalLabel")),
                FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 1, GB_EAST, GB_NONE, 0, 10, 0, 0)
        );
        progressPanel.add(totalLabel,
                FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1, 1, GB_WEST, GB_HORIZONTAL, 0, 5, 0, 0)
        );
        progressPanel.add(new FLabel(ResourceUtils.getResourceString("processedLabel")),
                FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0, 1, GB_EAST, GB_NONE, 5, 10, 0, 0)
        );
        progressPanel.add(processedLabel,
                FGridBagLayout.getSharedConstraints(3, 1, 1, 1, 1, 1, GB_WEST, GB_HORIZONTAL, 5, 5, 0, 0)
        );
        progressPanel.add(new FLabel(ResourceUtils.getResourceString("failedLabel")),
                FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 1, GB_EAST, GB_NONE, 5, 10, 0, 0)
        );
        progressPanel.add(failedLabel,
                FGridBagLayout.getSharedConstraints(3, 2, 1, 1, 1, 1, GB_WEST, GB_HORIZONTAL, 5, 5, 0, 0)
        );

//common panels
        FPanel notificationsPanel = new FPanel(new FGridBagLayout());

        notificationsPanel.add(
                scrollPane,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 1, GB_CENTER, GB_BOTH, 0, 0, 0, 0)
        );
        notificationsPanel.add(
                saveToFileButton,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, GB_WEST, GB_NONE, 5, 0, 0, 0)
        );

        panel = new FPanel(new FGridBagLayout());

        panel.add(helpTextPanel,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GB_NORTH, GB_BOTH, 0, 0, 0, 0)
        );

        panel.add(progressPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, GB_NORTH, GB_BOTH, 10, 0, 0, 0)
        );

        panel.add(notificationsPanel,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, GB_NORTH, GB_BOTH, 10, 0, 0, 0)
        );

        insertContent(getTitle(), panel);
    }

    /**
     * Prepares the dialog for one run and can be called again to reuse it; selectedHosts must not
     * be null, since its size becomes the total. Stopping and then starting the timer restarts the
     * one-second ticks from the zeroed fields, giving 00:00:00. Until installFSMAprocess is stored
     * at the end, a cancel has no thread to interrupt.
     */
    void init(List selectedHosts, final Thread installFSMAprocess) {
        isInsOperationFinished = false;
        isSuccessfullyFinished = false;
        this.selectedHosts = selectedHosts;
        closeButton.setText(ResourceUtils.getResourceString("cancel"));
        saveToFileButton.setEnabled(false);

        totalLabel.setText(Integer.toString(selectedHosts.size()));
        processedLabel.setText("0");
        failedLabel.setText("0");
        timeLabel.setText("00:00:00");

        isWin9xHostOperationStarted = false;
        hours = 0;
        minutes = 0;
        seconds = 0;
        timer.stop();
        timer.start();

        setState(ResourceUtils.getResourceString("installationPreparing"));
        setState(ResourceUtils.getResourceString("installation"));
        this.installFSMAprocess = installFSMAprocess;
    }

    /**
     * Both the window close box and the close button go through cancelActionPerformed, except that
     * the button disposes directly after a successful finish.
     */
    void addListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelActionPerformed();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isSuccessfullyFinished) {
                    dispose();
                } else {
                    cancelActionPerformed();
                }
            }
        });
    }

    /**
     * Once the run is finished the dialog closes without a prompt; otherwise it closes only if the
     * user confirms the cancel.
     */
    private void cancelActionPerformed() {
        if (isInsOperationFinished || breakInstallationProcess()) {
            dispose();
        }
    }

    /**
     * Replaces the table's column model with fresh columns whose widths come from the header text
     * width plus padding: column 2 gets a long run of extra 'w' widths, and the others get three.
     * It also installs the error message renderer for all Object cells and keeps it in emr so
     * dispose can release it.
     */
    private void tableColumnAutoResize() {
        FontMetrics fm = table.getFontMetrics(table.getFont());
        int colNum = table.getColumnCount();
        TableColumnModel model = new DefaultTableColumnModel();
        TableColumn col;
        table.setDefaultRenderer(Object.class,
                emr = new ErrorMessageRenderer(progressTableModel));

        for (int i = 0; i < colNum; i++) {
            String colName = table.getColumnName(i);
            if (i == 2) {
                col = new TableColumn(
                        i,
                        fm.stringWidth(colName + "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww"));
            } else {
                col = new TableColumn(i, fm.stringWidth(colName + "www"));
            }
            col.setHeaderValue(colName);
            model.addColumn(col);
        }
        table.setColumnModel(model);
    }

    /**
     * The counter getters parse the label text and rethrow a parse failure as an unchecked
     * RuntimeException.
     */
    int getTotalHosts() {
        try {
            return IntegerUtils.parseInt(totalLabel.getText());
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    int getProcessedHosts() {
        try {
            return IntegerUtils.parseInt(processedLabel.getText());
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    int getFailedHosts() {
        try {
            return IntegerUtils.parseInt(failedLabel.getText());
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * True once processed plus failed reaches the total; for example, total 5 with 3 processed and
     * 2 failed gives 5 <= 5, so true. Overcounting also yields true.
     */
    boolean isAllHostProcessed() {
        return getTotalHosts() <= getProcessedHosts() + getFailedHosts();
    }

    /**
     * Opens the export dialog with an extra .txt filter. A name ending in .txt is written by
     * saveToFileTo as aligned plain text, and any other file goes to the controller's own export
     * using the delimiter session property.
     */
    void saveToFile() {
        new JTableCsvExportController(table, this, fsa.getSessionManager(), "fsa.reporting.renderer.csv.delimiter") {
            {
                addChoosableFileFilter(
                        new ExtensionFileFilter(
                                ".txt",
                                ResourceUtils.getResourceString("txtFiles")));
            }

            protected void performOperation(File file) throws IOException {
                if (file.getName().endsWith(".txt")) {
                    saveToFileTo(file.getAbsolutePath(), progressTableModel);
                } else {
                    super.performOperation(file);
                }
            }
        }.showDialog();
    }

    /**
     * Writes the model as fixed-width text in which each '\n'-separated part of a cell becomes its
     * own physical line. Every cell must be a String or null, otherwise the cast throws
     * ClassCastException. Lines are written with UnicodeUtils.writeUtf and end in CRLF.
     */
    private void saveToFileTo(String file, TableModel progressTableModel) throws IOException {
        BufferedOutputStream out = null;

        try {
            out = new BufferedOutputStream(new FileOutputStream(file));

            //------------------------------------------------------------------
            //splitting data from model into temporary string vector in order
            //to format its presentation while writing
            //------------------------------------------------------------------
            int columnCount = progressTableModel.getColumnCount();
            int rowCount = progressTableModel.getRowCount();

            // maxLengthArray holds the widest token per column; columnStrings holds the physical
            // lines per column. Each column is presized to rowCount nulls, which act as slack for
            // the inserts below.
            int[] maxLengthArray = new int[columnCount];
            Vector[] columnStrings = new Vector[columnCount];
            int lastLineIndex = 0;

            for (int i = columnCount; --i >= 0;) {
                maxLengthArray[i] = 0;
                columnStrings[i] = new Vector(rowCount);
                columnStrings[i].setSize(rowCount);
            }

            for (int i = 0; i < rowCount; i++) {
                // Every column of a row starts at the same physical line, lastLineIndex, so a
                // row's parts stay side by side.
                int currentLineIndex = lastLineIndex;
                for (int j = 0; j < columnCount; j++) {
                    int index = currentLineIndex;
                    String value = (String) (progressTableModel.getValueAt(i, j));

                    if (value != null) {
                        StringTokenizer st = new StringTokenizer(value, "\n");
                        // A multi-line cell grows every column by its extra line count, so shorter
                        // columns have null slots opposite the extra lines.
                        if (st.countTokens() > 1) {
                            int newSize = columnStrings[j].size() + st.countTokens() -
                                    1;
                            columnStrings[j].setSize(newSize);

                            for (int k = j; --k >= 0;) {
                                columnStrings[k].setSize(newSize);
                            }

                            for (int k = j + 1; k < columnCount; k++) {
                                columnStrings[k].setSize(newSize);
                            }
                        }

                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            // The last column's width stays 0 because it is never padded.
                            if (j != columnCount - 1 && token.length() > maxLengthArray[j]) {
                                maxLengthArray[j] = token.length();
                            }
                            // add inserts at index and pushes the slack nulls right. For example,
                            // a row with "c\nd" in column 0 and "e" in column 1 yields lines
                            // "c"/"d" and "e"/null, written as "c  e" and "d  ".
                            columnStrings[j].add(index, token);
                            index++;
                        }
                    }

                    // Advances the start line for the next row to just after this row's tallest
                    // cell.
                    if (lastLineIndex < index) {
                        lastLineIndex = index;
                    }
                }
            }

            //------------------------------------------------------------------
            //Saving data into file
            //------------------------------------------------------------------
            if (columnCount > 0) {
                for (int i = 0; i < lastLineIndex; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (j != columnCount - 1) {
                            UnicodeUtils.writeUtf(formatColumn((String) (columnStrings[j].get(i)),
                                    (int) (maxLengthArray[j] + 2)), out);
                        } else {
                            UnicodeUtils.writeUtf(formatColumn((String) (columnStrings[j].get(i)),
                                    (int) (maxLengthArray[j])), out);
                        }
                    }
                    UnicodeUtils.writeUtf("\r\n", out);
                }
            }
            // Closing inside the try lets a failed final flush surface as IOException;
            // closeQuietly in finally covers exits where an earlier step threw.
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Treats null as empty and pads with spaces up to border without truncating; for example, "ab"
     * with border 5 becomes "ab   ", and a string longer than border is kept whole.
     */
    private String formatColumn(String source, int border) {
        StringBuilder sb = new StringBuilder();

        if (source != null) {
            sb.append(source);
        }

        for (int i = border - sb.length(); --i >= 0;) {
            sb.append(' ');
        }

        return sb.toString();
    }

    void setState(String msg) {
        statusLabel.setText(msg);
    }

    /**
     * Adds qu to the failed count shown in the label; the count is read back from the label text
     * first.
     */
    void addFailed(int qu) {
        try {
            int sum = IntegerUtils.parseInt(failedLabel.getText()) + qu;
            failedLabel.setText(Integer.toString(sum));
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Finds the host in selectedHosts whose WINS name equals winsName exactly, scanning from the
     * end and skipping null entries, and records a message for it. The trap text is attached
     * through setTrapMessage rather than the constructor. Returns null and records nothing when no
     * host matches; selectedHosts must have been set by init, since dispose nulls it.
     */
    ErrorMessage addMessages(String winsName, String errorCode, String NTerrorCode,
                             String trap, String description, String ntErrorMessage) {
        ErrorMessage errorMessage = null;

        Object[] wh = selectedHosts.toArray();
        for (int i = wh.length; --i >= 0;) {
            WindowsHost winHost = (WindowsHost) wh[i];

            if (winHost != null && winHost.getWINSName().equals(winsName)) {
                errorMessage =
                        new ErrorMessage(
                                winHost,
                                errorCode,
                                NTerrorCode,
                                null,
                                description,
                                ntErrorMessage);

                if (trap != null) {
                    errorMessage.setTrapMessage(trap);
                }

                addMessages(errorMessage);
                break;
            }
        }

        return errorMessage;
    }

    /**
     * Appends the message to both the vector and the table model, then writes the host's result to
     * a status file named fsii_status_<domain file name>.txt under FSII.fsaTempPath. An
     * IOException there is only printed, so the table row is still shown.
     */
    void addMessages(ErrorMessage errorMessage) {
        messagesVector.addElement(errorMessage);
        progressTableModel.addProgressMessage(errorMessage);

        WindowsHost host = errorMessage.getWindowsHost();
        File fileName = new File(FSII.fsaTempPath,
                "fsii_status_" + host.getDomainFileName() + ".txt");
        try {
            IniFile file = new IniFile(fileName);
            // An int error code of -1 selects the overload that saves the message text; any other
            // code is saved with its parameters.
            if (errorMessage.getIntErrorCode() != -1) {
                host.saveResult(file, errorMessage.getIntErrorCode(),
                        errorMessage.getParameters());
            } else {
                host.saveResult(file, errorMessage.getErrorMessage());
            }
            host.loadResult(file);
            file.write();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Assumes table rows line up with messagesVector, so the new row index is the vector size
        // minus one.
        progressTableModel.fireTableRowsInserted(messagesVector.size() - 1,
                messagesVector.size() - 1);
        saveToFileButton.setEnabled(true);

        isWin9xHostOperationStarted = errorMessage.getErrorType() == 3;
    }

    void addProcessed(int qu) {
        try {
            int sum = IntegerUtils.parseInt(processedLabel.getText()) + qu;
            processedLabel.setText(Integer.toString(sum));
        } catch (FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Compares case-insensitively against each message's WIN name, newest first, and stops at the
     * first match.
     */
    boolean hasMessage(String hostName) {
        boolean result = false;

        for (int i = messagesVector.size(); !result && --i >= 0;) {
            ErrorMessage em = (ErrorMessage) (messagesVector.elementAt(i));
            result = em.getWINName().equalsIgnoreCase(hostName);
        }
        return result;
    }

    /**
     * The size is saved before super.dispose; then the model, renderer, host list, thread
     * reference and messages are cleared, so init must run again before messages are added.
     */
    public void dispose() {
        fsa.getSessionManager().setIntProperty(dialogWidthPropertyName, getWidth());
        fsa.getSessionManager().setIntProperty(dialogHeightPropertyName,
                getHeight());

        if (progressTableModel != null) {
            progressTableModel.clear();
        }
        if (emr != null) {
            emr.dispose();
        }
        selectedHosts = null;
        installFSMAprocess = null;
        messagesVector.clear();

        super.dispose();
    }

    /**
     * The confirmation prompt is shown first, and the result is true only if the user answers yes
     * and the run is not already finished. The thread is interrupted and the timer stopped only
     * when the thread is still alive; interrupt only requests a stop, which the thread must check
     * for.
     */
    private boolean breakInstallationProcess() {
        boolean confirmation = fsa.getGuiManager().askConfirmation(ResourceUtils.
                getResourceString("CancelConfirmation")) == JOptionPane.YES_OPTION &&
                !isInsOperationFinished;

        if (confirmation && (installFSMAprocess != null && installFSMAprocess.isAlive())) {
            installFSMAprocess.interrupt();
            timer.stop();
            isInsOperationFinished = true;
        }

        return confirmation;
    }

    /**
     * Marks the run finished so any later close skips the prompt, shows the status if it is
     * non-null, relabels the button as finish, enables saving and stops the clock. After an
     * unsuccessful finish the button still goes through cancelActionPerformed, which then disposes
     * without asking.
     */
    public void finishInstallation(String status, boolean isSuccessfully) {
        isSuccessfullyFinished = isSuccessfully;
        isInsOperationFinished = true;
        if (status != null) {
            setState(status);
        }
        closeButton.setText(ResourceUtils.getResourceString("finish"));
        closeButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("finishMnemonic"));
        saveToFileButton.setEnabled(true);
        timer.stop();
    }

    boolean isOperationSuccessfullyFinished() {
        return isSuccessfullyFinished;
    }

    /**
     * A table that registers itself with FToolTipManager and creates FToolTip instances for its
     * tooltips.
     */
    public class FixToolTipLocationTable extends FTable {
        public FixToolTipLocationTable() {
            super();
            FToolTipManager.sharedInstance().registerComponent(this);
        }

        public JToolTip createToolTip() {
            return new FToolTip();
        }
    }


}
