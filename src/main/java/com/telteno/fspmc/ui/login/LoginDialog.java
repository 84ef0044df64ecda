/*
 * Presents the login window that collects a server location, a user name and a password, and hands
 * them to a waiting thread as SessionParams. Server locations are stored in the session manager as
 * numbered slots under "fsa.comm.fsms" keys. The list box and the combo box share one model, and
 * the add, copy and remove paths keep model index i in slot i+1 by removing and re-saving entries
 * in their new order, while a login moves the chosen entry to slot 1. askSessionParams shows the
 * window on the event thread and waits on this object's monitor until doEnter sets the result and
 * dispose calls notifyAll. Every save or remove of a location here is preceded by making that
 * location the session manager's current one.
 */
package com.telteno.fspmc.ui.login;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FComboBoxModel;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRootPane;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.PropertiesUtils;
import com.telteno.common.util.QuotedStringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ServerLocation;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.FspmcExitCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A frame that behaves as the login dialog. As a Closable, canClose always quits the application
 * and returns true. Hiding it through dispose keeps the frame reusable for the next
 * askSessionParams call; only realDispose releases it.
 */
@SuppressWarnings("BoundFieldAssignment")
public final class LoginDialog extends FFrame implements Closable {

    /**
     * Assigned in frameInit, which the superclass constructor calls before this class's field
     * initializers run. This field and headingLabel therefore must not get initializers, or those
     * initializers would overwrite the values frameInit stored.
     */
    private FPanel dialogButtonPanel;
    private FLabel headingLabel;

    private final FspmcApi fspmc;

    private final SessionManagerPrv sessionManager;
    private final GUIManagerPrv guiManager;

    /**
     * Its text and mnemonic are set in the constructor from the "loginButton" resources rather
     * than through the plain-text constructor the other buttons use.
     */
    private final FButton loginButton = new FButton();
    private final FButton cancelButton =
            new FButton(ResourceUtils.getResourceString("cancelButton"));

    private final FButton moreLessButton =
            new FButton(ResourceUtils.getResourceString("moreLessButton"));
    private final FButton addAliasButton =
            new FButton(ResourceUtils.getResourceString("addAliasButton"));
    private final FButton editAliasButton =
            new FButton(ResourceUtils.getResourceString("editAliasButton"));
    private final FButton removeAliasButton =
            new FButton(ResourceUtils.getResourceString("removeAliasButton"));
    private final FButton copyAliasButton =
            new FButton(ResourceUtils.getResourceString("copyAliasButton"));
    private final ImageIcon moreImageIcon =
            ResourceUtils.getResourceIcon("more.gif");
    private final ImageIcon lessImageIcon =
            ResourceUtils.getResourceIcon("less.gif");
    /**
     * Created in createLoginPanel. setDisplayMode reads it, so createLoginPanel must run before
     * any mode change.
     */
    private FScrollPane listScrollPane = null;
    /**
     * Preferred height of moreLessButton, captured in createLoginPanel. The list's height is
     * derived from it so the list lines up with the five buttons beside it.
     */
    private int buttonHeight = 0;

    /**
     * Fixed pixel width given to both the combo box and the list's scroll pane, so switching modes
     * keeps the middle column the same width.
     */
    private final int comboBoxSize = 200;

    /**
     * True shows only the combo box; false shows the list with the alias buttons. The value is
     * persisted as "fsa.loginDialog.concise" and restored at the end of createLoginPanel.
     */
    private boolean simpleMode;

    /**
     * Two labels with the same text share one grid cell. setDisplayMode shows exactly one of them,
     * matching whichever location control is visible.
     */
    private final FLabel listLabel =
            new FLabel(ResourceUtils.getResourceString("commDirLabel"));
    private final FLabel comboBoxLabel =
            new FLabel(ResourceUtils.getResourceString("commDirLabel"));
    private final FLabel userNameLabel =
            new FLabel(ResourceUtils.getResourceString("userNameLabel"));
    private final FLabel passwordLabel =
            new FLabel(ResourceUtils.getResourceString("passwordLabel"));


    /**
     * Backing list for the shared model, also handed to each ConnectionPropertiesDialog.
     */
    private final List<ServerLocation> locations = new ArrayList<>();
    private final FList locationsList;
    private final FComboBox locationsComboBox;
    /**
     * One model feeds both locationsList and locationsComboBox, so they show the same entries but
     * keep separate selections. synchronizeListAndComboBox reconciles those selections.
     */
    private final FComboBoxModel locationsListModel;
    private final FTextField userNameField = new FTextField();
    private final FPasswordField passwordField = new FPasswordField();
    /**
     * Created in createLoginPanel. Its visibility tracks the caps lock state through
     * updateCapsLockWarningState.
     */
    private FLabel capsLockWarning;
    /**
     * Normal list background, captured on each reload, so updateEnabledState can restore it after
     * greying the list out.
     */
    private Color locationsListBackgroundColor;

    private ConnectionPropertiesDialog connectionPropsDialog;

    /**
     * Index of the current location, recomputed by synchronizeListAndComboBox. It stays -1 when
     * the visible control has no selection and, in list mode, the model is empty.
     */
    private int currentInComboBox;
    /**
     * True means the account controls are currently disabled because the list is empty, so they
     * must be re-enabled once an entry appears. updateServerLocationList resets it to false, on
     * the assumption that the controls are enabled.
     */
    private boolean enableAll;
    /**
     * Both dispatchers and the timer are installed in show and removed in the finally block of
     * askSessionParams.
     */
    private KeyEventDispatcher escHandler;
    private KeyEventDispatcher capsLockDispatcher;
    private Timer capsLockWarningUpdater;

