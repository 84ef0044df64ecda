package com.telteno.fspmc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ui.RegisterDialog;
import com.telteno.fspms.standin.StandInServer;
import com.telteno.fspmc.config.FspmcConfig;
import com.telteno.fspmc.ui.login.LoginDialog;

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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginDialog() != null;
            }
        });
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

    /** Logs in, goes on evaluating if asked to register, and waits for the main window. */
    public void logInToMainWindow(String userName, String password) throws Exception {
        logIn(userName, password);
        final GUIManagerPrv guiManager = context.getBean(GUIManagerPrv.class);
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
                return context.getBean(GUIManagerPrv.class).getMenuItem(actionCommand);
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
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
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
        final AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && !all(window, JOptionPane.class).isEmpty()) {
                        pane.set(all(window, JOptionPane.class).get(0));
                        return true;
                    }
                }
                return false;
            }
        });
        return onEventThread(new Callable<String>() {
            public String call() {
                StringBuilder text = new StringBuilder();
                for (JTextComponent part : all(pane.get(), JTextComponent.class)) {
                    text.append(part.getText());
                }
                for (javax.swing.JLabel part : all(pane.get(), javax.swing.JLabel.class)) {
                    text.append(part.getText());
                }
                pane.get().setValue(JOptionPane.OK_OPTION);
                return text.toString();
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

    public static <T> T onEventThread(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null) {
            throw failure.get();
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
}
