package com.telteno.fspmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibManager;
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
        console = ConsoleDriver.startedAgainst(SERVER);
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.stop();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLoadsMibsAndDomains() throws Exception {
        console.logIn("admin", "wrong");
        assertTrue(console.closeMessage().contains("password is wrong"));
        console.waitForLoginDialog();

        console.logInToMainWindow("admin", "admin123");
        assertFalse(console.sessionManager.isReadOnlyMode());
        assertEquals(7, console.context.getBean(MibManager.class).getMibs().size());
        Domain root = console.context.getBean(DomainManager.class).getRootDomain();
        assertTrue(((CompositeDomain) root).getChildren().length > 0);
    }
}
