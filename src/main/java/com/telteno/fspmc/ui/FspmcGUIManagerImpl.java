/*
 * Builds, wires and runs the main window of the management console, and acts as the single front
 * for dialogs, progress reporting, browser launching, navigation and custom actions. Its startup
 * order is initMainFrame, then initLookAndFeel, then createUi, which builds the views and attaches
 * listeners, then initUi and showUi. Server data, policy and domain notifications are routed to
 * the GuiUpdater or to refreshes of the distribute and discard actions. A GuiMode loaded from zip
 * files in the home directory supplies the views, and it can be replaced at run time by
 * switchMode. Settings such as fonts, look and feel, language, the current mode and menu states
 * are read from and written to the injected PropertiesStore.
 */
package com.telteno.fspmc.ui;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Footer;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.ToolBarButton;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.FontSpec;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.Oid;
import com.telteno.common.util.OidToStringConverter;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ProductCustomization;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.Session;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.comm.service.dbupdate.DbUpdates;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeAdapter;
import com.telteno.fsa.domain.NewHostCountListener;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fsa.policy.PolicyDistributedStateListener;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.AbstractFspmcModule;
import com.telteno.fspmc.FspmcApplication;
import com.telteno.fspmc.FspmcExitCode;
import com.telteno.fspmc.notification.ServerDataChangeListener;
import com.telteno.fspmc.notification.ServerDataChangeNotifier;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.GuiModeZipDefinition;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.ToolbarView;
import com.telteno.fspmc.ui.common.autoreg.NewHostsDialog;
import com.telteno.fspmc.ui.common.domain.DomainClipboard;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.message.MessageView;
import com.telteno.fspmc.ui.common.preferences.PreferencesDialog;
import com.telteno.fspmc.ui.installation.InstallationView;
import com.telteno.fspmc.ui.installation.packages.InstallationPackagesDialog;
import com.telteno.fspmc.ui.server.ServerManagementDialog;
import com.telteno.fspmc.ui.users.ChangePasswordDialog;
import com.telteno.fspmc.ui.users.UsersDialog;
import com.telteno.fspms.api.FspmsInstanceInfo;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.keys.ManagementKeys;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.PolicyValidationException;
import com.telteno.fspms.api.users.Users;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;

import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.RemoteAccessException;

/**
 * Subclasses only have to supply the change-password dialog; every collaborator arrives through
 * the injected setters, so none of them is usable until injection has finished.
 */
public abstract class FspmcGUIManagerImpl extends AbstractFspmcModule implements FspmcGUIManager {
    /**
     * Subdirectory of the session's home directory that loadLocalGuiModes scans for mode
     * definitions packed as .zip files.
     */
    private static final String MODES_DIR = "modes";
    
    private static final List<String> VIRUS_DB_DEFINITION = Arrays.asList(
            "aquawin32", "avmisc", "avpe", "hydrawin", "libradb", "oriondb");
    private static final List<String> SPYWARE_DB_DEFINITION = Arrays.asList("aquawin32", "avpe", "hydrawin");
    private static final List<String> HIPS_DB_DEFINITION = Arrays.asList("hipscfg", "gemdb", "pegdb");
    
    /**
     * Action command keys in the order custom actions are installed; installCustomActions sorts by
     * position in this list.
     */
    private static final List<String> CUSTOM_ACTION_PREFERRED_ORDER = Arrays.asList(
            "Edit.ImportAdDomains",
            "Edit.ImportNewHosts",
            "Tools.InstPack",
            "Edit.Autodiscover",
            "Edit.PushInstall",
            "Help.Downloads");
    
    /**
     * Starts as a zero-sized placeholder frame from initMainFrame and is replaced by the real main
     * frame in createMainWindow.
     */
    private FFrame mainWindow = null;
    /**
     * Replaced as a whole by switchMode; most view queries and navigation calls delegate to it.
     */
    private GuiMode guiMode = null;
    
    private PolicyDomainView policyDomainView = null;
    private MessageView messageView = null;
    private ToolbarView toolbarView = null;
    private Footer footer = null;
    private StatusBarMonitor statusBarMonitor = null;
    private MenuView menuView = null;
    
    /**
     * Set when the window first opens, so that sessionEnds only saves menu settings and disposes
     * the mode if the UI was actually shown.
     */
    private boolean mainWindowWasOpened = false;
    
    /**
     * Shared option pane behind every message and confirmation method; setMainWindow re-parents it
     * to whichever frame is current.
     */
    private final FOptionPane messageBoxOptionPane = new FOptionPane(null,
            ResourceUtils.getResourceString("messageBox.title"));
    
    /**
     * Copy-on-write lists can be iterated by updateActionStates or the fire methods while actions
     * or listeners are added, without a concurrent modification error.
     */
    private final List<CustomAction> customActions = 
            new CopyOnWriteArrayList<CustomAction>();
    private final List<ViewListener> viewListeners =
            new CopyOnWriteArrayList<ViewListener>();
    
    /**
     * Created in createMainWindow; while it is still null, locateOid defers its request instead of
     * navigating.
     */
    private Navigator navigator = null;
    private CustomAction importNewHostsAction;
    /**
     * Lazily filled by getGuiModes and kept as an unmodifiable map keyed by mode id.
     */
    private Map<String, GuiModeDefinition> modes = null;

    /**
     * Holds a locate request that arrived before the navigator existed; initUi replays it once.
     */
    private OidLocator initialOidToShow = null;
    
    // cached copy of font spec passed to UiUtils.updateFonts
    private FontSpec fontSpecInUse;
    
    private PropertiesStore propertiesStore;
    private FspmsInstanceInfo fspmsInstanceInfo;
    private Users userManager;
    private Policies policies;
    private PolicyChangeNotifier policyChangeNotifier;
    private DbUpdates dbUpdates;
    private FspmcApplication fspmcApplication;
    private ManagementKeys managementKeys;
    private ServerDataChangeNotifier serverDataChangeNotifier;
    private DomainManager domainManager;
    private DomainClipboard domainClipboard;
    private GuiUpdater guiUpdater;

