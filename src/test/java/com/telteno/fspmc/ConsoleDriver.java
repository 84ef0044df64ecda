package com.telteno.fspmc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpInvocationObserver;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.RegisterDialog;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.standin.StandInServer;
import com.telteno.fspmc.config.FspmcConfig;
import com.telteno.fspmc.httpclients.apache.DefaultCookieStoreAdapter;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspmc.ui.login.LoginDialog;
import com.telteno.fspms.api.ApiUtils;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.DomainTreeReader;
import com.telteno.fspms.api.httpclients.apache.ApacheHttpClientFactory;
import com.telteno.fspms.api.policy.Policies;

/**
 * Runs the console as Fspmc.main does, in a home folder of its own, and works its windows as a
 * user would. Needs a display.
 */
public final class ConsoleDriver {

    private static final long TIMEOUT_MILLIS = 60000;

    public final File home;
    public final AnnotationConfigApplicationContext context;
    public final SessionManagerPrv sessionManager;

    /**
     * Starts the console on a thread of its own; it shows the login dialog.
     *
     * @param savedProperties the contents of lib/Administrator.properties
     * @param args the command line
     */
    public ConsoleDriver(String savedProperties, final String... args) throws IOException {
        home = Files.createTempDirectory("console").toFile();
        new File(home, "lib").mkdir();
        Files.write(new File(home, "lib/Administrator.properties").toPath(), savedProperties.getBytes("ISO-8859-1"));
        File modes = new File(home, "modes");
        modes.mkdir();
        for (File mode : new File(System.getProperty("buildDirectory", "target"), "home/modes").listFiles()) {
            Files.copy(mode.toPath(), new File(modes, mode.getName()).toPath());
        }
        context = new AnnotationConfigApplicationContext(FspmcConfig.class);
        sessionManager = context.getBean(SessionManagerPrv.class);
        final FspmcApplication fspmc = context.getBean(FspmcApplication.class);
        Thread main = new Thread(new Runnable() {
            public void run() {
                fspmc.start(args, home);
            }
        }, "console");
        main.setDaemon(true);
        main.start();
        waitForLoginDialog();
    }

    /**
     * Starts the stand-in management server and a console that logs in to it; an administrator
     * goes on evaluating when asked to register. Returns once the main window shows.
     */
    public static ConsoleDriver loggedIn(StandInServer server, String userName, String password) throws Exception {
        ConsoleDriver console = startedAgainst(server);
        console.logInToMainWindow(userName, password);
        return console;
    }

    /** Starts the stand-in management server and a console that shows its login dialog. */
    public static ConsoleDriver startedAgainst(StandInServer server) throws Exception {
        File keystore = new File(Files.createTempDirectory("standin").toFile(), "keystore.p12");
        server.start(0, keystore);
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.DEFAULT_KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return new ConsoleDriver("fsa.comm.fsms1=https\\://localhost\\:" + server.getPort() + "\n");
    }

    /**
     * What a test class extends to work against a stand-in management server of its own, with a
     * console logged in to it as the administrator for all its tests.
     */
    public abstract static class LoggedInTest {

        protected static StandInServer server;
        protected static ConsoleDriver console;

        @BeforeClass
        public static void startConsole() throws Exception {
            server = new StandInServer();
            console = loggedIn(server, "admin", "admin123");
        }

        @AfterClass
        public static void stopServer() throws Exception {
            server.stop();
        }
    }

    /** The console's GUI manager. */
    public FspmcGUIManager guiManager() {
        return context.getBean(FspmcGUIManager.class);
    }

