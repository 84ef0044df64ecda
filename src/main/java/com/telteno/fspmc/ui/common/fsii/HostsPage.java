/*
 * A wizard page where the user types host names or IP addresses, checks them through an external
 * installer run on a background thread, and sees a table of hosts with the FSMA version found on
 * each. The Check button parses the field with HostsPanel.getHosts, validates each entry with
 * checkWINS, and calls startChecking. startChecking refreshes the shared host map and starts a
 * thread. That thread writes an INI request file, runs the installer, and waits for it to exit. It
 * then parses the installer's INI output into the map's WindowsHost objects, and the Event
 * Dispatch Thread fills the table model from that map.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.IpDocument;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WinsNameUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspms.api.domain.Host;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class HostsPage
        extends WizardPage {

    /**
     * Supplies the GUI manager for error dialogs and the session manager for the browsing timeout
     * and concurrency properties.
     */
    private final FsaPrivateApi fsa;
    /**
     * table model for jtable.
     */
    private final CheckedHostsTableModel tableModel = new CheckedHostsTableModel();
    /**
     * thread for browsing software and checking hosts
     */
    private Thread checkThread = null;
    /**
     * Created in the constructor before the Check listener is added, so the listener and every
     * later method can use it.
     */
    private HostsPanel panel = null;
    /* 
     * Output file of the latest check, written by the other process and read by parseSoftwareList
     */
    private File hostSoftwareListPath = null;
    /**
     * hashtable for hosts
     */
    private Map hashWinHosts = new HashMap();

    /**
     * The constructor
     * @param subtitle the sub Title of the page (default title)
     */
    HostsPage(FsaPrivateApi fsa, String subtitle) {
        // The panel and the host map must exist before the page is shown: isNextEnabled and
        // getHostList read the panel.
        super(new BorderLayout(), null, subtitle);
        this.fsa = fsa;
        this.panel = new HostsPanel();
        this.add(panel, BorderLayout.CENTER);

        // Runs on the Event Dispatch Thread. getHosts returns null for malformed input such as an
        // unclosed quote. checkWINS rejects any entry that is neither a WINS name nor an IP
        // address, so no check starts unless both tests pass.
        panel.checkButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                List hosts = panel.getHosts();
                if (hosts == null || !checkWINS(hosts)) {
                    fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("InvalidHostNameOrIPMessage"));
                } else {
                    startChecking(hosts);
                }
            }
        });
    }

    /**
     * Returns whether the next button is enabled or not.
     */
    public boolean isNextEnabled() {
        // Next is enabled as soon as the field holds non-blank text; the real format check waits
        // until next().
        return panel.isNextEnabled();
    }

    /**
     * The page never ends the wizard by itself.
     */
    public boolean isFinishEnabled() {
        return false;
    }

    /* 
     *  Has hosts list format of names
     */
    private boolean isValidNamedFormat() {
        List hosts = panel.getHosts();
        // An empty field parses to an empty list, and checkWINS accepts an empty list, so this
        // returns true in that case.
        return (hosts != null && checkWINS(hosts));
    }

    /**
     * The wizard moves on without a warning only when every entry parses and validates.
     */
    public boolean canNextWithoutWarning() {
        return isValidNamedFormat();
    }

    /**
     * Invoked when the Next button is pressed.
     *
     * @return true if wizard should go to the next page; false otherwise
     */
    public boolean next() {
        // Shows the same error as the Check button and keeps the wizard on this page until the
        // list is valid.
        if (!isValidNamedFormat()) {
            fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("InvalidHostNameOrIPMessage"));
            return false;
        } else {
            return true;
        }
    }

    /*
     * Checks that every host is a valid WINS name or IP address.
     */
    boolean checkWINS(List hosts) {
        boolean isValidNames = true;
        // Walks from the last entry to the first and stops at the first invalid one. For example,
        // ["PC1", "bad name!"] checks "bad name!" first, sets the flag to false, and returns
        // without looking at "PC1".
        int i = hosts.size();

        while (isValidNames && (--i) >= 0) {
            String hostID = hosts.get(i).toString();
            isValidNames = WinsNameUtils.isValidWinsName(hostID) || IpAddressUtils.isValidIpAddress(hostID);
        }
        return isValidNames;
    }

    /**
     * Gives the title of this panel
     */
    public String toString() {
        // The page title comes from the subtitle passed to the constructor, not from this method.
        return "";
    }

    private void startChecking(final List hostList) {
        // Interrupting a running check makes its waitFor throw InterruptedException. That thread
        // then returns false, so its results never reach the table, and its finally block destroys
        // the installer process and deletes its files.
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
            checkThread = null;
        }
        // Empties the table before the new check so that rows from an earlier check are not shown
        // beside the progress label.
        tableModel.setCheckedResult(null, null);
        panel.setGUIMode(HostsPanel.ProgressMode);

        // Must run before the thread starts, because the request file lists exactly the keys of
        // the refreshed map.
        updateHostHash(hostList);

        checkThread = new Thread("Host browsing thread for hosts " + hostList) {

            public void run() {
                // Runs just below normal priority so the browse does not compete with the UI
                // thread.
                setPriority(Thread.NORM_PRIORITY - 1);
                if (requestForBrowsingSoftware(hostList)) {
                    // Swing components and the table model are only touched on the Event Dispatch
                    // Thread, so the results are handed over there.
                    EventQueueUtilities.invokeInEdt(new Runnable() {
                        public void run() {
                            tableModel.setCheckedResult(hashWinHosts, hostList);
                            panel.setGUIMode(HostsPanel.HostTableMode);
                        }
                    });
                }
            }
        };
        checkThread.start();
    }

    private String getFileName(List hostList) {
        // Uses the list's hash code as a decimal string, so the request and output files are named
        // by content: entering the same host list again reuses the same two file names.
        return Integer.toString(hostList.hashCode());
    }

    /**
     * Writes a request file, runs the external installer on it, and waits for it to exit. Returns
     * true even for a nonzero exit code, in which case no results are parsed. Returns false if the
     * wait is interrupted or file or process I/O fails; an I/O failure is shown and the host field
     * comes back.
     */
    private boolean requestForBrowsingSoftware(final List hostList) {
        boolean result = false;
        // This check's own files and process, for the cleanup: a check started meanwhile sets the
        // output file field to its own.
        File hostBrowseSoftwarePath = null;
        File outputFile = null;
        Process browsingSoftwareProcess = null;
        try {
            /* Create request file */
            String hashCode = getFileName(hostList);
            // Both files live in the shared temporary directory, and their names differ only in
            // prefix.
            hostBrowseSoftwarePath = new File(FSII.fsaTempPath, "fsii_brwsofthst_" + hashCode + ".txt");
            // Sets the shared field that parseSoftwareList reads, and keeps a local copy for the
            // cleanup in the finally block.
            hostSoftwareListPath = outputFile = new File(FSII.fsaTempPath, "fsii_hostsoftlist_" + hashCode + ".txt");

            // Removes a request left over from a run with the same list, so IniFile starts from an
            // empty file.
            hostBrowseSoftwarePath.delete();

            IniFile browseSoftwareRequest = new IniFile(hostBrowseSoftwarePath);
            browseSoftwareRequest.setString("generic", "Action", "BrowseSoftware");
            browseSoftwareRequest.setString("generic", "Version", "2");
            browseSoftwareRequest.setString("generic", "Encoding", "UTF-8");


            // Both values are session integer properties passed as decimal strings.
            browseSoftwareRequest.setString("generic", "MaxConcurrentOperations", getBrowsingMaxConcurrentOperations());
            browseSoftwareRequest.setString("generic", "NetworkTimeout", getBrowsingTimeout());

            // Tells the installer where to write its results; the path is stored as UTF-8 so
            // non-ASCII directory names survive.
            browseSoftwareRequest.setUtf8String("generic", "Output", hostSoftwareListPath.getAbsolutePath());
            // The request declares one field per host, the WINS name, and numbers hosts from Host1
            // upward in the map's iteration order, not the order of the field.
            browseSoftwareRequest.setString("hosts", "HostFields", "winname");
            browseSoftwareRequest.setString("hosts", "NumberOfHosts", Integer.toString(hashWinHosts.size()));
            int i = 1;
            for (Iterator iterator = hashWinHosts.keySet().iterator(); iterator.hasNext();) {
                String winsName = iterator.next().toString();
                // Host names are written UTF-8 encoded, and parseSoftwareList decodes them the
                // same way before looking them up in the map.
                winsName = UnicodeUtils.encodeToUtf8(winsName);
                browseSoftwareRequest.setString("hosts", "Host" + (i++), winsName);
            }
            browseSoftwareRequest.write();
            // Deletes any stale output first, so parseSoftwareList's existence test only sees a
            // file written by this run.
            hostSoftwareListPath.delete();

            /* Start fsii to execute request */
            browsingSoftwareProcess = Runtime.getRuntime().exec(new String[]{FSII.fsiinstFilePath.getAbsolutePath(), '"' + hostBrowseSoftwarePath.getAbsolutePath() + '"'});

            if (browsingSoftwareProcess != null) {
                int resultCode = -1;
                if (browsingSoftwareProcess != null) {
                    // Blocks this background thread until the installer exits; an interrupt from
                    // startChecking or cancel ends the wait with InterruptedException.
                    resultCode = browsingSoftwareProcess.waitFor();
                }

                /* Parse the result txt*/
                if (resultCode == 0) {
                    parseSoftwareList();
                }
            }
            result = true;
        } catch (InterruptedException e) {
        } catch (final IOException e) {
            // The error dialog and the switch back to the bare host field must run on the Event
            // Dispatch Thread.
            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    panel.setGUIMode(HostsPanel.HostFieldOnlyMode);
                    fsa.getGuiManager().showErrorMessage(e.getLocalizedMessage());
                }
            });
        } finally {
            if (browsingSoftwareProcess != null) {
                // Stops an installer still running after an interrupt; a process that already
                // exited is unaffected.
                browsingSoftwareProcess.destroy();
            }
            // Uses the local file references so that a newer check, which has already replaced the
            // shared output field, keeps its own files.
            hostBrowseSoftwarePath.delete();
            outputFile.delete();
        }
        return result;
    }

    /**
     * Reads the installer's INI output and copies each host's error codes and FSMA version into
     * the matching WindowsHost of the shared map. A missing file or NumberOfHosts key leaves the
     * map unchanged. An unparsable count is treated as zero hosts, and an IOException is ignored.
     */
    void parseSoftwareList() {
        try {
            if (hostSoftwareListPath.exists()) {
                /* Read the file */
                IniFile softIniFile = new IniFile(hostSoftwareListPath);

                String numberOfHostString = softIniFile.getString("hosts", "NumberOfHosts");
                if (numberOfHostString != null) {
                    int numberOfHost;
                    try {
                        numberOfHost = IntegerUtils.parseInt(softIniFile.getString("hosts", "NumberOfHosts"));
                    } catch (FNumberFormatException ex) {
                        numberOfHost = 0;
                    }
                    int winNameIndex = -1;
                    int fsmaIndex = -1;
                    int errorCodeIndex = -1;
                    int ntErrorCodeIndex = -1;
                    int ntErrorMessageIndex = -1;

                    String softwareFields = softIniFile.getString("hosts", "HostFields");
                    // The delimiters are returned as tokens so that empty fields can be counted.
                    // For HostFields "winname,,fsma", winname gets index 0 and fsma gets index 2,
                    // because the second comma follows another comma and advances the index by
                    // itself.
                    StringTokenizer softwareFieldsTokenizer = new StringTokenizer(softwareFields, ",", true);
                    int ind = 0;
                    boolean isPrevTokenDeliver = true;
                    while (softwareFieldsTokenizer.hasMoreTokens()) {
                        String propertyName = softwareFieldsTokenizer.nextToken();
                        if (propertyName.equals(",")) {
                            // A comma straight after another comma, or at the start, marks an
                            // empty field and moves the index on by one. A comma after a name adds
                            // nothing, because the name already advanced the index.
                            if (isPrevTokenDeliver) {
                                ind++;
                            }
                            isPrevTokenDeliver = true;
                            continue;
                        }
                        isPrevTokenDeliver = false;

                        // Field names match without regard to case, and unknown names only take up
                        // an index.
                        if (propertyName.equalsIgnoreCase("winname")) {
                            winNameIndex = ind;
                        } else if (propertyName.equalsIgnoreCase("fsma")) {
                            fsmaIndex = ind;
                        } else if (propertyName.equalsIgnoreCase("errorCode")) {
                            errorCodeIndex = ind;
                        } else if (propertyName.equalsIgnoreCase("NTErrorCode")) {
                            ntErrorCodeIndex = ind;
                        } else if (propertyName.equalsIgnoreCase("NTerrorMessage")) {
                            ntErrorMessageIndex = ind;
                        }
                        ind++;
                    }
                    // Without a winname column no row can be matched to a host, so the host lines
                    // are skipped entirely.
                    if (winNameIndex != -1) {
                        for (int i = 0; i < numberOfHost; i++) {
                            String softwareProperties = softIniFile.getString("hosts", "Host" + Integer.toString(i + 1));

                            // Each HostN line is split with the same empty-field counting as the
                            // header, so a value sits at the index of its field name. Values
                            // therefore cannot contain commas.
                            StringTokenizer propertiesTokenizer = new StringTokenizer(softwareProperties, ",", true);

                            String winName = "";
                            String fsma = null;
                            String errorCode = "";
                            String ntErrorCode = "";
                            String ntErrorMessage = "";

                            ind = 0;
                            isPrevTokenDeliver = true;
                            while (propertiesTokenizer.hasMoreTokens()) {
                                String propertyValue = propertiesTokenizer.nextToken();
                                if (propertyValue.equals(",")) {
                                    if (isPrevTokenDeliver) {
                                        ind++;
                                    }
                                    isPrevTokenDeliver = true;
                                    continue;
                                }
                                isPrevTokenDeliver = false;

                                if (ind == winNameIndex) {
                                    // Reverses the UTF-8 encoding applied to names in the request,
                                    // so the key matches the one in hashWinHosts.
                                    winName = UnicodeUtils.decodeFromUtf8(propertyValue);
                                } else if (ind == fsmaIndex) {
                                    fsma = propertyValue;
                                } else if (ind == errorCodeIndex) {
                                    errorCode = propertyValue;
                                } else if (ind == ntErrorCodeIndex) {
                                    ntErrorCode = propertyValue;
                                } else if (ind == ntErrorMessageIndex) {
                                    ntErrorMessage = propertyValue;
                                }
                                ind++;
                            }

                            // Rows naming a host that is not in the current map are ignored.
                            WindowsHost importHost = (WindowsHost) hashWinHosts.get(winName);
                            if (importHost != null) {
                                importHost.setError(errorCode);
                                importHost.setNTErrorCode(ntErrorCode);
                                importHost.setNTErrorMessage(ntErrorMessage);
                                // A row with no fsma value marks the product as not installed
                                // instead of leaving any earlier version in place.
                                if (fsma != null) {
                                    importHost.addProduct("fsma", fsma);
                                } else {
                                    importHost.setProductNotInstalled();
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns one WindowsHost per distinct entry, in reverse field order. Hosts checked earlier
     * keep their results, and hosts added since the last check get fresh objects. This expects the
     * field to parse, as next() checks before the wizard moves on.
     */
    List getHostList() {
        updateHostHash(panel.getHosts());
        List hostsList = new ArrayList();
        List st = panel.getHosts();

        int i = st.size();
        while ((--i) >= 0) {
            String token = st.get(i).toString();
            Object host = hashWinHosts.get(token);
            // Duplicate entries in the field map to the same object in the map, so this check
            // keeps only one of them.
            if (!hostsList.contains(host)) {
                hostsList.add(host);
            }
        }
        return hostsList;
    }

    /**
     * Holds the host field, the Check button, the progress label and the result table. Its mode
     * decides which of these is visible.
     */
    final class HostsPanel
            extends WizardPagePanel {

        /**
         * Values accepted by setGUIMode: the field only, a check in progress, or results shown.
         */
        static final int HostFieldOnlyMode = 0;
        static final int ProgressMode = 1;
        static final int HostTableMode = 2;
        /**
         * text Field for hosts
         */
        final FTextField hostsField = new FTextField();
        /**
         * jLabel for hosts
         */
        final FLabel hostsLabel = new FLabel(ResourceUtils.getResourceString("hostsLabel"));
        /**
         * Check Button
         */
        final FButton checkButton = new FButton(ResourceUtils.getResourceString("check"));
        /**
         * icon for the progress label.
         */
        ImageIcon clockIcon = Style.getCommonIcon("revolver-16.gif", true);
        /**
         * label which shows message during check process.
         */
        final FLabel clockLabel = new FLabel(ResourceUtils.getResourceString("progressMessage"), clockIcon, SwingConstants.CENTER);
        /**
         * table panel and temp panel to save the layout in case of visibility
         */
        FPanel tablePanel = null;
        /**
         * Shown only when the table is hidden, so the grid keeps filling the space below the
         * field.
         */
        FPanel tempPanel = null;
        /**
         * jTable for keeping fsma data
         */
        FTable jTable = null;

        HostsPanel() {
            setHelpText(ResourceUtils.getResourceString("helpText"));

            tablePanel = new FPanel(new BorderLayout());
            tempPanel = new FPanel(new BorderLayout());

            // The table shares the page's model, so setCheckedResult updates it without any
            // further wiring.
            jTable = new FTable(tableModel);
            jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


            tablePanel.add(new FScrollPane(jTable),
                    BorderLayout.CENTER);

            tablePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("hostsTableTitle"), FTitledBorder.Renderers.STYLISH_RENDERER));

            // Row 0 holds the label, the field and the Check button. Only the field has horizontal
            // weight, so it takes up the spare width.
            controlPanel.add(hostsLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 2, 0, 0, 5));
            controlPanel.add(hostsField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 2, 0, 0, 5));
            hostsLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("hostsMnemonic"));
            hostsLabel.setLabelFor(hostsField);
            controlPanel.add(checkButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            checkButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("checkMnemonic"));
            // The clock label and the table panel share grid cell (0,1). setGUIMode shows at most
            // one of them plus the table, never the clock together with the temporary panel.
            controlPanel.add(clockLabel, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
            controlPanel.add(tablePanel, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
            controlPanel.add(tempPanel, FGridBagLayout.getSharedConstraints(0, 2, 3, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));



            hostsField.setToolTipText(ResourceUtils.getResourceString("hostsFieldToolTip"));
            checkButton.setToolTipText(ResourceUtils.getResourceString("checkButtonToolTip"));

            // Sets the initial visibility before the document is installed, while the field is
            // still empty, so the Check button starts disabled.
            setGUIMode(HostFieldOnlyMode);

            // Replacing the document upper-cases typed and pasted text, and limits characters to
            // quotes, commas, WINS name characters and whatever IpDocument allows.
            hostsField.setDocument(new IpDocument() {

                public void insertString(int offs, String text, AttributeSet attributes)
                        throws BadLocationException {
                    // Empty inserts are skipped, so they do not trigger a state update.
                    if (text.length() > 0) {
                        super.insertString(offs, StringUtils.toUpperCase(text), attributes);
                        updateButtonState();
                    }
                }

                public void remove(int offs, int len)
                        throws BadLocationException {
                    super.remove(offs, len);
                    updateButtonState();
                }

                public boolean isAllowed(char ch) {
                    return (ch == '\"') || (ch == ',') || (WinsNameUtils.isValidWinsNameChar(ch)) || super.isAllowed(ch);
                }
            });
        }

        /**
         * Enables the Check button exactly when the trimmed field is non-empty. It then asks the
         * wizard to re-read isNextEnabled, which is why it runs after every insert and remove.
         */
        private void updateButtonState() {
            if (checkButton.isEnabled() != (hostsField.getText().trim().length() > 0)) {
                checkButton.setEnabled(!checkButton.isEnabled());
            }
            HostsPage.this.getWizard().updateState();
        }

        public boolean isNextEnabled() {
            return hostsField.getText().trim().length() > 0;
        }

        /**
         * Splits the field on commas and spaces; double quotes group a name that contains spaces.
         * Example: A, "B C" gives [A, B C]. Returns null for a comma inside quotes, an empty ""
         * pair, a quote or name that does not follow a delimiter (as in "A"B), or an unclosed
         * quote. An empty field gives an empty list, and repeated entries are kept.
         */
        List getHosts() {
            boolean isCorrect = true;

            String hostsLine = hostsField.getText().trim();
            List result = new ArrayList();
            // All three delimiters come back as tokens so that quotes can be tracked and spaces
            // inside quotes kept.
            StringTokenizer st = new StringTokenizer(hostsLine, ",\" ", true);
            StringBuilder sb = new StringBuilder();
            boolean isQuote = false;
            // Starts as true so a leading quote or name is accepted.
            boolean prevCharIsDelim = true;
            while (isCorrect && st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.equals(",")) {
                    isCorrect = !isQuote;
                } else if (token.equals("\"")) {
                    if (isQuote) {
                        // An empty "" pair is rejected, and a quoted name is trimmed, so " A "
                        // becomes A.
                        if (sb.length() == 0) {
                            isCorrect = false;
                        } else {
                            result.add(sb.toString().trim());
                            sb.setLength(0);
                        }
                    } else {
                        // An opening quote is only accepted at the start or after a space or
                        // comma.
                        isCorrect = prevCharIsDelim;
                    }
                    isQuote = !isQuote;
                } else {
                    if (isQuote) {
                        sb.append(token);
                    } else if (!token.equals(" ")) {
                        // Two names with nothing between them, such as a closing quote followed by
                        // a name, are rejected.
                        if (prevCharIsDelim) {
                            result.add(token.trim());
                        } else {
                            isCorrect = false;
                        }
                    }
                }
                // A quote resets this to false, so text glued to a closing quote fails the check
                // above.
                prevCharIsDelim = token.equals(" ") || token.equals(",");
            }
            // A quote still open at the end makes the whole input invalid.
            isCorrect = (isCorrect && !isQuote);
            return isCorrect ? result : null;
        }

        /**
         * Switches visibility between the three modes; other values are ignored.
         */
        void setGUIMode(int mode) {
            switch (mode) {
                case HostFieldOnlyMode:
                    clockLabel.setVisible(false);
                    tablePanel.setVisible(false);
                    tempPanel.setVisible(true);
                    checkButton.setEnabled(hostsField.getText().trim().length() > 0);
                    break;
                case ProgressMode:
                    checkButton.setEnabled(false);
                    // Registering the panel as image observer makes it repaint as the animated
                    // icon advances.
                    clockIcon.setImageObserver(this);
                    clockLabel.setVisible(true);
                    tablePanel.setVisible(true);
                    tempPanel.setVisible(false);
                    break;
                case HostTableMode:
                    // Flushing the image releases its decoded frames once the progress icon is
                    // hidden.
                    clockIcon.getImage().flush();
                    clockLabel.setVisible(false);
                    tablePanel.setVisible(true);
                    tempPanel.setVisible(false);
                    checkButton.setEnabled(hostsField.getText().trim().length() > 0);
                    break;
                default:
            }
        }
    }

    /**
     * A read-only, two-column model of host name and FSMA version. It stays empty until
     * setCheckedResult is given a host map.
     */
    static final class CheckedHostsTableModel
            extends AbstractTableModel {

        /**
         * Names for the components of checkDetails.
         */
        final String[] names =
                {
                    ResourceUtils.getResourceString("HostNameColumn"),
                    ResourceUtils.getResourceString("FSMAVersionColumn")
                };
        /**
         * All the data held in checked details.
         */
        String[][] checkDetails = null;
        /**
         * Counts the rows shown; it can be zero while checkDetails still holds an older array.
         */
        int currentRowCount = 0;

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return names[columnIndex];
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return names.length;
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return currentRowCount;
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            return checkDetails[rowIndex][columnIndex];
        }

        /**
         * Ignores edits; the table is read-only.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
        }

        /**
         * A null map clears the table. Otherwise there is one row per list entry, in field order
         * with duplicates, showing the host string and the version from its WindowsHost. The
         * version cell stays null when the map has no entry for that host. Called on the Event
         * Dispatch Thread.
         */
        void setCheckedResult(Map hashWinHosts, List hostList) {
            int i = 0;
            if (hashWinHosts != null) {
                checkDetails = new String[hostList.size()][2];
                String hostID;
                for (i = 0; i < hostList.size(); i++) {
                    hostID = hostList.get(i).toString();
                    WindowsHost wh = (WindowsHost) hashWinHosts.get(hostID);
                    checkDetails[i][0] = hostID;
                    if (wh != null) {
                        checkDetails[i][1] = wh.getFsmaVersion();
                    }
                }
                currentRowCount = i;
            } else {
                currentRowCount = 0;
            }
            // Tells the JTable to re-read both the row count and the cells.
            fireTableDataChanged();
        }
    }

    /**
     * Passed to the installer as NetworkTimeout in the request file.
     */
    String getBrowsingTimeout() {
        return Integer.toString(fsa.getSessionManager().getIntProperty("fsii.browsingTimeout"));
    }

    /**
     * Passed to the installer as MaxConcurrentOperations.
     */
    String getBrowsingMaxConcurrentOperations() {
        return Integer.toString(fsa.getSessionManager().getIntProperty("fsii.browsing.maxConcurrentOperations"));
    }

    /**
     * Rebuilds the host map so that it holds exactly the distinct entries of the given list.
     * Existing WindowsHost objects, with their check results, are reused, and new entries get a
     * fresh WindowsHost with a new Host. Hosts no longer in the list drop out.
     */
    void updateHostHash(List hostList) {
        Map newHashWinHosts = new HashMap();

        int i = hostList.size();
        while ((--i) >= 0) {
            String token = hostList.get(i).toString();
            // Repeated entries are added once, so a field of "A, A" yields a one-entry map and a
            // request with NumberOfHosts 1.
            if (!newHashWinHosts.containsKey(token)) {
                Object whost = hashWinHosts.get(token);
                if (whost != null) {
                    newHashWinHosts.put(token, whost);
                } else {
                    WindowsHost wHost = new WindowsHost(token, 0, new Host());
                    newHashWinHosts.put(token, wHost);
                }
            }
        }
        // Replaces the field with a new map instead of changing the old one, so any code that
        // already holds the old map keeps seeing it.
        hashWinHosts = newHashWinHosts;
    }

    public void cancel() {
        // Interrupts a running check the same way startChecking does, which ends the installer
        // wait and cleans up that check's files.
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
            checkThread = null;
        }
    }
}
