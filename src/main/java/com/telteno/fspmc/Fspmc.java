/*
 * Boots the console application: main redirects System.err, builds the Spring context from
 * FspmcConfig and calls start on the FspmcApplication bean, showing a dialog and exiting with
 * INTERNAL_ERROR on any failure. start stores the home directory, turns command-line arguments
 * into temporary properties, checks for a display, then initializes session properties, locale,
 * main frame and look and feel, and repeats login and session start until a session starts. The
 * class also supplies the default, persistent and temporary property maps that
 * AppSessionPropertiesHandler asks for, and carries out shutdown through exit.
 */
package com.telteno.fspmc;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.CommandLine;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.PropertiesUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionParams;
import com.telteno.fsa.SessionStartException;
import com.telteno.fspmc.config.FspmcConfig;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.StartupSplashWindow;
import com.telteno.fspmc.ui.common.fsii.FSII;
import com.telteno.fspmc.ui.common.reporting.ReportingTool;
import com.telteno.fspmc.ui.login.LoginDialog;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.swing.JOptionPane;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The main class, entry point to the FSPMC console application. It initializes application subsystems
 * and manages application life cycle.
 */
public final class Fspmc extends AbstractFspmcModule implements FspmcApplication, AppSessionPropertiesHandler {

    private File fspmcHome;

    public static void main(String[] args) {
        // The working directory at launch is taken as the home; the error log, the persistent
        // property file and the session properties all resolve against it.
        File fspmcHome = new File(System.getProperty("user.dir")).getAbsoluteFile();
        redirectSystemErr(fspmcHome);

        AnnotationConfigApplicationContext context = null;
        try {
            // Building the context creates FspmcConfig and every configuration it imports; if this
            // throws, context stays null and the close below is skipped.
            context = new AnnotationConfigApplicationContext(FspmcConfig.class);

            FspmcApplication fspmc = context.getBean(FspmcApplication.class);
            // start stays in its login loop until a session has started or an exception leaves it.
            fspmc.start(args, fspmcHome);

        } catch (Throwable ex) {
            // Throwable is caught so errors as well as exceptions end in the message dialog and
            // exit code 100.
            ErrorLog.log(ex);

            if (context != null) {
                context.close();
            }
            JOptionPane.showMessageDialog(null, new MultiLineLabel(ResourceUtils.getResourceString("cannotStart")),
                ResourceUtils.getResourceString("messageBoxTitle"),
                JOptionPane.ERROR_MESSAGE);
            // The static exit only closes System.err and ends the process; it does not end the
            // session or save properties.
            exit(FspmcExitCode.INTERNAL_ERROR);
        }
    }

    private static void redirectSystemErr(File fspmcHome) {
        // The version is read for this class and passed with the log file as application info.
        String appInfo = "FSPMC/" + FscVersion.versionOf(Fspmc.class);
        // System.err must be redirected as soon as FspmcHome directory known
        // to log unexpected exceptions in this subsystem.
        ErrorLog.setSystemErr(new File(new File(fspmcHome, "lib"), "Administrator.error.log"), appInfo);
    }


    /**
     * Replaced in start by the parsed arguments; getAppTemporaryProperties returns this same map.
     */
    private Map<String, String> temporaryProperties = new HashMap<String, String>();

    /**
     * Filled by getAppPersistentProperties and written back by savePersistentProperties; stays
     * empty while the file is missing.
     */
    private Map<String, String> persistentProperties = new HashMap<String, String>();

    /**
     * Created on the first login and reused for every retry; disposed and cleared only after the
     * session UI is built.
     */
    private LoginDialog loginDialog = null;


    private ConfigurableApplicationContext applicationContext;

    private SessionManagerPrv sessionManager;

    private FspmcGUIManager guiManager;