    /**
     * The result handed to the thread waiting in askSessionParams. doEnter sets it before calling
     * dispose, and it is cleared both before the window is shown and after the waiter returns.
     */
    private SessionParams sessionParams = null;

    /**
     * The model must exist before the list and combo box are built on it. createLoginPanel runs
     * before addListeners, so its initial setDisplayMode fires no document or button listeners.
     */
    public LoginDialog(FspmcApi fspmc) {
        super(ResourceUtils.getResourceString("loginToFSA"));
        this.fspmc = fspmc;
        sessionManager = fspmc.getSessionManager();
        guiManager = fspmc.getGuiManager();
        setIconImages(Style.COMPANY_ICONS);
        UiResourceUtils.setTextAndMnemonicFromResources(loginButton, "loginButton");
        locationsListModel = new FComboBoxModel(locations);
        locationsList = new FList(locationsListModel);
        locationsComboBox = new FComboBox(locationsListModel);
        locationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A left double-click opens the editor only when it lands on a row. Clicks on the empty
        // area below the last entry are ignored.
        locationsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event)) {
                    if (event.getClickCount() >= 2) {
                        if (locationsListModel.getSize() > 0) {
                            Rectangle cellBounds =
                                    locationsList.getCellBounds(0, locationsListModel.getSize() - 1);
                            // getCellBounds over rows 0 to size-1 spans every row, so its height
                            // is the bottom edge of the last entry. For example, 3 rows of 15 px
                            // give a height of 45: a click at y=40 opens the editor and a click at
                            // y=50 does not.
                            if (cellBounds != null && cellBounds.height > event.getY()) {
                                editConnectionProperties();
                            }
                        }
                    }
                }
            }
        });
        // Any selection change can enable or disable the login, edit, copy and remove buttons.
        locationsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateEnabledState();
            }
        });
        // The size comes only from the pack calls in setDisplayMode and
        // updateCapsLockWarningState.
        setResizable(false);
        createLoginPanel();
        addListeners();
    }

    /**
     * Shows one location control or the other, sets the more/less icon to match, stores the mode
     * in the session properties, then repacks and moves focus to the account fields. It is called
     * at startup from createLoginPanel and on each more/less click.
     */
    public void setDisplayMode(boolean simpleMode){
        // Synchronizes before simpleMode changes, so currentInComboBox comes from the control that
        // the user has chosen in so far.
        synchronizeListAndComboBox();
        this.simpleMode = simpleMode;

        removeAliasButton.setVisible(!simpleMode);
        copyAliasButton.setVisible(!simpleMode);
        editAliasButton.setVisible(!simpleMode);
        addAliasButton.setVisible(!simpleMode);
        listScrollPane.setVisible(!simpleMode);
        comboBoxLabel.setVisible(simpleMode);
        listLabel.setVisible(!simpleMode);
        locationsComboBox.setVisible(simpleMode);
        if(simpleMode) {
            moreLessButton.setIcon(moreImageIcon);
        } else {
            moreLessButton.setIcon(lessImageIcon);
            // The height equals five button heights plus 23 px. For example, a 25 px button gives
            // 148 px. This is the same size createLoginPanel sets, and it is applied again each
            // time the list view is shown.
            Dimension d = new Dimension(comboBoxSize, (buttonHeight * 5) + 20 + 3);
            listScrollPane.setPreferredSize(d);
            listScrollPane.setMaximumSize(d);
            listScrollPane.setMinimumSize(d);
        }
        // This is the key createLoginPanel reads on the next construction, so the chosen mode
        // carries over.
        sessionManager.setBooleanProperty("fsa.loginDialog.concise", simpleMode);

        pack();
        repaint();
        transferFocusToAccountFields();
    }

    /**
     * Runs from inside the superclass constructor. The content that insertContent adds later goes
     * into grid row 0, above this button panel in row 1.
     */
    protected void frameInit() {
        super.frameInit();

        dialogButtonPanel = new FPanel(new FGridBagLayout());
        dialogButtonPanel.setOpaque(false);
        headingLabel = UiUtils.createHeading2Label(null);
        setLayout(new FGridBagLayout());
        // Row 1 with horizontal weight 1 but no fill, anchored east, so the buttons sit at the
        // right edge. The insets are 8 top and bottom and 15 at the sides.
        add(dialogButtonPanel, FGridBagLayout.getSharedConstraints(0, 1,
                                                                   1, 1,
                                                                   1.0, 0.0,
                                                                   FGridBagConstraints.Anchor.GB_EAST,
                                                                   FGridBagConstraints.Fill.GB_NONE,
                                                                   8, 15, 8, 15));
    }

    /**
     * Called while the frame is being initialised. The anonymous root pane's own getName is the
     * one used here, so the content pane is named after the root pane, not the frame.
     */
    protected JRootPane createRootPane() {
        return new FRootPane() {
            protected Container createContentPane() {
                FPanel contentPane = new PlainDialog.ContentPane();
                contentPane.setName(getName() + ".contentPane");
                return contentPane;
            }
        };
    }

    public FPanel getDialogButtonPanel() {
        return dialogButtonPanel;
    }

    /**
     * Wraps the content in a round-cornered bordered panel with the heading above it and an 18 px
     * gap between them, then places it in grid row 0. The heading text is applied last, so a null
     * heading hides the label.
     */
    public void insertContent(String heading, JComponent content, Insets insets) {
        FPanel contentAndHeading = new FPanel(new BorderLayout(0, 18));
        contentAndHeading.setOpaque(false);
        contentAndHeading.setBorder(new FTitledBorder(null, insets,
                                                      FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
        contentAndHeading.add(headingLabel, BorderLayout.NORTH);
        contentAndHeading.add(content, BorderLayout.CENTER);
        insertContentImpl(contentAndHeading);
        setHeading(heading);
    }

    public void setHeading(String heading) {
        headingLabel.setText(heading);
        // A hidden NORTH component takes no space in BorderLayout, so the 18 px gap disappears
        // along with the label.
        headingLabel.setVisible(heading != null);
    }

    private void insertContentImpl(JComponent content) {
        add(content, FGridBagLayout.getSharedConstraints(0, 0,
                                                         1, 1,
                                                         1.0, 1.0,
                                                         FGridBagConstraints.Anchor.GB_CENTER,
                                                         FGridBagConstraints.Fill.GB_BOTH,
                                                         15, 15, 0, 15));
    }

    /**
     * The login button and the Enter key in either text field share one listener, so all three
     * paths go through the protocol check in enterInAdminMode.
     */
    private void addListeners() {
        ActionListener enterAdminButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enterInAdminMode();
            }
        };

        loginButton.addActionListener(enterAdminButtonListener);

        addAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addConnection();
            }
        });

        moreLessButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDisplayMode(!simpleMode);
            }
        });

        editAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editConnectionProperties();
            }
        });

        removeAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeConnection();
            }
        });

        copyAliasButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyConnection();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quit();
            }
        });

        // The documents are replaced here, before the document listeners are attached further
        // down. Reversing that order would leave the listeners on discarded documents.
        userNameField.addActionListener(enterAdminButtonListener);
        userNameField.setDocument(new FPlainDocument(8196, false));
        passwordField.addActionListener(enterAdminButtonListener);
        passwordField.setDocument(new FPlainDocument(8196, false));

        // Enter anywhere in the frame triggers the login button while it is enabled.
        setDefaultButton(loginButton);

        // Consumes a key press of Escape only while this window is active and no menu is open. An
        // Escape that closes a popup menu therefore does not also close the window.
        escHandler = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getID() == KeyEvent.KEY_PRESSED &&
                    event.getKeyCode() == KeyEvent.VK_ESCAPE &&
                    isActive() &&
                    noMenuIsShown()) {
                    requestClosing();
                    return true;
                }
                return false;
            }

            private boolean noMenuIsShown() {
                MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
                return selectedPath == null || selectedPath.length == 0;
            }
        };

        // Every insert, remove or attribute change in either field re-evaluates which buttons may
        // be enabled.
        DocumentListener buttonUpdater = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                updateEnabledState();
            }

            public void insertUpdate(DocumentEvent e) {
                updateEnabledState();
            }

            public void removeUpdate(DocumentEvent e) {
                updateEnabledState();
            }
        };
        userNameField.getDocument().addDocumentListener(buttonUpdater);
        passwordField.getDocument().addDocumentListener(buttonUpdater);
        // Runs each time the window becomes visible, after show has pre-filled the user name.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                transferFocusToAccountFields();
            }
        });
    }

    /**
     * The user name is pre-filled from the stored property in show. When it is present, focus
     * skips to the password field; when it is empty or null, the name field gets focus.
     */
    private void transferFocusToAccountFields() {
        JComponent componentToFocus;
        if (StringUtils.isNullOrEmpty(userNameField.getText())) {
            componentToFocus = userNameField;
        } else {
            componentToFocus = passwordField;
        }
        componentToFocus.requestFocusInWindow();
    }

    /**
     * Copies the selection from the visible control to the hidden one and records it in
     * currentInComboBox. Only list mode falls back to entry 0. For example, with 3 entries and no
     * list selection, the index becomes 0 and the combo box selects 0, while the list stays
     * unselected. Simple mode with no combo selection leaves -1.
     */
    private void synchronizeListAndComboBox() {
        if (simpleMode) {
            currentInComboBox = locationsComboBox.getSelectedIndex();
            if (currentInComboBox >= 0)
                locationsList.setSelectedIndex(currentInComboBox);
        } else {
            currentInComboBox = locationsList.getSelectedIndex();
            if (currentInComboBox < 0 && locationsListModel.getSize() > 0) {
                currentInComboBox = 0;
            }
            if (currentInComboBox >= 0)
                locationsComboBox.setSelectedIndex(currentInComboBox);
        }
    }

    /**
     * Re-synchronises on every call, so it follows the latest selection. As a side effect, it
     * makes the returned entry the session manager's current location. Callers in this class first
     * check that the model is non-empty, except doEnter, which relies on the enabled login button.
     */
    private ServerLocation getCurrentServerLocation() {
        synchronizeListAndComboBox();
        ServerLocation location = (ServerLocation) locationsListModel.getElementAt(currentInComboBox);
        sessionManager.setServerLocation(location);
        return location;
    }

    /**
     * Same as getCurrentServerLocation but does nothing when no index is selected. dispose and
     * deleteLocation use it because they may run with an empty list.
     */
    private void setServerLocation() {
        synchronizeListAndComboBox();
        if (currentInComboBox >= 0) {
            ServerLocation location = (ServerLocation) locationsListModel.getElementAt(currentInComboBox);
            sessionManager.setServerLocation(location);
        }
    }

    /**
     * Centres the window using its current packed size, reloads the locations from the properties,
     * pre-fills the stored user name and installs the caps lock and Escape handling. Each call
     * adds another window listener, and a new dispatcher and timer.
     */
    public void show() {
        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2,
                    (screenSize.height - dialogSize.height) / 2);

        updateServerLocationList();
        userNameField.setText(sessionManager.getProperty("fsa.session.userName"));

        updateEnabledState();
        updateCapsLockWarningState();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escHandler);
        // Returns false so the caps lock key event still reaches its normal target. The dispatcher
        // only refreshes the warning.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(capsLockDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
                    updateCapsLockWarningState();
                }
                return false;
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowDeiconified(WindowEvent e) {
                // The toolkit's caps lock state is refreshed before it is read, on both de-iconify
                // and activation, because the key may have been toggled while the window was
                // inactive.
                UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
                updateCapsLockWarningState();
            }

            public void windowActivated(WindowEvent e) {
                UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
                updateCapsLockWarningState();
            }
        });
        // Polls every 100 ms in addition to the key and window triggers.
        // updateCapsLockWarningState repacks only when the state changes, so the polling stays
        // cheap.
        capsLockWarningUpdater = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCapsLockWarningState();
            }
        });
        capsLockWarningUpdater.start();
        super.show();
    }


    /**
     * Blocks the calling thread until the user logs in, so it must not run on the event dispatch
     * thread. Waiting there would stop the very thread that handles the login button. The window
     * is shown through the event queue after the previous result has been cleared.
     */
    public SessionParams askSessionParams() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                cleanSessionParams();
                LoginDialog.this.show();
            }
        });
        try {
            synchronized (this) {
                // The loop keeps waiting through wake-ups that bring no result, including the
                // notifyAll that dispose sends when the window is hidden without a login.
                while (sessionParams == null) {
                    ThreadUtils.waitWithoutInterruption(this);
                }
                return sessionParams;
            }
        } finally {
            // Undoes what show installed, so the key dispatchers do not keep running while the
            // window is hidden. The result is then cleared for the next call.
            capsLockWarningUpdater.stop();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escHandler);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(capsLockDispatcher);
            cleanSessionParams();
        }
    }

    private void cleanSessionParams() {
        sessionParams = null;
    }

    /**
     * A configured first slot takes precedence. Otherwise a URL is built from the default protocol
     * property, the default host resource, a colon and an admin port found for the current
     * platform. Nothing separates the protocol from the host, so the protocol value must carry its
     * own separator. For example, a port of "8080" ends the URL with ":8080". Returns an empty
     * string when no URL can be formed.
     */
    private String getDefaultPmsUrl() {
        String pmsUrl = fspmc.getSessionManager().getProperty("fsa.comm.fsms1");
        if (pmsUrl == null) {
            String adminPort = null;
            if (Platform.currentPlatform().isUnix()) {
                adminPort = getAdminPortFromPmsConfig();
            } else if (Platform.currentPlatform().isWindows()) {
                adminPort = getAdminPortFromRegistry();
            }
            if (adminPort != null) {
                pmsUrl = fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol") + ResourceUtils.getResourceString("defaultHostName") + ':' + adminPort;
            }
        }
        if (pmsUrl == null) {
            return "";
        }
        return pmsUrl;
    }

    /**
     * Returns the unquoted "adminModulePort" value from the configuration file. A missing key or
     * any read failure gives null, which makes the caller skip the default entry.
     */
    private String getAdminPortFromPmsConfig() {
        try {
            Map<String, String> pmsConfig = PropertiesUtils.readProperties(new File("/etc/opt/f-secure/fspms/fspms.conf"));
            String adminModulePortString = pmsConfig.get("adminModulePort");
            if (adminModulePortString == null) {
                return null;
            }
            return QuotedStringUtils.unquote(adminModulePortString);
        } catch (IOException ignored){
            return null;
        }
    }

    /**
     * Reads the port from the session manager's properties and treats "0" as no port.
     */
    private String getAdminPortFromRegistry() {
        String port = fspmc.getSessionManager().getProperty("adminModulePort");
        if ("0".equals(port)) {
            return null;
        }
        return port;
    }

    /**
     * Reloads the model from slots 1 up to "fsa.comm.maxFsmsCount" and stops at the first empty
     * slot. For example, with a maximum of 5 and slots 1, 2 and 4 set, only two entries load, and
     * slot 4 is skipped because slot 3 is empty.
     */
    private void updateServerLocationList() {
        int maxFsmsCount = sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
        locationsListModel.removeAllElements();
        for (int i = 1; i <= maxFsmsCount; i++) {
            if (sessionManager.getProperty("fsa.comm.fsms" + i) != null) {
                ServerLocation fsms = new ServerLocation(sessionManager, i);
                locationsListModel.addElement(fsms);
            } else {
                // Only an empty first slot gets a generated default entry. Any later gap just ends
                // the scan.
                if(i == 1){
                    String pmsUrl = getDefaultPmsUrl();
                    if (!StringUtils.isNullOrEmpty(pmsUrl)){
                        ServerLocation defaultFsms = new ServerLocation(sessionManager,
                                                                        pmsUrl, 1);
                        defaultFsms.setLocation(pmsUrl);
                        locationsListModel.addElement(defaultFsms);
                        // Selecting index 0 before saveServerLocations matters because that method
                        // moves the selected entry to slot 1 and then saves the properties.
                        locationsList.setSelectedIndex(0);
                        saveServerLocations();
                    }
                }
                break;
            }
        }
        // Whatever was loaded, the first entry becomes current in both controls and in the session
        // manager.
        currentInComboBox = 0;
        if (locationsListModel.getSize() > 0) {
            sessionManager.setServerLocation((ServerLocation) locationsListModel.getElementAt(0));
            locationsList.setSelectedIndex(0);
            locationsComboBox.setSelectedIndex(0);
        }
        // Assumes the controls start enabled, so the next updateEnabledState on an empty list will
        // disable them.
        enableAll = false;
        locationsListBackgroundColor = locationsList.getBackground();
    }

    /**
     * Hides instead of releasing the frame. It clears the password, records the selected location,
     * and wakes any thread waiting in askSessionParams. The notifyAll must come after doEnter has
     * stored its result.
     */
    @Override
    public void dispose(){
        passwordField.setText(null);
        setServerLocation();
        setVisible(false);
        synchronized (this) {
            notifyAll();
        }
    }

    public void realDispose() {
        super.dispose();
    }

    /**
     * Rejects non-https locations with a warning before anything is stored. Only then does it
     * record the location and attempt the login.
     */
    private void enterInAdminMode() {
        if (!checkConnectionProtocol()) {
            return;
        }
        setServerLocation();
        doEnter();
    }

    /**
     * Silently does nothing when the trimmed name or the password is empty. On a successful server
     * location check, it moves the chosen entry to slot 1, builds the result and hides the window.
     */
    private void doEnter() {
        String userName = userNameField.getText().trim();
        char[] password = passwordField.getPassword();
        if (StringUtils.isNullOrEmpty(userName) || password.length == 0) {
            return;
        }
        sessionManager.setProperty("fsa.session.userName", userName);
        if (sessionManager.checkServerLocation(getCurrentServerLocation())) {
            saveServerLocations();
            sessionParams = SessionParams.createSessionParams(getCurrentServerLocation(), userName,
                                                              password);
            dispose();
        }
        // The password copy is zeroed whether or not the check succeeded.
        Arrays.fill(password, '\0');
    }

    private boolean checkConnectionProtocol() {
        if (unsupportedProtocol(getCurrentServerLocation())) {
            guiManager.showWarningMessage(ResourceUtils.getResourceString("unsupportedServerConnectionProtocol"));
            return false;
        }
        return true;
    }

    private boolean unsupportedProtocol(ServerLocation serverLocation) {
        return !serverLocation.getServerLocationName().startsWith("https://");

    }

    /**
     * A fresh properties dialog is built for every edit, add or copy, and the edited location
     * becomes the session manager's current one.
     */
    private void createAliasesDialog(ServerLocation location) {
        connectionPropsDialog = new ConnectionPropertiesDialog(fspmc, this, location, locations);
        sessionManager.setServerLocation(location);
    }

    /**
     * Edits the selected entry. For a non-https location it only warns and still opens the editor.
     * The list refresh after show depends on show returning once the user is finished.
     */
    @SuppressWarnings({"unchecked"})
    private void editConnectionProperties() {
        if (locationsListModel.getSize() > 0) {
            ServerLocation serverLocation = getCurrentServerLocation();
            createAliasesDialog(serverLocation);
            if (unsupportedProtocol(getCurrentServerLocation())) {
                guiManager.showWarningMessage(ResourceUtils.getResourceString("unsupportedServerConnectionProtocol"));
            }
            transferFocusToAccountFields();
            connectionPropsDialog.show();
            // The entry was changed in place, which the list's model does not announce: the list
            // lays out and draws its entries anew.
            locationsList.updateUI();
        }
    }

    /**
     * Inserts a blank entry at index 0, in slot 1, and shifts every existing entry down one slot.
     * For example, A in slot 1 and B in slot 2 become new, A in slot 3? No: new in slot 1, A in
     * slot 2 and B in slot 3. Each existing entry is written aside with saveTempProperties and
     * removed from its old slot before being saved under its new number.
     */
    @SuppressWarnings({"unchecked"})
    private void addConnection() {
        int maxFsmsCount = sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
        if (locationsListModel.getSize() < maxFsmsCount) {
            int insert = 0;
            int size = locationsListModel.getSize();
            for (int i = 0; i < size; i++) {
                ServerLocation loc = (ServerLocation) locationsListModel.getElementAt(i);
                sessionManager.setServerLocation(loc);
                loc.saveTempProperties();
                loc.remove();
            }
            ServerLocation newLocation =
                    new ServerLocation(sessionManager, "", insert + 1);
            locationsListModel.insertElementAt(newLocation, insert);
            for (int i = 1; i < size + 1; i++) {
                ServerLocation loc =
                        (ServerLocation) locationsListModel.getElementAt(i);
                loc.setCurrentFsms(i + 1);
                sessionManager.setServerLocation(loc);
                loc.saveProperties();
            }
            createAliasesDialog(newLocation);
            transferFocusToAccountFields();
            connectionPropsDialog.show();
            // A blank display string means the user entered nothing. The placeholder at index 0 is
            // then deleted, which moves the other entries back up one slot.
            if (newLocation.toString() != null && newLocation.toString().trim().length() != 0) {
                locationsList.setSelectedIndex(insert);
                updateEnabledState();
            } else {
                deleteLocation(locationsListModel.getSize(), 0);
                updateEnabledState();
            }
        }
    }

    /**
     * Adds a copy of the selected entry at index 0, in slot 1, using the same removal and
     * renumbering as addConnection. If the properties dialog is not confirmed, the copy is removed
     * again. A non-https source only triggers a warning.
     */
    @SuppressWarnings({"unchecked"})
    private void copyConnection() {
        int locationCount = locationsListModel.getSize();
        if (locationCount > 0) {
            if (unsupportedProtocol(getCurrentServerLocation())) {
                guiManager.showWarningMessage(ResourceUtils.getResourceString("unsupportedServerConnectionProtocol"));
            }
            int maxFsmsCount =
                    sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
            if (locationsListModel.getSize() < maxFsmsCount) {
                String oldAlias = getCurrentServerLocation().getName();
                String oldLocation = getCurrentServerLocation().getServerLocationName();
                String oldName = getCurrentServerLocation().toString();

                String newAliasSource;
                // The copy is named from the source's alias when it has a non-blank one, and
                // otherwise from its full display string.
                if (oldAlias != null && oldAlias.trim().length() != 0) {
                    newAliasSource = oldAlias;
                } else {
                    newAliasSource = oldName;
                }
                int copyNumber = 1;
                String newAlias =
                        ResourceUtils.getResourceString("copyOf",
                                                        new Object[]{
                                                                IntegerUtils.asInteger(
                                                                        copyNumber),
                                                                newAliasSource}).trim();
                boolean conflictFound;
                // Each clash restarts the scan with the next number, so the loop settles on the
                // smallest number whose display string matches no entry. For example, if copies 1
                // and 2 already exist, it scans three times and picks 3. It ends after at most one
                // extra number per entry.
                do {
                    conflictFound = false;
                    for (int i = 0; i < locationCount; i++) {
                        ServerLocation serverLocation =
                                (ServerLocation) locationsListModel.getElementAt(i);
                        String name = serverLocation.toString();
                        if (name.equals(ServerLocation.toString(oldLocation, newAlias,
                                                                sessionManager))) {
                            conflictFound = true;
                            copyNumber++;
                            newAlias = ResourceUtils.getResourceString("copyOf",
                                                                       new Object[]{
                                                                               IntegerUtils.asInteger(
                                                                                       copyNumber),
                                                                               newAliasSource}).trim();
                            break;
                        }
                    }
                } while (conflictFound);

                for (int i = 0; i < locationCount; i++) {
                    ServerLocation loc =
                            (ServerLocation) locationsListModel.getElementAt(i);
                    sessionManager.setServerLocation(loc);
                    loc.saveTempProperties();
                    loc.remove();
                }
                // The model still holds every entry at its old index, because only the stored
                // slots were removed, so the selection still finds the source to clone.
                ServerLocation newLocation = getCurrentServerLocation().clone(1);
                newLocation.setAlias(newAlias);
                locationsListModel.insertElementAt(newLocation, 0);
                for (int i = 1; i < locationCount + 1; i++) {
                    ServerLocation loc = (ServerLocation) locationsListModel.getElementAt(i);
                    sessionManager.setServerLocation(loc);
                    loc.setCurrentFsms(i + 1);
                    loc.saveProperties();
                }
                sessionManager.setServerLocation(newLocation);
                newLocation.saveProperties();

                createAliasesDialog(newLocation);
                transferFocusToAccountFields();
                connectionPropsDialog.show();
                if (!connectionPropsDialog.isOk()) {
                    deleteLocation(locationsListModel.getSize(), 0);
                } else {
                    locationsList.setSelectedIndex(0);
                }
                updateEnabledState();
            }
        }
    }


    /**
     * The delete runs only when askConfirmation returns 0. Focus returns to the account fields
     * whether or not anything was deleted.
     */
    @SuppressWarnings({"unchecked"})
    private void removeConnection() {
        if (locationsListModel.getSize() > 0) {
            int delete = locationsList.getSelectedIndex();
            int size = locationsListModel.getSize();
            if (guiManager.askConfirmation(ResourceUtils.getResourceString("DoYouWantDelete",
                                                                           new Object[]{
                                                                                   locationsList.getSelectedValue()}
            )) == 0) {
                deleteLocation(size, delete);
                updateEnabledState();
            }
        }
        transferFocusToAccountFields();
    }

    /**
     * Expects size to be the current model size and relies on entry i sitting in slot i+1. For
     * example, with size 4 and delete 1, indices 1 to 3 lose their slots, index 2 is re-saved as
     * slot 2 and index 3 as slot 3, while index 0 keeps slot 1. The deleted entry is never saved
     * back.
     */
    private void deleteLocation(int size,
                                int delete) {
        for (int i = 0; i < size; i++) {
            if (i >= delete) {
                ServerLocation loc = (ServerLocation) locationsListModel.getElementAt(i);
                sessionManager.setServerLocation(loc);
                loc.saveTempProperties();
                loc.remove();
            }
        }
        for (int i = 0; i < size; i++) {
            if (delete != i) {
                ServerLocation loc = (ServerLocation) locationsListModel.getElementAt(i);
                if (i > delete) {
                    loc.setCurrentFsms(i);
                    sessionManager.setServerLocation(loc);
                    loc.saveProperties();
                }

            }
        }
        // After removal, the selection moves to the preceding entry, or to the new first entry
        // when index 0 was deleted.
        locationsListModel.removeElementAt(delete);
        if (locationsListModel.getSize() > 0) {
            if (delete != 0) {
                locationsList.setSelectedIndex(delete - 1);
            } else {
                locationsList.setSelectedIndex(0);
            }
        }
        updateEnabledState();
        setServerLocation();
    }

    // Moves the selected location to slot 1 and shifts the ones before it down by one.
    private void saveServerLocations() {
        // Expects a selection. For example, with A, B, C, D selected at index 2, A, B and C lose
        // their slots, then C is saved as slot 1, A as 2 and B as 3, while D stays in 4. The model
        // order does not change, so the stored order only shows after show reloads the list.
        int selectedLocationIndex = locationsList.getSelectedIndex();
        for (int i = 0; i < locationsListModel.getSize(); i++) {
            if (i <= selectedLocationIndex) {
                ServerLocation location = (ServerLocation) locationsListModel.getElementAt(i);
                sessionManager.setServerLocation(location);
                location.saveTempProperties();
                location.remove();
            }
        }

        ServerLocation location = (ServerLocation) locationsListModel.getElementAt(selectedLocationIndex);
        location.setCurrentFsms(1);
        sessionManager.setServerLocation(location);
        location.saveProperties();

        for (int i = 0; i < locationsListModel.getSize(); i++) {
            if (selectedLocationIndex != i) {
                location = (ServerLocation) locationsListModel.getElementAt(i);
                if (i < selectedLocationIndex) {
                    location.setCurrentFsms(i + 1 + 1);
                    sessionManager.setServerLocation(location);
                    location.saveProperties();
                }
            }
        }
        // Saves the session manager's whole property set, including the renumbered slots.
        sessionManager.saveProperties();
    }

    /**
     * Closing the window always ends the application.
     */
    public boolean canClose() {
        quit();
        return true;
    }

    void quit() {
        // Exits the whole application with FspmcExitCode.OK instead of just hiding this window.
        fspmc.getFspmcApplication().exit(FspmcExitCode.OK, true);
    }


    /**
     * Login needs a selection, a user name and a password. The password length is read from the
     * document, so no copy of the characters is made. The account controls are switched only on a
     * transition between an empty and a non-empty list, tracked through enableAll.
     */
    void updateEnabledState() {
        boolean userNameIsNotEmpty = !StringUtils.isNullOrEmpty(userNameField.getText());
        boolean passwordIsNotEmpty = passwordField.getDocument().getLength() > 0;
        boolean isSelectionNotEmpty = !locationsList.isSelectionEmpty();

        if (locationsListModel.getSize() != 0) {
            boolean enableLogin = isSelectionNotEmpty && userNameIsNotEmpty && passwordIsNotEmpty;
            loginButton.setEnabled(enableLogin);
            if (enableAll) {
                locationsList.setBackground(locationsListBackgroundColor);
                enableCommonUiElements();
                enableAll = false;
            }

        } else {
            if (!enableAll) {
                // Greys out the empty list by giving it its parent's background. The original
                // colour stays in locationsListBackgroundColor.
                locationsList.setBackground(locationsList.getParent().getBackground());
                loginButton.setEnabled(false);
                enableCommonUiElements();
                enableAll = true;
            }
        }

        int maxFsmsCount = sessionManager.getIntProperty("fsa.comm.maxFsmsCount");
        // For example, with a maximum of 5, five entries disable add and copy, while four entries
        // allow both.
        if (locationsListModel.getSize() < maxFsmsCount) {
            addAliasButton.setEnabled(true);
        } else {
            addAliasButton.setEnabled(false);
        }
        if (locationsListModel.getSize() < maxFsmsCount && locationsListModel.getSize() > 0) {
            copyAliasButton.setEnabled(isSelectionNotEmpty);
        } else {
            copyAliasButton.setEnabled(false);
        }
        editAliasButton.setEnabled(isSelectionNotEmpty);
        removeAliasButton.setEnabled(isSelectionNotEmpty);
    }

    /**
     * Applies the current value of enableAll as is. updateEnabledState calls this before flipping
     * the flag, so true enables the controls and false disables them.
     */
    private void enableCommonUiElements() {
        locationsList.setEnabled(enableAll);
        locationsComboBox.setEnabled(enableAll);
        userNameLabel.setEnabled(enableAll);
        userNameField.setEditable(enableAll);
        userNameField.setEnabled(enableAll);
        passwordField.setEditable(enableAll);
        passwordField.setEnabled(enableAll);
        passwordLabel.setEnabled(enableAll);
        listLabel.setEnabled(enableAll);
        comboBoxLabel.setEnabled(enableAll);
    }

    /**
     * Repacks only when the warning's visibility actually changes, so the 100 ms timer does not
     * trigger a layout on every tick.
     */
    private void updateCapsLockWarningState() {
        boolean capsLockIsOn = UiUtils.isCapsLockOn(getToolkit());
        if (capsLockIsOn != capsLockWarning.isVisible()) {
            capsLockWarning.setVisible(capsLockIsOn);
            pack();
            repaint();
        }
    }

    /**
     * Builds a three-column grid: labels in column 0, the location control and text fields in
     * column 1, and the more/less and alias buttons in column 2. The list and the combo box share
     * cell (1,0), and the list spans rows 0 to 4 beside the five buttons. The name, password and
     * caps lock warning use rows 5 to 7.
     */
    private void createLoginPanel() {
        moreLessButton.setFixedSize(false);
        addAliasButton.setFixedSize(false);
        editAliasButton.setFixedSize(false);
        removeAliasButton.setFixedSize(false);
        copyAliasButton.setFixedSize(false);

        FPanel panel = new FPanel(new FGridBagLayout());
        listScrollPane = new FScrollPane(locationsList,
                                         FScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         FScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        listLabel.setLabelFor(locationsList);
        comboBoxLabel.setLabelFor(locationsComboBox);
        listLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("commDirLabelMnemonic"));
        comboBoxLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("commDirLabelMnemonic"));
        Font font = passwordField.getFont();
        FontMetrics fm;
        // Rows take the height of the password field's font, or 15 px without font metrics. Fixed
        // row heights keep the row-bounds test in the double-click handler exact.
        if (font != null && (fm = getFontMetrics(font)) != null)
            locationsList.setFixedCellHeight(fm.getHeight());
        else
            locationsList.setFixedCellHeight(15);

        userNameLabel.setLabelFor(userNameField);
        userNameLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("userNameLabelMnemonic"));
        passwordLabel.setLabelFor(passwordField);
        passwordLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("passwordLabelMnemonic"));
        capsLockWarning = new FLabel(ResourceUtils.getResourceString("capsLockIsOn"));
        // The 16 px warning icon is scaled down to 12 px to suit the 10 pt label font.
        capsLockWarning.setIcon(new ImageIcon(Style.getCommonIcon("status-warning", 16).getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH)));
        Font labelFont = Style.getLabelFont();
        capsLockWarning.setFont(new Font(labelFont.getName(), labelFont.getStyle(), 10));
        FPanel warningPanel = new FPanel(new GridLayout(1, 1));
        warningPanel.add(capsLockWarning);
        panel.add(listLabel,
                  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 0,
                                                      0, 0, 0));
        panel.add(comboBoxLabel,
                  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 0,
                                                      0, 0, 0));
        panel.add(listScrollPane,
                  FGridBagLayout.getSharedConstraints(1, 0, 1, 5, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_NORTH,
                                                      FGridBagConstraints.Fill.GB_BOTH, 0,
                                                      8, 0, 0));
        panel.add(locationsComboBox,
                  FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 0,
                                                      8, 0, 0));
        panel.add(moreLessButton,
                  FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_EAST,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 0,
                                                      8, 0, 0));
        panel.add(addAliasButton,
                  FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));
        panel.add(editAliasButton,
                  FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));
        panel.add(copyAliasButton,
                  FGridBagLayout.getSharedConstraints(2, 3, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));
        panel.add(removeAliasButton,
                  FGridBagLayout.getSharedConstraints(2, 4, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_NORTH,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));
        panel.add(userNameLabel,
                  FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      0, 0, 0));
        panel.add(userNameField,
                  FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 1, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));

        panel.add(passwordLabel,
                  FGridBagLayout.getSharedConstraints(0, 6, 1, 1, 0, 0,
                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      0, 0, 0));
        panel.add(passwordField,
                  FGridBagLayout.getSharedConstraints(1, 6, 1, 1, 1, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));

        panel.add(warningPanel,
                  FGridBagLayout.getSharedConstraints(1, 7, 1, 1, 1, 0,
                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                      FGridBagConstraints.Fill.GB_HORIZONTAL, 8,
                                                      8, 0, 0));

        // The password field is pinned to the user name field's preferred height. Its zero width
        // leaves the width to the horizontal fill and weight.
        Dimension userNameFieldSize = new Dimension(0, userNameField.getPreferredSize().height);
        passwordField.setPreferredSize(userNameFieldSize);
        passwordField.setMaximumSize(userNameFieldSize);
        passwordField.setMinimumSize(userNameFieldSize);

        getDialogButtonPanel().add(loginButton,
                                   FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
                                                                       FGridBagConstraints.Anchor.GB_WEST,
                                                                       FGridBagConstraints.Fill.GB_NONE,
                                                                       0, 0, 0, 0));
        getDialogButtonPanel().add(cancelButton,
                                   FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0,
                                                                       FGridBagConstraints.Anchor.GB_EAST ,
                                                                       FGridBagConstraints.Fill.GB_NONE,
                                                                       0, 8, 0, 0));

        addAliasButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("addAliasButtonMnemonic"));
        editAliasButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("editAliasButtonMnemonic"));
        copyAliasButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("copyAliasButtonMnemonic"));
        removeAliasButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("removeAliasButtonMnemonic"));
        moreLessButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("moreLessButtonMnemonic"));

        moreLessButton.setHorizontalTextPosition(2);
        // Measured after the button's text, icon size and mnemonic are set. setDisplayMode reuses
        // this value.
        buttonHeight = moreLessButton.getPreferredSize().height;
        Dimension d = new Dimension(comboBoxSize, locationsComboBox.getPreferredSize().height);
        locationsComboBox.setPreferredSize(d);
        locationsComboBox.setMaximumSize(d);
        locationsComboBox.setMinimumSize(d);

        d = new Dimension(comboBoxSize, (buttonHeight * 5) + 20 + 3);
        listScrollPane.setPreferredSize(d);
        listScrollPane.setMaximumSize(d);
        listScrollPane.setMinimumSize(d);

        // The bottom inset shrinks by the warning row's preferred height. For example, a 14 px
        // warning gives a bottom inset of 7.
        insertContent(getTitle(), panel, new Insets(13, 13, 21 - warningPanel.getPreferredSize().height, 13));
        // Runs last because it needs the scroll pane and calls pack. With the model still empty,
        // its synchronisation step selects nothing.
        setDisplayMode(sessionManager.getBooleanProperty("fsa.loginDialog.concise"));
    }
}
