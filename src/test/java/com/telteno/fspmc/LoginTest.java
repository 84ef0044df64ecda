package com.telteno.fspmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.FRadioButton;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.ui.RegisterDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.standin.StandInServer;

/**
 * Logging in to the stand-in management server, started here, through the console's login dialog
 * and session manager.
 */
public class LoginTest {

    private static final StandInServer SERVER = new StandInServer();
    private static ConsoleDriver console;

    @BeforeClass
    public static void start() throws Exception {
        File keystore = new File(Files.createTempDirectory("standin").toFile(), "keystore.p12");
        SERVER.start(0, keystore);
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.DEFAULT_KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        console = new ConsoleDriver("fsa.comm.fsms1=https\\://localhost\\:" + SERVER.getPort() + "\n");
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.stop();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLoadsMibsAndDomains() throws Exception {
        console.logIn("admin", "wrong");
        assertTrue(console.closeMessage().contains("password is wrong"));
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return console.loginDialog() != null;
            }
        });

        console.logIn("admin", "admin123");
        // The customer id is empty, so an administrator is asked to register: go on evaluating.
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    for (FRadioButton button : window.isShowing() && window instanceof RegisterDialog
                            ? ConsoleDriver.all(window, FRadioButton.class) : new ArrayList<FRadioButton>()) {
                        if ("evaluateRadioButton".equals(button.getName())) {
                            button.doClick();
                            ((RegisterDialog) window).getRootPane().getDefaultButton().doClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        assertFalse(console.sessionManager.isReadOnlyMode());
        List<MIB> mibs = console.context.getBean(MibManager.class).getMibs();
        assertEquals(7, mibs.size());
        Domain root = console.context.getBean(DomainManager.class).getRootDomain();
        assertTrue(root instanceof CompositeDomain);
        assertTrue(((CompositeDomain) root).getChildren().length > 0);
    }
}