    @Inject
    public void setApplicationContext(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Inject
    public void setSessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Inject
    public void setGuiManager(FspmcGUIManager guiManager) {
        this.guiManager = guiManager;
    }

    public void start(String[] args, File fspmcHome) {
        this.fspmcHome = fspmcHome;
        temporaryProperties = parseCommandLine(args);

        // Exits the application when GUI environment is not available
        checkGraphicsEnvironment();

        // Session properties must be loaded before initLocale and login, which both read them
        // through the session manager.
        sessionManager.initSessionProperties(fspmcHome);

        // Runs before the main frame and login dialog are created, so they are built under the
        // chosen default locale.
        initLocale();

        guiManager.initMainFrame();

        guiManager.initLookAndFeel();

        // No retry limit: each SessionStartException shows its message and reopens the same login
        // dialog, while any other exception leaves the loop and reaches the handler in main.
        do {
            try {
                startSession(login());
                break;
            } catch (SessionStartException ex) {

                showErrorMessage(ex);
            }
        } while (true);
    }

    private void showErrorMessage(SessionStartException ex) {
        // Avoids a second dialog when the code that threw has already shown the message.
        if (! ex.isMessageAlreadyDisplayed()) {
            guiManager.showErrorMessage(ex.getLocalizedMessage());
        }
    }

    private void startSession(final SessionParams sessionParams) throws SessionStartException {
        // The splash is disposed in finally, so it closes whether the session starts or
        // startSession throws.
        StartupSplashWindow splashWindow = new StartupSplashWindow(fspmc);
        try {
            sessionManager.startSession(sessionParams);
            splashWindow.showStatusInfo(ResourceUtils.getResourceString("startStatus.creatingUI"));
            EventQueueUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (!sessionManager.isReadOnlyMode()) {
                        FSII fsii = new FSII(fspmc);
                        fsii.addPushInstallActions();
                    }
                    guiManager.createUi();
                    guiManager.initUi();
                    fspmc.getBeanFactory().getBean(ReportingTool.class).addReportingAction();

                    // The login dialog stays alive through session start so a failed attempt can
                    // reuse it; it is disposed only once the UI has been built.
                    if (loginDialog != null) {
                        loginDialog.realDispose();
                        loginDialog = null;
                    }

                    // UI is shown only at the end of the login procedure
                    guiManager.showUi();
                }
            });
        } finally {
            splashWindow.dispose();
        }
    }

    /**
     * In case FSPMC is started w/o requisite X libraries installed or w/o X
     * server running, a friendlier error message is displayed.
     * Exits the application in case no GUI environment is available.
     */

    private void checkGraphicsEnvironment() {
        // Headless means no display; exits with code 101 and passes false so persistent properties
        // are not written.
        if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
            System.out.println("Cannot start FSPMC. Probably X Window system is not started or inaccessible. Please make sure that FSPMC is started under X Window system.");
            exit(FspmcExitCode.NO_GRAPHIC_ENVIRONMENT, false);
        }
    }

    private void initLocale() {
        String lang = sessionManager.getProperty("fsa.session.locale.language");
        // Only English changes the default locale; any other or missing language leaves the JVM
        // default as it is.
        if (lang != null && lang.equals(Locale.ENGLISH.getLanguage())) {
            Locale.setDefault(Locale.ENGLISH);
        }
    }

    private Map<String, String> parseCommandLine(String[] args) {
        Map<String, String> tempProperties = new HashMap<String, String>();
        // Null or empty args yield an empty map, so the temporary properties are never null.
        if (args != null && args.length > 0) {
            CommandLine commandLine = new CommandLine(args);

            final Map<String, String> arguments = commandLine.getArguments();
            tempProperties.putAll(arguments);
        }
        return tempProperties;
    }

    private SessionParams login() {
        // A non-null fsa.comm.fsms1 property counts as an existing connection.
        return showLoginDialog(sessionManager.getProperty("fsa.comm.fsms1") != null);
    }

    private SessionParams showLoginDialog(boolean connectionExists) {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(fspmc);
        }
        // Without a connection the dialog's display mode is set to false; with one the mode is
        // left unchanged, including any value set on an earlier attempt.
        if (!connectionExists) {
            loginDialog.setDisplayMode(false);
        }
        // The dialog is registered as the main window before it is asked for session parameters.
        guiManager.setMainWindow(loginDialog);
        return loginDialog.askSessionParams();
    }

    public Map<String, String> getAppDefaultProperties() {
        return ResourceUtils.getPropertiesResourceAsMap("DefaultPropertyValues.properties");
    }

    public Map<String, String> getAppPersistentProperties() {
        try {
            // Re-reads the file on every call and replaces the field; a missing file or another
            // I/O error keeps the previous map, which is empty until a read succeeds, and only the
            // I/O error shows a message.
            persistentProperties = PropertiesUtils.readProperties(new File(new File(fspmcHome, "lib"), "Administrator.properties"));
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("cannotLoadProperties", new Object[]{File.separator}));
        }
        return persistentProperties;
    }

    public Map<String, String> getAppTemporaryProperties() {
        return temporaryProperties;
    }

    public void savePersistentProperties() {
        try {
            // Writes the whole map, sorted, over lib/Administrator.properties; a failure is shown
            // to the user and not rethrown.
            PropertiesUtils.writePropertiesSorted(persistentProperties, new File(new File(fspmcHome, "lib"), "Administrator.properties"));
        } catch (IOException e) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("cannotSaveProperties", new Object[]{File.separator}));
        }
    }

    public void exit(FspmcExitCode code, boolean saveSessionProperties) {
        // Order matters: the session ends and the Spring context closes before properties are
        // saved and the process ends.
        sessionManager.endSession();

        applicationContext.close();

        if (saveSessionProperties) {
            savePersistentProperties();
        }
        exit(code);
    }

    private static void exit(FspmcExitCode code) {
        writeTearLineToErrorLog();
        // The process ends here, so nothing after a call to exit runs.
        System.exit(code.getCodeValue());
    }

    private static void writeTearLineToErrorLog() {
        // System.err was redirected to the error log in main, so closing it ends output to that
        // log before the process exits.
        System.err.close();
    }
}