    /** Logs in, goes on evaluating if asked to register, and waits for the main window. */
    public void logInToMainWindow(String userName, String password) throws Exception {
        logIn(userName, password);
        final GUIManagerPrv guiManager = guiManager();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof RegisterDialog && window.isShowing()) {
                        for (AbstractButton button : all(window, AbstractButton.class)) {
                            if ("evaluateRadioButton".equals(button.getName())) {
                                button.doClick();
                            }
                        }
                        clickLater(((RegisterDialog) window).getRootPane().getDefaultButton());
                    }
                }
                return guiManager.getMainWindow() != null && guiManager.getMainWindow().isShowing()
                        && !(guiManager.getMainWindow() instanceof LoginDialog);
            }
        });
    }

    /** Chooses a menu item by its action command, as a user does, without waiting for it to finish. */
    public void chooseMenuItem(final String actionCommand) throws Exception {
        AbstractButton item = onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return guiManager().getMenuItem(actionCommand);
            }
        });
        if (item == null) {
            throw new AssertionError("no menu item " + actionCommand);
        }
        clickLater(item);
    }

    /** Clicks a button on the event thread later: what it opens may be modal. */
    public static void clickLater(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Waits for a window of the type to show and gives it. */
    public static <T extends Window> T waitForWindow(final Class<T> type) {
        final AtomicReference<T> found = new AtomicReference<T>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (type.isInstance(window) && window.isShowing()) {
                        found.set(type.cast(window));
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get();
    }

    /** The button with the text (mnemonic markers aside) in the container. */
    public static AbstractButton button(Container container, String text) {
        List<AbstractButton> found = buttons(container, text);
        if (found.isEmpty()) {
            throw new AssertionError("no button " + text);
        }
        return found.get(0);
    }

    /** Types the user name and password into the login dialog and presses Log In. */
    public void logIn(final String userName, final String password) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                LoginDialog dialog = loginDialog();
                find(dialog, FTextField.class).setText(userName);
                find(dialog, FPasswordField.class).setText(password);
                for (AbstractButton button : all(dialog, AbstractButton.class)) {
                    if (button.getActionListeners().length > 0 && "Log In".equals(button.getText())) {
                        button.doClick();
                        return null;
                    }
                }
                throw new AssertionError("no Log In button");
            }
        });
    }

    /** Waits for a message box, closes it and gives its text. */
    public String closeMessage() throws Exception {
        final JOptionPane pane = waitForComponent(JOptionPane.class);
        return onEventThread(new Callable<String>() {
            public String call() {
                String text = messageText(pane);
                pane.setValue(JOptionPane.OK_OPTION);
                return text;
            }
        });
    }

    /** Waits for a message box, presses its button with the text and gives the message. */
    public static String answer(final String buttonText) throws Exception {
        final JOptionPane pane = waitForComponent(JOptionPane.class);
        return onEventThread(new Callable<String>() {
            public String call() {
                String text = messageText(pane);
                button(pane, buttonText).doClick();
                return text;
            }
        });
    }

    /** The texts of the message box's text components, then of its labels (those without text left out). */
    private static String messageText(JOptionPane pane) {
        StringBuilder text = new StringBuilder();
        for (JTextComponent part : all(pane, JTextComponent.class)) {
            text.append(part.getText());
        }
        for (javax.swing.JLabel part : all(pane, javax.swing.JLabel.class)) {
            if (part.getText() != null) {
                text.append(part.getText());
            }
        }
        return text.toString();
    }

    /** Waits for the login dialog to show. */
    public void waitForLoginDialog() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginDialog() != null;
            }
        });
    }

    /** The login dialog while it shows, or null. */
    public LoginDialog loginDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof LoginDialog && window.isShowing()) {
                return (LoginDialog) window;
            }
        }
        return null;
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!onEventThread(condition)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the call on the event thread (at once when called there) and gives its result; what it
     * throws is thrown here.
     */
    public static <T> T onEventThread(final Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception | Error e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }

    public static <T> T find(Container container, Class<T> type) {
        java.util.List<T> found = all(container, type);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found.get(0);
    }

    public static <T> java.util.List<T> all(Container container, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /** The buttons with the text in the container. */
    public static List<AbstractButton> buttons(Container container, String text) {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                found.add(button);
            }
        }
        return found;
    }

    /** Waits for a showing component of the type and gives it. */
    public static <T extends Component> T waitForComponent(Class<T> type) {
        return waitForComponent(type, null);
    }

    /** Waits for a showing component of the type (and the name, unless null) and gives it. */
    public static <T extends Component> T waitForComponent(final Class<T> type, final String name) {
        final AtomicReference<T> found = new AtomicReference<T>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing()) {
                        for (T each : all(window, type)) {
                            if (each.isShowing() && (name == null || name.equals(each.getName()))) {
                                found.set(each);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        return found.get();
    }

    /** Waits until the window no longer shows. */
    public static void waitUntilClosed(final Window window) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !window.isShowing();
            }
        });
    }

    /** Chooses the file in the file chooser that shows. */
    public static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = waitForComponent(JFileChooser.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                if (chooser.isMultiSelectionEnabled()) {
                    chooser.setSelectedFiles(new File[] {file});
                } else {
                    chooser.setSelectedFile(file);
                }
                chooser.approveSelection();
                return null;
            }
        });
    }

    /**
     * Goes to the folder in the file chooser that shows, types the file names (each in quotes when
     * there are several) and presses its approve button.
     */
    public static void approveInFileChooser(final File folder, final String... names) throws Exception {
        final JFileChooser chooser = waitForComponent(JFileChooser.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                chooser.setCurrentDirectory(folder);
                StringBuilder typed = new StringBuilder();
                for (String name : names) {
                    if (names.length == 1) {
                        typed.append(name);
                    } else {
                        typed.append(typed.length() > 0 ? " \"" : "\"").append(name).append('"');
                    }
                }
                find(chooser, JTextField.class).setText(typed.toString());
                clickLater(button(chooser, chooser.getApproveButtonText()));
                return null;
            }
        });
    }

    /**
     * Makes the console's browser a script that adds each address it is asked to open as a line
     * to the file it gives.
     */
    public File recordBrowsing() throws IOException {
        File folder = Files.createTempDirectory("browser").toFile();
        File opened = new File(folder, "opened.txt");
        File browser = new File(folder, "browser.sh");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> '" + opened.getPath() + "'\n")
                .getBytes(StandardCharsets.UTF_8));
        browser.setExecutable(true);
        sessionManager.setProperty("fsa.ui.browserPath", browser.getPath());
        return opened;
    }

    /** A proxy of the server interface as another console has it (without this console's Bayeux id). */
    public static <T> T otherConsole(StandInServer server, Class<T> type) {
        String url = "https://localhost:" + server.getPort();
        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        ApacheHttpClientFactory.setCredentials(credentials, url, "admin", "admin123");
        HttpClient client = ApacheHttpClientFactory.createHttpClient(credentials, new DefaultCookieStoreAdapter("localhost"));
        HttpInvocationObserver direct = new HttpInvocationObserver() {
            public <R> R executeRequest(HttpClient httpClient, HttpUriRequest request, ResponseHandler<R> handler)
                    throws IOException {
                return httpClient.execute(request, handler);
            }
        };
        return ApiUtils.createFspmsRemotingProxy(url, type,
                new HttpComponentsHttpInvokerRequestExecutor(client, credentials, null, direct));
    }

    // ---- domains

    /** The domain or host of the console's tree at the path of names below the root ("" = root). */
    public Domain domain(final String path) {
        Domain domain;
        try {
            domain = onEventThread(new Callable<Domain>() {
                public Domain call() {
                    return findDomain(context.getBean(DomainManager.class).getRootDomain(), path);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (domain == null) {
            throw new AssertionError("no domain " + path);
        }
        return domain;
    }

    /** The domain or host of the server's tree at the path of names below the root ("" = root), or null. */
    public Domain serverDomain(String path) {
        return findDomain(new DomainTreeReader(context.getBean(DomainTree.class)).getTree(), path);
    }

    /**
     * Selects the domain or host in the domain tree as a click on it does, and waits until the
     * tree has the focus and the console the selection.
     */
    public void select(final Domain domain) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                guiManager().setSelectedDomains(Collections.singleton(domain));
                // Without a window manager no window gets the focus back when a dialog closes.
                guiManager().getMainWindow().toFront();
                domainTree().requestFocus();
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return domainTree().isFocusOwner()
                        && guiManager().getSelectedDomains().equals(Collections.singletonList(domain));
            }
        });
    }

    /** The domain tree of the main window; called on the event thread. */
    public JTree domainTree() {
        for (JTree tree : all(guiManager().getMainWindow(), JTree.class)) {
            if (tree.getModel() instanceof PolicyDomainTreeModel) {
                return tree;
            }
        }
        throw new AssertionError("no domain tree");
    }

    /** The domain or host at the path of names below the domain ("" = the domain itself), or null. */
    public static Domain findDomain(Domain domain, String path) {
        if (path.length() == 0) {
            return domain;
        }
        for (String name : path.split("/")) {
            Domain found = null;
            for (int i = 0; i < domain.getChildCount(); i++) {
                if (name.equals(domain.getChildAt(i).toString())) {
                    found = domain.getChildAt(i);
                }
            }
            if (found == null) {
                return null;
            }
            domain = found;
        }
        return domain;
    }

    /** The domain or host of the console's tree with the name, wherever it stands. */
    public Domain domainNamed(String name) {
        Domain found = findNamed(context.getBean(DomainManager.class).getRootDomain(), name);
        if (found == null) {
            throw new AssertionError("no domain " + name);
        }
        return found;
    }

    private static Domain findNamed(Domain domain, String name) {
        if (name.equals(domain.toString())) {
            return domain;
        }
        for (Domain child : domain.getChildren()) {
            Domain found = findNamed(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- the editors of the policy tree and their tables

    /**
     * Shows the node in the advanced mode's policy tree of the domain, as a click on it does, and
     * gives its editor.
     */
    public JComponent openEditor(final Domain domain, final String oid, String editorClassName) throws Exception {
        final GUIManagerPrv guiManager = guiManager();
        if (!onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager.isAdvancedGuiMode();
            }
        })) {
            chooseMenuItem("View.Mode.<advanced>");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return guiManager.isAdvancedGuiMode();
                }
            });
        }
        onEventThread(new Callable<Void>() {
            public Void call() {
                guiManager.locateOid(domain, oid, -1, false);
                return null;
            }
        });
        final Editor editor = (Editor) context.getBean(ExtensionManager.class).loadSessionBean(editorClassName);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.getComponent().isShowing();
            }
        });
        return editor.getComponent();
    }

    /** The rows of the table in force at the domain, read from the management server. */
    public List<List<String>> tableRows(Domain domain, String tableOid) {
        MIB mib = context.getBean(MibManager.class).getMib(tableOid);
        MIBTable table = (MIBTable) mib.getNode(tableOid, mib.getLatestVersion());
        Policies policies = context.getBean(Policies.class);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (PolicyTableRow row : new EffectivePolicies(policies.getDomainPolicies(domain.getId())).getTable(table, -1).getRows()) {
            rows.add(row.getValues());
        }
        return rows;
    }

    /** Waits for the server to hold a row of the domain's table with the value in a column and gives it. */
    public List<String> waitForRow(Domain domain, String tableOid, String value) throws Exception {
        return waitForRow(domain, tableOid, null, value);
    }

    /**
     * Waits for the server to hold a row of the domain's table with the first value (if given) in
     * its first column and a second column that contains the text (else any column that is the
     * text), and gives it.
     */
    public List<String> waitForRow(Domain domain, String tableOid, String first, String text) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            for (List<String> row : tableRows(domain, tableOid)) {
                if (first == null ? row.contains(text) : first.equals(row.get(0)) && String.valueOf(row.get(1)).contains(text)) {
                    return row;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no row with " + text + " in " + tableRows(domain, tableOid));
            }
            Thread.sleep(100);
        }
    }

    // ---- windows, fields and tables

    /** Clicks the button with the text in the container and waits until the event thread has taken the click. */
    public static void click(final Container container, final String text) throws Exception {
        clickLater(onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return button(container, text);
            }
        }));
        onEventThread(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }

    /** Goes on with Next as long as the wizard offers it. */
    public static void toLastPage(final Window wizard) throws Exception {
        for (int page = 0; page < 12 && onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return button(wizard, "Next >").isEnabled();
            }
        }); page++) {
            click(wizard, "Next >");
        }
    }

    /** Types into the text field of the name (null: the one without a name that is enabled). */
    public static void setText(final Container container, final String name, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (JTextField field : all(container, JTextField.class)) {
                    if (name == null ? field.getName() == null && field.isEnabled() && field.isShowing()
                            : name.equals(field.getName())) {
                        field.setText(text);
                        return null;
                    }
                }
                throw new AssertionError("no field " + name);
            }
        });
    }

    /** The text of the text field of the name. */
    public static String fieldText(final Container container, final String name) throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                for (JTextField field : all(container, JTextField.class)) {
                    if (name.equals(field.getName())) {
                        return field.getText();
                    }
                }
                throw new AssertionError("no field " + name);
            }
        });
    }

    /** Selects the row of the table, as a click on it does. */
    public static void selectRow(final JTable table, final int row) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                table.setRowSelectionInterval(row, row);
                return null;
            }
        });
    }

    /** The value of the table's cell in the row and the column of the name, as text. */
    public static String cell(final JTable table, final int row, final String column) throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                return String.valueOf(table.getValueAt(row, columnIndex(table, column)));
            }
        });
    }

    /** Waits for a row of the table with the value in the column and gives its index. */
    public static int rowOf(final JTable table, final String column, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowIndex(table, column, value) >= 0;
            }
        });
        return onEventThread(new Callable<Integer>() {
            public Integer call() {
                return rowIndex(table, column, value);
            }
        });
    }

    /** The index of the table's column of the name. */
    public static int columnIndex(JTable table, String name) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (name.equals(table.getColumnName(column))) {
                return column;
            }
        }
        throw new AssertionError("no column " + name);
    }

    /** The index of the table's first row with the value in the column, or -1. */
    public static int rowIndex(JTable table, String column, String value) {
        int columnIndex = columnIndex(table, column);
        for (int row = 0; row < table.getRowCount(); row++) {
            if (value.equals(String.valueOf(table.getValueAt(row, columnIndex)))) {
                return row;
            }
        }
        return -1;
    }
}