    /**
     * Instances come only from subclasses, which supply createChangePasswordDialog.
     */
    protected FspmcGUIManagerImpl() {}
    
    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
    }

    @Inject
    public void setFspmsInstanceInfo(FspmsInstanceInfo fspmsInstanceInfo) {
        this.fspmsInstanceInfo = fspmsInstanceInfo;
    }

    @Inject
    public void setFspmsUserManager(Users userManager) {
        this.userManager = userManager;
    }

    @Inject
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    @Inject
    public void setPolicyChangeNotifier(PolicyChangeNotifier policyChangeNotifier) {
        this.policyChangeNotifier = policyChangeNotifier;
    }

    @Inject
    public void setDbUpdates(DbUpdates dbUpdates) {
        this.dbUpdates = dbUpdates;
    }

    @Inject
    public void setManagementKeys(ManagementKeys managementKeys) {
        this.managementKeys = managementKeys;
    }

    @Inject
    public void setFspmcApplication(FspmcApplication fspmcApplication) {
        this.fspmcApplication = fspmcApplication;
    }

    @Inject
    public void setFspmsDataChangeNotifier(ServerDataChangeNotifier serverDataChangeNotifier) {
        this.serverDataChangeNotifier = serverDataChangeNotifier;
    }

    @Inject
    public void setDomainManager(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Inject
    public void setDomainClipboard(DomainClipboard domainClipboard) {
        this.domainClipboard = domainClipboard;
    }

    @Inject
    public void setGuiUpdater(GuiUpdater guiUpdater) {
        this.guiUpdater = guiUpdater;
    }
    
    protected abstract ChangePasswordDialog createChangePasswordDialog();

    /**
     * Installs the small placeholder frame so that dialogs shown before the real window exists
     * still have a parent.
     */
    @Override
    public void initMainFrame() {
        setMainWindow(null);
    }

    @Override
    public void initLookAndFeel() {
        UiUtils.setLookAndFeel(getLookAndFeelInfo().getClassName());
        
        FontSpec fontSpec = getFontSpec();
        
        // If the configured font cannot be used, the default is stored as a temporary property, so
        // it is used this run without overwriting the saved choice.
        if (!Style.canUseFont(fontSpec)) {
            fontSpec = getDefaultFontSpec();
            setFontSpecToProperties(fontSpec, true);
        }
        
        // This is the only place fontSpecInUse is set, so setFontSpec depends on this method
        // having run first.
        fontSpecInUse = fontSpec;
        UiUtils.updateFonts(fontSpecInUse, UIManager.getDefaults());
    }

    @Override
    public void registerOids() {
        registerCachedOidsFromGuiModes();
    }
    
    /**
     * Gathers the OIDs from every available mode, not only the current one; the set removes
     * duplicates before they are converted to strings and registered with the status manager.
     */
    private void registerCachedOidsFromGuiModes() {
        Set<Oid> oids = new HashSet<Oid>();
        for (GuiModeDefinition mode : getGuiModes().values()) {
            mode.addOidsToBeCached(fspmc, oids);
        }
        
        fspmc.getStatusManager()
                .registerCachedOids(FCollections.convert(oids, OidToStringConverter.OID_TO_STRING_CONVERTER));
    }

    @Override
    public void createUi() {
        createMainWindow();
        addDataListeners();
        addSelectionListener();
        addFocusListener();
        addMenuListeners();
        addWindowListener();
        addClipboardListener();

        updateMainWindowTitle();
        initMenuItemsState();        
    }

    @Override
    public void initUi() {
        getPolicyDomainView().restoreUiState();
        messageView.initUi();
        guiMode.initUi(true);
        installCustomActions();
        updatePolicyActions();
        // Refreshing the database updates last lets the views built above receive the results.
        dbUpdates.refresh();
        
        // Replays a locateOid call made before the navigator existed; it runs now, when the
        // navigator and mode can handle it.
        if (initialOidToShow != null) {
            initialOidToShow.locate();
        }
    }
    
    @Override
    public void showUi() {
        // Validation and showing happen on the event dispatch thread, whatever thread calls
        // showUi.
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                mainWindow.validate();
                mainWindow.setVisible(true);
            }
        });
    }

    /**
     * Reads name, size and style from the stored properties, falling back to getDefaultFontSpec
     * for all three when no name is stored.
     */
    public @Override FontSpec getFontSpec() {
        String fontName = propertiesStore.getProperty("fsa.ui.font.name");
        int fontSize = propertiesStore.getIntProperty("fsa.ui.font.size");
        // Masking with 3 keeps only the two low bits, so any stored style becomes a value from 0
        // to 3.
        int fontStyle = propertiesStore.getIntProperty("fsa.ui.font.style") & 3;
        if (fontName == null) {
            FontSpec defaultFontSpec = getDefaultFontSpec();
            fontName = defaultFontSpec.getName();
            fontSize = defaultFontSpec.getSize();
            fontStyle = defaultFontSpec.getStyle();
        }
        int minFontSize = propertiesStore.getIntProperty("fsa.ui.font.size.minimum");
        // Example: a stored size of 8 with a minimum of 10 gives 10; the clamp also applies to
        // sizes that came from the default spec.
        if (fontSize < minFontSize) {
            fontSize = minFontSize;
        }
        return new FontSpec(fontName, fontStyle, fontSize);
    }

    /**
     * Saves the new spec permanently but does not apply it; the return value says whether it
     * differs from the spec applied by initLookAndFeel.
     */
    public @Override boolean setFontSpec(FontSpec fontSpec) {
        AssertUtils.checkParamIsNotNull(fontSpec);
        setFontSpecToProperties(fontSpec, false);
        return !fontSpecInUse.equals(fontSpec);
    }

    private void setFontSpecToProperties(FontSpec fontSpec, boolean temporary) {
        // Temporary values come from initLookAndFeel's fallback; permanent ones come from
        // setFontSpec.
        if (temporary) {
            propertiesStore.setTempProperty("fsa.ui.font.name", fontSpec.getName());
            propertiesStore.setTempIntProperty("fsa.ui.font.size", fontSpec.getSize());
            propertiesStore.setTempIntProperty("fsa.ui.font.style", fontSpec.getStyle());
        } else {
            propertiesStore.setProperty("fsa.ui.font.name", fontSpec.getName());
            propertiesStore.setIntProperty("fsa.ui.font.size", fontSpec.getSize());
            propertiesStore.setIntProperty("fsa.ui.font.style", fontSpec.getStyle());
        }
    }

    /**
     * Tries a font preferred for the default locale's language first, then the numbered preferred
     * keys 0, 1, 2 and so on, and finally the plain default key.
     */
    public @Override FontSpec getDefaultFontSpec() {
        String language = Locale.getDefault().getLanguage();
        String propertiesPrefix = "fsa.ui.font.preferred." + language;
        String fontName;
        // An empty language yields the key "fsa.ui.font.preferred." with a trailing dot, which
        // this check avoids looking up.
        if (language.length() > 0) {
            fontName = propertiesStore.getProperty(propertiesPrefix);
            if (fontName != null) {
                if (Style.canUseFont(createDefaultFontSpec(propertiesPrefix, fontName))) {
                    return createDefaultFontSpec(propertiesPrefix, fontName);
                }
            }
        }
        // The loop stops at the first usable font, leaving fontName set, or at the first missing
        // index, leaving fontName null. Example: if preferred0 is unusable and preferred1 is
        // missing, fontName ends null and the default key is used.
        for (int i = 0; (fontName = propertiesStore.getProperty("fsa.ui.font.preferred" + i)) != null; i++) {
            propertiesPrefix = "fsa.ui.font.preferred" + i;
            if (Style.canUseFont(createDefaultFontSpec(propertiesPrefix, fontName))) {
                break;
            }
        }
        if (fontName == null) {
            fontName = propertiesStore.getProperty("fsa.ui.font.default");
            propertiesPrefix = "fsa.ui.font.default";
        }
        return createDefaultFontSpec(propertiesPrefix, fontName);
    }

    /**
     * Style and size are read from properties named after the same prefix, such as prefix plus
     * ".size".
     */
    private FontSpec createDefaultFontSpec(String propertiesPrefix, String fontName) {
        int style = propertiesStore.getIntProperty(propertiesPrefix + ".style");
        int size = propertiesStore.getIntProperty(propertiesPrefix + ".size");
        return new FontSpec(fontName, style, size);
    }

    /**
     * Filters the installed look-and-feels through supportedLookAndFeel, keeping the UIManager's
     * order.
     */
    public @Override List<LookAndFeelInfo> getAvailableSupportedLookAndFeels() {
        List<LookAndFeelInfo> list = new ArrayList<LookAndFeelInfo>();
        for (LookAndFeelInfo lookAndFeelInfo : UIManager.getInstalledLookAndFeels()) {
            if (supportedLookAndFeel(lookAndFeelInfo)) {
                list.add(lookAndFeelInfo);
            }
        }
        return list;
    }
    
    /**
     * Excludes the named look-and-feels, and allows "Windows" only when running on Windows; every
     * other installed one passes.
     */
    private boolean supportedLookAndFeel(LookAndFeelInfo lf) {
        String name = lf.getName();
        return !name.equals("Nimbus")
               && !name.equals("GTK+")
               && !name.equals("CDE/Motif")
               && (Platform.currentPlatform().isWindows() || !name.equals("Windows"));
    }

    /**
     * A stored class name is honoured only if it names a supported installed look-and-feel;
     * otherwise the default is used, which may itself be null if the default is filtered out.
     */
    public @Override LookAndFeelInfo getLookAndFeelInfo() {
        LookAndFeelInfo lookAndFeelInfo = null;
        String lookAndFeelClassName = propertiesStore.getProperty("fsa.ui.lookandfeel");
        if (lookAndFeelClassName != null) {
            lookAndFeelInfo = getLookAndFeelInfo(lookAndFeelClassName);
        }
        if (lookAndFeelInfo == null) {
            lookAndFeelInfo = getDefaultLookAndFeelInfo();
        }
        return lookAndFeelInfo;
    }
    
    @Override
    public boolean setLookAndFeelInfo(LookAndFeelInfo lookAndFeelInfo) {
        propertiesStore.setProperty("fsa.ui.lookandfeel", lookAndFeelInfo.getClassName());
        return !UIManager.getLookAndFeel().getClass().getName().equals(lookAndFeelInfo.getClassName());
    }
    
    @Override
    public boolean isEnglishLanguage() {
        // Passing null as the default means an absent property gives false.
        return Locale.ENGLISH.getLanguage().equals(
                propertiesStore.getProperty("fsa.session.locale.language", null));
    }
    
    @Override
    public boolean isEnglishLanguageByDefault() {
        return Locale.ENGLISH.getLanguage().equals(
                propertiesStore.getDefaultPropertyValue("fsa.session.locale.language"));
    }
    
    @Override
    public boolean setEnglishLanguage(boolean englishLanguage) {
        if (englishLanguage) {
            propertiesStore.setProperty("fsa.session.locale.language", Locale.ENGLISH.getLanguage());
            propertiesStore.setProperty("fsa.session.locale.country", "");
            propertiesStore.setProperty("fsa.session.locale.variant", "");
        } else {
            propertiesStore.removeProperty("fsa.session.locale.language");
            propertiesStore.removeProperty("fsa.session.locale.country");
            propertiesStore.removeProperty("fsa.session.locale.variant");
        }
        
        // Returns true when the stored choice differs from the running default locale. Example:
        // English chosen while the default is German gives true; English cleared while the default
        // is exactly Locale.ENGLISH also gives true.
        Locale defaultLocale = Locale.getDefault();
        return englishLanguage
                ? !defaultLocale.equals(Locale.ENGLISH)
                : defaultLocale.equals(Locale.ENGLISH);
    }
    
    public @Override LookAndFeelInfo getDefaultLookAndFeelInfo() {
        return getLookAndFeelInfo(UiUtils.getDefaultLookAndFeelClassName());
    }
    
    /**
     * Matches the class name exactly against the supported list, so an installed but unsupported
     * look-and-feel yields null.
     */
    private LookAndFeelInfo getLookAndFeelInfo(String lookAndFeelClassName) {
        for (LookAndFeelInfo lookAndFeelInfo : getAvailableSupportedLookAndFeels()) {
            if (lookAndFeelClassName.equals(lookAndFeelInfo.getClassName())) {
                return lookAndFeelInfo;
            }
        }
        return null;
    }

    /**
     * Replaces the placeholder frame, chooses and builds the GUI mode, then creates the footer,
     * toolbar, domain tree, message and menu views and the navigator.
     */
    private void createMainWindow() {
        setMainWindow(new FspmcMainFrame(ResourceUtils.getResourceString(
                "mainWindow.title.default"), false));
        
        String guiModeId = getCurrentGuiModeId();
        // if current GUI mode is not available, use "Advanced" mode (which is always available)
        if (getGuiMode(guiModeId) == null) {
            propertiesStore.setProperty("fsa.ui.mode", "<advanced>");
            guiModeId = "<advanced>";
        }
        GuiModeDefinition mode = getGuiMode(guiModeId);
        // Fails fast when even "<advanced>" is missing from getGuiModes.
        AssertUtils.checkParamIsNotNull(mode, "Advanced mode must always be available");
        
        guiMode = new GuiMode(fspmc, mainWindow, mode);
        footer = new Footer();

        FPanel footerContentPanel = footer.getContentPanel();
        footerContentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 3, 0));
        // The status bar monitor draws into the footer's content panel, so the footer must exist
        // before it is created.
        statusBarMonitor = new StatusBarMonitor(footerContentPanel,  footer);

        toolbarView = new ToolbarView(fspmc);
        policyDomainView = new PolicyDomainView(
                fspmc,
                fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class),
                domainClipboard);
        messageView = new MessageView(fspmc);
        menuView = new MenuView(fspmc);

        // The mode's views are created before the domain tree is initialised and before the menu
        // bar is installed; guiMode.createUi runs only after the navigator exists.
        guiMode.createViews();
        policyDomainView.init();

        mainWindow.setJMenuBar(menuView.getMenuBar());
        navigator = new Navigator(fspmc);
        
        guiMode.createUi();
        
        // An empty customer id triggers the registration dialog at startup, except in read-only
        // sessions.
        if (!fspmc.getSessionManager().isReadOnlyMode() && fspmsInstanceInfo.getCustomerId().length() == 0) {
            showRegisterNowDialog(true);
        }
    }

    /**
     * When opened from the menu, the dialog is pre-filled with the current customer id; the id is
     * registered only if the user confirms. A server access failure is reported as a message
     * rather than thrown.
     */
    private void showRegisterNowDialog(boolean shownOnStartup) {
        try {
            RegisterDialog dialog = new RegisterDialog(getMainWindow(),
                    ProductCustomization.getCurrentProductCustomization(), this,
                    fspmc.getSessionManager().getSupportedLocale(),
                    shownOnStartup);
            if (!shownOnStartup) {
                dialog.setCustomerNumber(fspmsInstanceInfo.getCustomerId());
            }
            dialog.show();
            if (dialog.isOk()) {
                fspmsInstanceInfo.registerCustomerId(dialog.getCustomerNumber());
            }
        }
        catch(RemoteAccessException ex) {
            fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("serverInaccessible"));
        }
    }

    @Override
    public void locateOid(Domain domain, String oid, int rowIndex, boolean forceGuiModeSwitch) {
        if (navigator == null) {
            initialOidToShow = new OidLocator(domain, oid, rowIndex, forceGuiModeSwitch);
        } else {
            navigator.removeListeners();
            // Because && binds tighter than ||, a forced switch skips the first attempt. Otherwise
            // the mode changes only when the OID is not found outside advanced mode. Example: a
            // failed search in a custom mode switches to advanced at view index 0 and searches
            // again.
            if (forceGuiModeSwitch || !locateOid(domain, oid, rowIndex) && !isAdvancedGuiMode()) {
                propertiesStore.setIntProperty("fsa.ui.av.currentView.<advanced>", 0);
                switchMode("<advanced>");
                locateOid(domain, oid, rowIndex);
            }
            navigator.addToHistory(
                    new HistoryElement(getCurrentGuiModeId(), getSelectedDomains(), getCurrentViewId(), getCurrentViewItem()));
            navigator.addListeners();
        }
    }


    /**
     * Selects the given domain if it differs from the current selection and
     * locates the oid in the current GUI mode.
     */
    private boolean locateOid(Domain domain, String oid, int rowIndex) {
        // Changing the tree selection only when the domain differs keeps the current selection
        // untouched for repeated locates in the same domain; a null domain also leaves it
        // unchanged.
        boolean domainChanged = domain != null && !ObjectUtils.equal(getSelectedDomain(), domain);
        if (domainChanged) {
            policyDomainView.setSelectedDomains(Collections.singleton(domain));
        }
        
        return guiMode.locateOid(oid, rowIndex);
    }

    /**
     * Each kind of server data change maps to one GuiUpdater refresh, while policy,
     * distribution-state and domain-tree changes all lead to the same refresh of the distribute
     * and discard actions.
     */
    private void addDataListeners() {
        serverDataChangeNotifier.addFspmsDataChangeListener(new ServerDataChangeListener() {
            public void domainTreeUpdated() {
                guiUpdater.updateDomainTree();
            }
            public void domainsMoved() {
                guiUpdater.updatePolicyCountersAndDomainTree();
            }            
            public void policiesDistributed() {
                guiUpdater.updatePolicyCountersAndPolicy();
            }
            @Override
            public void installationPackagesUpdated() {
                guiUpdater.updateInstallationPackages();
            }
            @Override
            public void mibsUpdated() {
                guiUpdater.updateMibs();
            }
        });
        
        policyChangeNotifier.addPolicyChangeListener(new PolicyChangeAdapter() {
            public void policyChanged() {
                updatePolicyActionsInEdt();
            }
        });
        policyChangeNotifier.addPolicyDistributedStateListener(new PolicyDistributedStateListener() {
            public void policyDistributedStateChanged() {
                updatePolicyActionsInEdt();
            }
        });
        
        domainManager.addDomainTreeListener(new DomainTreeAdapter() {
            public void domainTreeChanged() {
                updatePolicyActionsInEdt();
            }
        });
    }

    /**
     * The notifications may arrive on other threads, so the menu and toolbar updates are moved
     * onto the event dispatch thread.
     */
    private void updatePolicyActionsInEdt() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                updatePolicyActions();
            }
        });
    }

    private void updatePolicyActions() {
        // The distribute and discard items are only wired outside read-only mode, so they are
        // updated only then as well.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            boolean thereArePolicyChanges = !isPoliciesDistributed();
            getMenuItem("File.Distribute").setEnabled(thereArePolicyChanges);
            getToolbarButton("File.Distribute").setEnabled(thereArePolicyChanges);
            getMenuItem("File.DiscardChanges").setEnabled(thereArePolicyChanges);
        }
    }
    
    /**
     * With a domain selected only that domain's policies count; with none selected, the
     * distribution state of all policies is used.
     */
    private boolean isPoliciesDistributed() {
        Domain domain = getSelectedDomain();
        if (domain != null) {
            return policies.getDomainPolicies(domain.getId()).isDistributed();
        } else {
            return policies.isDistributed();
        }
    }

    private void addSelectionListener() {
        // A delayed listener is used, so quick changes to the tree selection lead to action
        // refreshes after the delay rather than during each change.
        policyDomainView.addDelayedSelectionListener(new DelayedSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent ev) {
                updateActionStates();
            }
        });
    }
    
    private void addFocusListener() {
        policyDomainView.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                focusChanged();
            }
            
            public void focusLost(FocusEvent event) {
                focusChanged();
            }
            
            // The update is queued, so it runs after the focus change has finished and sees the
            // final focus state.
            private void focusChanged() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateActionStates();
                    }
                });
            }
        });
    }

    public @Override void setMessageViewVisible(boolean messageViewVisible) {
        // Showing the view also unhides the message groups; hiding it leaves them as they are.
        guiMode.setMessageViewVisible(messageViewVisible);
        if (messageViewVisible) {
            fspmc.getMessageManager().unhideGroups();
        }
    }

    private void addMenuListeners() {
        // Admin-only listeners are skipped in read-only sessions; the common ones are always
        // added.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            addAdminModeMenuListeners();
        }
        addBothModesMenuListeners();
    }

    private void addAdminModeMenuListeners() {
        // One listener instance serves both the menu item and the toolbar button, so both trigger
        // the same distribution.
        ActionListener distributePoliciesListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                distributePolicies();
            }
        };
        getMenuItem("File.Distribute").addActionListener(distributePoliciesListener);
        getToolbarButton("File.Distribute").addActionListener(distributePoliciesListener);
        
        getMenuItem("Tools.ServerManager").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                new ServerManagementDialog(fspmc, userManager,
                        managementKeys, getMainWindow()).show();
            }
        });
        
        getMenuItem("Tools.UserManager").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                new UsersDialog(fspmc, getMainWindow(), userManager).show();
            }
        });
        
        ActionListener discardPoliciesListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                discardPolicies();
            }
        };
        getMenuItem("File.DiscardChanges").addActionListener(discardPoliciesListener);
        
        // The action starts with the inactive icon; the new-host listener below switches it. Its
        // command key makes it take over the existing Edit.ImportNewHosts menu item and button
        // when installed.
        importNewHostsAction = new AbstractCustomAction(
                ResourceUtils.getResourceString(MenuView.class, "importNewHosts"),
                Style.getCommonMenuIcon("import-new-hosts-inactive"),
                Style.getCommonToolBarIcon("import-new-hosts-inactive"),
                ResourceUtils.getResourceString(MenuView.class, "importNewHosts.Description"),
                ResourceUtils.getResourceString(MenuView.class, "importNewHosts.LongDescription"),
                ResourceUtils.getResourceString(MenuView.class, "importNewHosts.InstViewName"),
                ResourceUtils.getResourceString(MenuView.class, "importNewHosts.Tooltip"),
                7) {
            @Override
            public void actionPerformed(ActionEvent event) {
                NewHostsDialog dialog = new NewHostsDialog(fspmc, getMainWindow());
                dialog.show();
            }
            @Override
            public void updateState() {}
        };
        importNewHostsAction.putValue(javax.swing.Action.ACTION_COMMAND_KEY, "Edit.ImportNewHosts");
        addCustomAction(importNewHostsAction);
        
        domainManager.addNewHostCountListener(new NewHostCountListener() {
            // Highlights when the count grows and clears only at zero. Example: 3 to 5 highlights,
            // 5 to 2 leaves it as is, 2 to 0 clears it.
            public void newHostCountChanged(final int newHostCount, final int previousNewHostCount) {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    public void run() {
                        if (newHostCount > previousNewHostCount) {
                            highlightImportNewHostsButton(true);
                        } else if (newHostCount == 0) {
                            highlightImportNewHostsButton(false);
                        }
                    }
                });
            }
           
        });
        // Covers hosts that were already waiting before the listener was added.
        if (domainManager.getNewHostCount() > 0) {
            highlightImportNewHostsButton(true);
        }
    }

    /**
     * Swaps both the 16 and 24 pixel icons; it needs importNewHostsAction, which exists only after
     * addAdminModeMenuListeners ran.
     */
    public @Override void highlightImportNewHostsButton(boolean active) {
        String iconName = active ? "import-new-hosts-active" : "import-new-hosts-inactive";
        importNewHostsAction.putValue(javax.swing.Action.SMALL_ICON,
                Style.getCommonIcon(iconName, 16));
        importNewHostsAction.putValue(javax.swing.Action.LARGE_ICON_KEY,
                Style.getCommonIcon(iconName, 24));
    }

    public @Override void distributePolicies() {
        // The policy open in an editor is saved first, so its unsaved edits are part of the
        // distribution.
        try {
            savePolicyBeingEdited();
            policies.distribute();
            showInfoMessage(ResourceUtils.getResourceString("policiesHaveBeenDistributed"));
        } catch (PolicyValidationException e) {
            handlePolicyValidationError(e);
        }
    }
    
    /**
     * Navigates to the offending setting without forcing a mode switch, then builds the message
     * from the setting's MIB and the effective policies of the failing domain.
     */
    private void handlePolicyValidationError(PolicyValidationException e) {
        Domain domain = domainManager.findDomain(e.getDomainId());
        locateOid(domain, e.getOid(), e.getRowIndex(), false);
        MIB mib = fspmc.getMibManager().getMib(e.getOid());
        
        EffectivePolicies effectivePolicies =
                new EffectivePolicies(policies.getDomainPolicies(e.getDomainId()));
        showErrorMessage(e.getLocalizedMessage(mib, effectivePolicies));
    }

    public @Override void discardPolicies() {
        if (userConfirmed(ResourceUtils.getResourceString("discardPolicies?"))) {
            policies.discard();
        }
    }

    private void addBothModesMenuListeners() {
        getMenuItem("Tools.Preferences").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new PreferencesDialog(fspmc, getMainWindow()).show();
            }
        });

        getMenuItem("File.Exit").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getMainWindow().requestClosing();
            }
        });

        getMenuItem("View.Message").addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                // The message view follows the check box state each time the item is toggled.
                setMessageViewVisible(((JCheckBoxMenuItem)getMenuItem("View.Message")).getState());
            }
        });
        
        getMenuItem("Refresh.All").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                guiUpdater.updateAll();
            }
        });
        
        getMenuItem("Help.Contents").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openInBrowser(PublicWebSite.getOnlineHelpLink(
                        fspmc.getSessionManager().getSupportedLocale()));
            }
        });
        
        // The download and installation-package actions open a web page or dialog and keep no
        // state, so their updateState does nothing.
        AtomicReference<CustomAction> downloadSoftwareAction = new AtomicReference<CustomAction>(
                new AbstractCustomAction(
                        ResourceUtils.getResourceString(MenuView.class, "help.downloads"),
                        Style.getCommonMenuIcon("download-software"),
                        Style.getCommonToolBarIcon("download-software"),
                        ResourceUtils.getResourceString(MenuView.class, "help.downloads.description"),
                        ResourceUtils.getResourceString(MenuView.class, "help.downloads.longDescription"),
                        ResourceUtils.getResourceString(MenuView.class, "help.downloads.installationViewName"),
                        ResourceUtils.getResourceString(MenuView.class, "help.downloads.installationViewName"),
                        5) {

                @Override
                public void actionPerformed(ActionEvent event) {
                    openInBrowser(PublicWebSite.getSoftwareDownloadsLink(
                            fspmc.getSessionManager().getSupportedLocale()));
                }

                @Override
                public void updateState() {
                }
            });
        downloadSoftwareAction.get().putValue(javax.swing.Action.ACTION_COMMAND_KEY, "Help.Downloads");
        addCustomAction(downloadSoftwareAction.get());

        // Registration is offered from the menu only outside read-only mode, as at startup.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            getMenuItem("Help.Register").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showRegisterNowDialog(false);
                }
            });
        }
        getMenuItem("Help.ContactInfo").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The last flag is true for the contact information window and false for the about
                // window.
                new AboutWindow(getMainWindow(), fspmc, fspmsInstanceInfo, true);
            }
        });
        getMenuItem("Help.About").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new AboutWindow(getMainWindow(), fspmc, fspmsInstanceInfo, false);
            }
        });
        getMenuItem("Tools.ChangeUserPassword").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createChangePasswordDialog().show();
            }
        });

        AtomicReference<CustomAction> viewInstallationPackagesAction =
                new AtomicReference<CustomAction>(new AbstractCustomAction(
                        ResourceUtils.getResourceString(MenuView.class, "InstallationPackages"),
                        Style.getCommonMenuIcon("view-installation-package"),
                        Style.getCommonToolBarIcon("view-installation-package"),
                        ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.Description"),
                        ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.LongDescription"),
                        ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.InstViewName"),
                        ResourceUtils.getResourceString(MenuView.class, "InstallationPackages.Tooltip"),
                        7) {

                    public void actionPerformed(ActionEvent event) {
                        new InstallationPackagesDialog(fspmc, getMainWindow()).show();
                    }

                    public void updateState() {}
                });
        viewInstallationPackagesAction.get().putValue(javax.swing.Action.ACTION_COMMAND_KEY, "Tools.InstPack");
        addCustomAction(viewInstallationPackagesAction.get());
    }

    private void addWindowListener() {
        mainWindow.addWindowListener(new WindowAdapter() {
            // On first open the domain tree takes focus and the message view is shown only if it
            // is configured to open and messages exist.
            public void windowOpened(WindowEvent e) {
                getPolicyDomainView().requestFocus();
                initMessageViewState();
                
                mainWindowWasOpened = true;
            }
            
            public @Override void windowClosing(WindowEvent e) {
                // Closing proceeds if policies are already distributed or the user settles the
                // prompt; any failure is logged and exit is allowed, so an error cannot keep the
                // window open.
                boolean canCloseWindow;
                try {
                    savePolicyBeingEdited();
                    canCloseWindow = isPoliciesDistributed() || askPolicyDistributionConfirmation();
                } catch (Throwable ex) {
                    ErrorLog.log(ex);
                    canCloseWindow = true;
                }
                
                if (canCloseWindow) {
                    fspmcApplication.exit(FspmcExitCode.OK, true);
                }                
            }
        });

        fspmc.getSessionManager().addSessionListener(new SessionAdapter() {
            public void sessionUserChanged() {
                updateMainWindowTitle();
            }

            public void sessionEnds() {
                // The window is always disposed; menu settings and the mode are saved and disposed
                // only if the window was ever opened.
                mainWindow.dispose();
                
                if (mainWindowWasOpened) {
                    saveMenuSettings();
                    guiMode.dispose();
                }
            }
        });
    }

    private boolean askPolicyDistributionConfirmation() {
        // YES distributes and allows closing unless validation fails; NO closes without
        // distributing; CANCEL keeps the window open.
        int answer = askConfirmation(
                ResourceUtils.getResourceString("doYouWantToDistributePD"),
                JOptionPane.YES_NO_CANCEL_OPTION);
        switch (answer) {
        case JOptionPane.YES_OPTION:
            try {
                policies.distribute();
                return true;
            } catch (PolicyValidationException e) {
                handlePolicyValidationError(e);
                return false;
            }
        case JOptionPane.NO_OPTION:
            return true;
        case JOptionPane.CANCEL_OPTION:
            return false;
        default:
            // Any other answer throws, and windowClosing catches it, logs it and exits.
            throw new RuntimeException("unexpected answer: " + answer);
        }
    }

    private void saveMenuSettings() {
        // Persists both check box states so initMenuItemsState and initMessageViewState can
        // restore them next time.
        propertiesStore.setBooleanProperty("fsa.ui.viewMessagePanel",
                ((JCheckBoxMenuItem)menuView.getMenuItem("View.Message")).getState());
        
        propertiesStore.setBooleanProperty("fsa.ui.viewOpenOnNewMessages",
                ((JCheckBoxMenuItem)menuView.getMenuItem("View.OnNewMessages")).getState());
    }
    
    private void updateMainWindowTitle() {
        Session session = fspmc.getSessionManager().getSession();
        // The third format argument is the read-only state as an integer, 1 or 0.
        mainWindow.setTitle(ResourceUtils.getResourceString("mainWindow.title",
                new Object[] {session.getUserName() + " @ " + session.getServerName(),
                        guiMode.getName(),
                        IntegerUtils.asInteger(fspmc.getSessionManager().isReadOnlyMode() ? 1 : 0)}));
    }

    private void addClipboardListener() {
        domainClipboard.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateActionStates();
            }
        });
    }

    /**
     * The View.Message item starts disabled; only the on-new-messages check box is restored here.
     */
    private void initMenuItemsState() {
        boolean viewOpenOnNewMessages =
                propertiesStore.getBooleanProperty("fsa.ui.viewOpenOnNewMessages");

        ((JCheckBoxMenuItem)menuView.getMenuItem("View.OnNewMessages"))
                .setState(viewOpenOnNewMessages);
        menuView.getMenuItem("View.Message").setEnabled(false);
    }

    /**
     * Both conditions are needed: the view opens only if messages exist and the user asked for
     * that behaviour.
     */
    private void initMessageViewState() {
        boolean viewOpenOnNewMessages =
                propertiesStore.getBooleanProperty("fsa.ui.viewOpenOnNewMessages");
        boolean thereAreMessages = fspmc.getMessageManager().hasAnyMessages();
        setMessageViewVisible(thereAreMessages && viewOpenOnNewMessages);
    }

    public @Override PolicyDomainView getPolicyDomainView() {
        return policyDomainView;
    }

    public @Override MessageView getMessageView() {
        return messageView;
    }

    public @Override ToolbarView getToolbarView() {
        return toolbarView;
    }

    public @Override Footer getFooter() {
        return footer;
    }

    public @Override MenuView getMenuView() {
        return menuView;
    }
    
    /**
     * Returns null before createMainWindow has built the tree, so early callers such as
     * isPoliciesDistributed do not fail.
     */
    public @Override Domain getSelectedDomain() {
        if (policyDomainView == null) {
            return null;
        }
        return policyDomainView.getSelectedDomain();
    }
    
    public @Override List<Domain> getSelectedDomains() {
        return policyDomainView.getSelectedDomains();
    }
    
    /**
     * One list is passed to each domain's getDescendantHosts; using the selection without
     * descendants keeps a child whose parent is also selected from being visited twice.
     */
    public @Override List<Host> getHostsUnderSelectedDomains() {
        List<Host> hosts = new ArrayList<Host>();
        for (Domain domain : getSelectedDomainsWithoutDescendants()) {
            domain.getDescendantHosts(hosts);
        }
        return hosts;
    }
    
    public @Override List<Domain> getSelectedDomainsWithoutDescendants() {
        return policyDomainView.getSelectedDomainsWithoutDescendants();
    }
    
    public @Override void setSelectedDomains(Collection<? extends Domain> domains) {
        policyDomainView.setSelectedDomains(domains);
    }
    
    /**
     * A null frame creates a zero-sized window at the centre of the screen. In both cases the
     * option pane is re-parented, so message boxes belong to the current frame.
     */
    public @Override void setMainWindow(FFrame frame) {
        if (frame == null) {
            mainWindow = new FFrame();
            mainWindow.setSize(0, 0);
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            mainWindow.setLocation(centerPoint);
        } else {
            mainWindow = frame;
        }
        
        mainWindow.setIconImages(Style.COMPANY_ICONS);
        messageBoxOptionPane.setParentComponent(mainWindow);
        messageBoxOptionPane.setTitle(ResourceUtils.getResourceString("messageBox.title"));
    }

    public @Override FFrame getMainWindow() {
        // Lazily creates the placeholder, so callers never receive null.
        if (mainWindow == null) {
            setMainWindow(null);
        }
        return mainWindow;
    }

    public @Override String getMessageBoxTitle() {
        return ResourceUtils.getResourceString("messageBox.title");
    }

    public @Override int askConfirmation(Object message) {
        return messageBoxOptionPane.askConfirmation(message);
    }
    
    public @Override boolean userConfirmed(Object message) {
        return messageBoxOptionPane.userConfirmed(message);
    }

    public @Override boolean userConfirmed(Object message, int defaultOption) {
        return messageBoxOptionPane.userConfirmed(message, defaultOption);
    }

    public @Override boolean userConfirmed(Object message, int defaultOption, int messageType) {
        return messageBoxOptionPane.userConfirmed(message, defaultOption, messageType);
    }

    public @Override int askConfirmation(Object message, int optionType) {
        return messageBoxOptionPane.askConfirmation(message, optionType);
    }

    public @Override int askConfirmation(Object message, int optionType, int defaultOption) {
        return messageBoxOptionPane.askConfirmation(message, optionType, defaultOption);
    }

    public @Override int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
                icon, options, initialValue);
    }

    public @Override int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, boolean inSeparateThread) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
                icon, options, initialValue, inSeparateThread);
    }

    public @Override int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, boolean inSeparateThread, boolean closable) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
                icon, options, initialValue, inSeparateThread, closable);
    }

    public @Override int showOptionDialog(Object message, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, boolean inSeparateThread, boolean closable,
            Dialog[] createdDialog) {
        return messageBoxOptionPane.showOptionDialog(message, optionType, messageType,
                icon, options, initialValue, inSeparateThread, closable, createdDialog);
    }

    public @Override void showInfoMessage(Object message) {
        messageBoxOptionPane.showInfoMessage(message);
    }

    public @Override void showErrorMessage(Object message) {
        messageBoxOptionPane.showErrorMessage(message);
    }

    public @Override void showWarningMessage(Object message) {
        messageBoxOptionPane.showWarningMessage(message);
    }

    public @Override void openInBrowser(final URI uri) {
        // The work runs on a new thread so the caller is not blocked while the browser starts or
        // while dialogs ask for a browser path.
        new Thread("openInBrowser thread") {
            public void run() {
                // A configured browser path always wins; otherwise the system browser is tried,
                // and the configured path is used only when the desktop API cannot browse.
                if (browserSpecified() || !openInDefaultSystemBrowser(uri)) {
                    openInSpecifiedBrowser(uri);
                }
            }
        }.start();
    }

    /**
     * Returns false only when browsing is unsupported. After an IOException the error is shown but
     * true is still returned, so the configured browser is not tried.
     */
    private boolean openInDefaultSystemBrowser(URI uri) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            showErrorMessage(ResourceUtils.getResourceString("cannotStartBrowser",
                    new Object[] {getBrowserPath()}));
        }
        return true;
    }

    private boolean browserSpecified() {
        return StringUtils.isNotBlank(getBrowserPath());
    }

    private void openInSpecifiedBrowser(URI uri) {
        // Repeats until the browser starts or the user leaves the preferences page without
        // confirming. Example: with no path set, an info message appears, preferences open, and OK
        // loops back to try the new path.
        while (true) {
            if (!browserSpecified()) {
                showInfoMessage(ResourceUtils.getResourceString("emptyPathToBrowser"));
                if (!showHtmlBrowserPage()) {
                    break;
                }
                continue;
            }
            try {
                Runtime.getRuntime().exec(new String[] { getBrowserPath(),
                        getUriString(uri) });
                break;
            } catch (IOException e) {
                showErrorMessage(
                        ResourceUtils.getResourceString("cannotStartBrowser",
                        new Object[] {getBrowserPath()}));
                if (!showHtmlBrowserPage()) {
                    break;
                }
            }
        }
    }

    private String getBrowserPath() {
        return propertiesStore.getProperty("fsa.ui.browserPath");
    }

    /**
     * Builds the command line argument for the configured browser; non-file URIs are passed as
     * they are.
     */
    private String getUriString(URI uri) {
        String urlString;
        
        if (uri.getScheme().equalsIgnoreCase("file")) {
            String path = uri.getPath();
            if (Platform.currentPlatform().isWindows() && path.startsWith("/")) {
                path = path.substring(1);
            }
            String protocol = isInternetExplorer(getBrowserPath()) ? "file:///" : "file://";
            urlString = protocol + encodeSpaces(path);
        } else {
            urlString = uri.toString();
        }
        
        return urlString;
    }

    private boolean isInternetExplorer(String browserPath) {
        return browserPath != null
                && com.telteno.common.lang.StringUtils.toLowerCase(browserPath).contains("iexplore");
    }

    /**
     * Replaces every space with %20 and leaves other characters alone. Example: "a b c" becomes
     * "a%20b%20c"; a string without spaces is copied unchanged.
     */
    private static String encodeSpaces(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 10);
        int prev = 0;
        int i = s.indexOf(' ');
        while (i != -1) {
            sb.append(s.substring(prev, i));
            sb.append("%20");
            prev = i + 1;
            
            i = s.indexOf(' ', prev);
        }
        sb.append(s.substring(prev));
        
        return sb.toString();
    }

    /**
     * Called from the browser thread, so the dialog is created and read on the event dispatch
     * thread and its OK state is returned to the caller.
     */
    boolean showHtmlBrowserPage() {
        return EventQueueUtilities.getValueFromEdt(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PreferencesDialog dialog = new PreferencesDialog(fspmc, getMainWindow());
                dialog.openLocationsPage();
                return dialog.isOk();
            }
        });
    }

    /**
     * Actions added before the mode is initialised are only stored; initUi and switchMode install
     * the whole list later. Every action stays in the list, so mode switches install it again.
     */
    public @Override void addCustomAction(CustomAction action) {
        if ((guiMode != null) && guiMode.isInited()) {
            installCustomAction(action);
        }
        customActions.add(action);
    }

    private void installCustomActions() {
        // The sort runs on a copy, so the stored list keeps the order in which actions were added.
        List<CustomAction> actions = new ArrayList<CustomAction>(customActions);
        
        // order actions by their position in CUSTOM_ACTION_PREFERRED_ORDER
        Collections.sort(actions, new Comparator<CustomAction>() {
            @Override
            public int compare(CustomAction o1, CustomAction o2) {
                // Keys not in the list get index -1 and sort ahead of listed ones. Example: an
                // unlisted key sorts before "Edit.ImportAdDomains" (0), which sorts before
                // "Help.Downloads" (5).
                return CUSTOM_ACTION_PREFERRED_ORDER.indexOf(o1.getValue("ActionCommandKey"))
                        - CUSTOM_ACTION_PREFERRED_ORDER.indexOf(o2.getValue("ActionCommandKey"));
            }
        });
        
        for (CustomAction action : actions) {
            installCustomAction(action);
        }
    }

    /**
     * Without an Integer TARGETS value, the action goes to the menu only.
     */
    private void installCustomAction(CustomAction action) {
        // TARGETS is a bit mask: 1 = menu, 2 = toolbar, 4 = installation view
        int targets = 1; // default
        Object targetsObject = action.getValue("TARGETS");
        if (targetsObject instanceof Integer) {
            targets = (Integer)targetsObject;
        }
        
        if ((targets & 1) > 0) {
            JMenuItem menuItem = null;
            String actionCommand = (String)action.getValue(javax.swing.Action.ACTION_COMMAND_KEY);
            if (actionCommand != null) {
                menuItem = menuView.getMenuItem(actionCommand);
            }

            // An action whose command matches an existing menu item takes that item over;
            // otherwise a new custom item is added.
            if (menuItem != null) {
                menuItem.setAction(action);
            } else {
                menuView.addCustomMenuItem(action);
            }
        }
        if ((targets & 2) > 0) {
            AbstractButton toolBarButton = null;
            String actionCommand = (String)action.getValue(javax.swing.Action.ACTION_COMMAND_KEY);
            if (actionCommand != null) {
                toolBarButton = toolbarView.getButton(actionCommand);
            }
            
            // Matching works the same way for the toolbar: an existing button is reused, otherwise
            // a new button is appended to the toolbar.
            if (toolBarButton != null) {
                toolBarButton.setAction(action);
            } else {
                ((JToolBar)toolbarView.getUIComponent()).add(new ToolBarButton(action));
            }
        }
        if ((targets & 4) > 0) {
            // The installation target is used only if the current mode has an "installation" view
            // of the right type; otherwise it is skipped.
            FspmcView view = guiMode.getViewById( "installation" );
            if (view instanceof InstallationView) {
                ((InstallationView)view).addActionItem(action);
            }
        }
    }

    @Override
    public void updateActionStates() {
        menuView.update();
        policyDomainView.updateContextMenu();
        toolbarView.update();
        
        for (CustomAction customAction : customActions) {
            customAction.updateState();
        }
    }

    public @Override JMenuItem getMenuItem(String actionCommand) {
        return menuView.getMenuItem(actionCommand);
    }

    public @Override AbstractButton getToolbarButton(String actionCommand) {
        return toolbarView.getButton(actionCommand);
    }
    
    public @Override Object startInfiniteProgress(String msg) {
        // The progress and status methods do nothing, or return null, before createMainWindow
        // creates the monitor; finish, cancel and increment also ignore a null id, such as one
        // returned here.
        if (statusBarMonitor != null) {
            return statusBarMonitor.startInfiniteProgress(msg);
        } else {
            return null;
        }
    }
    
    public @Override Object startInfiniteProgress(String msg, int priority) {
        if (statusBarMonitor != null) {
            return statusBarMonitor.startInfiniteProgress(msg, priority);
        } else {
            return null;
        }
    }

    public @Override void finishProgress(Object progressID) {
        if ((progressID != null) && (statusBarMonitor != null)) {
            statusBarMonitor.finishProgress(progressID);
        }
    }

    public @Override void cancelProgress(Object progressID) {
        if ((progressID != null) && (statusBarMonitor != null)) {
            statusBarMonitor.cancelProgress(progressID);
        }
    }
    
    public @Override void incProgress(Object progressID) {
        if ((progressID != null) && (statusBarMonitor != null)) {
            statusBarMonitor.incProgress(progressID);
        }
    }

    public @Override void showStatus(String status) {
        if (statusBarMonitor != null) {
            statusBarMonitor.showStatus(status);
        }
    }

    public @Override void savePolicyBeingEdited() {
        // Safe to call before a mode exists, for example from distributePolicies during startup.
        if (guiMode != null) {
            guiMode.savePolicyBeingEdited();
        }
    }

    @Override
    public void addViewListener(ViewListener listener) {
        viewListeners.add(listener);
    }

    @Override
    public void removeViewListener(ViewListener listener) {
        viewListeners.remove(listener);
    }
    
    public @Override void fireViewChanging() {
        for (ViewListener listener : viewListeners) {
            listener.currentViewChanging();
        }
    }

    public @Override void fireViewChanged() {
        for (ViewListener listener : viewListeners) {
            listener.currentViewChanged();
        }
    }

    public @Override void fireViewItemChanged() {
        for (ViewListener listener : viewListeners) {
            listener.currentViewItemChanged();
        }
    }

    public @Override void setCurrentView(FspmcView view) {
        guiMode.setCurrentView(view);
    }
    
    public @Override FspmcView getViewById(String viewId) {
        return guiMode.getViewById(viewId);
    }
    
    public @Override String getCurrentGuiModeId() {
        // The stored property is the source of truth for the current mode; switchMode and
        // createMainWindow write it.
        return propertiesStore.getProperty("fsa.ui.mode");
    }
    
    public @Override boolean isAdvancedGuiMode() {
        return "<advanced>".equals(getCurrentGuiModeId());
    }
    
    public @Override String getCurrentViewId() {
        return guiMode.getCurrentViewId();
    }

    public @Override String getCurrentViewItem() {
        return guiMode.getCurrentViewItem();
    }
    
    public @Override void navigateTo(String guiModeId, Collection<? extends Domain> domains, String viewId,
            String viewItem, boolean addToHistory) {
        // The navigator's listeners stay off while this method changes mode, selection and view,
        // and are added back before the action states are refreshed.
        navigator.removeListeners();

        if (guiModeId != null) {
            switchMode(guiModeId);
        }
        if (domains != null) {
            policyDomainView.setSelectedDomains(domains);
        }
        
        guiMode.navigateTo(viewId, viewItem);
        
        if (addToHistory) {
            String historyGuiMode = (guiModeId != null) ? guiModeId : getCurrentGuiModeId();
            Collection<? extends Domain> historyDomains = (domains != null) ? domains : getSelectedDomains();
            String historyViewId = (viewId != null) ? viewId : getCurrentViewId();
            String historyViewItem = (viewItem != null) ? viewItem : getCurrentViewItem();
            navigator.addToHistory(new HistoryElement(historyGuiMode, historyDomains, historyViewId, historyViewItem));
        }
        navigator.addListeners();
        updateActionStates();
    }

    /**
     * Nothing happens if the id is already current. Otherwise the old mode is disposed, a new one
     * is built and initialised with initUi(false), and custom actions are installed again for its
     * views.
     */
    private void switchMode(String modeId) {
        if (!getCurrentGuiModeId().equals(modeId)) {
            propertiesStore.setProperty("fsa.ui.mode", modeId);
            if (guiMode != null) {
                guiMode.dispose();
            }
            guiMode = new GuiMode(fspmc, mainWindow, getGuiMode(modeId));
            JMenuItem modeMenuItemToSelect = getMenuItem("View.Mode." + modeId);
            
            guiMode.createViews();
            guiMode.createUi();
            guiMode.initUi(false);
            installCustomActions();
            // The new mode's message view follows the menu's check box, so the visibility carries
            // over across the switch.
            if (getMenuItem("View.Message").isSelected()) {
                setMessageViewVisible(true);
            }
            modeMenuItemToSelect.setSelected(true);
            updateMainWindowTitle();
        }
    }
        
    public @Override boolean isNextHistoryPointAvailable() {
        return navigator.isNextHistoryPointAvailable();
    }
    
    public @Override boolean isPreviousHistoryPointAvailable() {
        return navigator.isPreviousHistoryPointAvailable();
    }
    
    public @Override PolicyDomainTreeModel getDomainTreeModel() {
        return policyDomainView.getTreeModel();
    }
    
    public @Override int getCurrentMibVersion(MIB mib) {
        // The selected domain's MIB version comes from the status manager.
        Domain selectedDomain = getSelectedDomain();
        if (selectedDomain != null) {
            return fspmc.getStatusManager().getDomainMibVersion(mib, selectedDomain);
        } else {
            // no selected domain means the latest version
            return mib.getLatestVersion();
        }
    }
    
    private GuiModeDefinition getGuiMode(String modeId) {
        return getGuiModes().get(modeId);
    }
    
    public @Override Map<String, GuiModeDefinition> getGuiModes() {
        // Only the first call scans the modes directory; later calls return the cached
        // unmodifiable map, so zip files added later are not seen.
        if (modes == null) {
            Map<String, GuiModeDefinition> modes = new HashMap<String, GuiModeDefinition>();
            
            loadLocalGuiModes(modes);
            
            this.modes = Collections.unmodifiableMap(modes);
        }
        return modes;
    }

    private void loadLocalGuiModes(Map<String, GuiModeDefinition> modes) {
        File fsaHome = fspmc.getSessionManager().getFsaHome();
        File modesDir = new File(fsaHome, MODES_DIR);
        // listFiles returns null when the directory is missing or unreadable, which leaves the map
        // empty.
        File[] modeFiles = modesDir.listFiles();
        if (modeFiles != null) {
            for (File modeFile : modeFiles) {
                String fileName = modeFile.getName();
                if (modeFile.isFile() && fileName.endsWith(".zip")) {
                    GuiModeDefinition mode = loadLocalGuiMode(modeFile);
                    if (mode != null) {
                        addMode(mode, modes, true);
                    }
                }
            }
        }
    }

    private GuiModeDefinition loadLocalGuiMode(File modeFile) {
        // A zip that cannot be read is skipped by returning null, so one broken file does not stop
        // the other modes from loading.
        try {
            return GuiModeZipDefinition.load(
                    new FileInputStream(modeFile),
                    modeFile.toURI().toASCIIString(),
                    fspmc.getSessionManager().getSupportedLocale());
        } catch (IOException ignore) {
            return null;
        }
    }

    /**
     * Duplicate ids keep the entry with the higher file version. Example: version 2 loaded first
     * is replaced by version 3; an equal version keeps the one found first.
     */
    private void addMode(GuiModeDefinition mode, Map<String, GuiModeDefinition> modes, boolean overrideExisting) {
        String id = mode.getId();
        GuiModeDefinition existing = modes.get(id);
        if (existing == null ||
                (overrideExisting && existing.getFileVersion() < mode.getFileVersion()))
        {
            modes.put(id, mode);
        }
    }

    /**
     * Captures the arguments of a locateOid call made too early, so initUi can repeat the same
     * call later.
     */
    private final class OidLocator {
        private final Domain domain;
        private final String oid;
        private final int rowIndex;
        private final boolean forceGuiModeSwitch;
        
        OidLocator(Domain domain, String oid, int rowIndex, boolean forceGuiModeSwitch) {
            this.domain = domain;
            this.oid = oid;
            this.rowIndex = rowIndex;
            this.forceGuiModeSwitch = forceGuiModeSwitch;
        }
        
        void locate() {
            locateOid(domain, oid, rowIndex, forceGuiModeSwitch);
        }
    }
}
