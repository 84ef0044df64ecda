/*
 * Drives the console's login dialog against one StandInServer shared by the whole class and
 * stopped after the last test. Tests run in name order, so the two that work inside the open login
 * dialog run before the one that logs in and leaves the main window up. Each read or change of a
 * Swing component runs on the event thread through ConsoleDriver. Clicks that open windows are
 * posted, and the test thread then waits for what they show.
 */
package com.telteno.fspmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.ui.login.LoginDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.address.PmsAddressField;
import com.telteno.fspms.standin.StandInServer;

/**
 * Logging in to the stand-in management server, started here, through the console's login dialog
 * and session manager.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    private static final StandInServer SERVER = new StandInServer();
    private static ConsoleDriver console;

    @BeforeClass
    public static void start() throws Exception {
        // Kept static, so every test works on this one console and begins where the previous test
        // left it.
        console = ConsoleDriver.startedAgainst(SERVER);
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.stop();
    }

    @Test
    public void aConnectionAddedWithoutItsProtocolIsSavedWithIt() throws Exception {
        // Posted rather than run directly, so the test thread is free to wait for the address
        // field of the dialog that Add... opens.
        ConsoleDriver.clickLater(ConsoleDriver.button(console.loginDialog(), "Add..."));
        final PmsAddressField address = ConsoleDriver.waitForComponent(PmsAddressField.class);
        final AbstractPropertiesDialog dialog =
                (AbstractPropertiesDialog) SwingUtilities.getWindowAncestor(address);
        ConsoleDriver.onEventThread(new java.util.concurrent.Callable<Void>() {
            public Void call() {
                // Typed without a protocol, for example localhost:8443 when the server listens on
                // 8443.
                address.setText("localhost:" + SERVER.getPort());
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        ConsoleDriver.waitUntilClosed(dialog);
        assertEquals("https://localhost:" + SERVER.getPort(), console.sessionManager.getProperty("fsa.comm.fsms1"));
    }

    @Test
    public void aLocationChosenInTheListStaysChosenInTheShortForm() throws Exception {
        final LoginDialog dialog = console.loginDialog();
        final JList list = ConsoleDriver.find(dialog, JList.class);
        final JComboBox comboBox = ConsoleDriver.find(dialog, JComboBox.class);
        final int chosen = ConsoleDriver.onEventThread(new java.util.concurrent.Callable<Integer>() {
            public Integer call() {
                // Needs at least two locations, or no index could differ from the current one.
                assertTrue(list.isShowing() && list.getModel().getSize() > 1);
                // Picks whichever of the first two entries the combo box is not showing (1 if it
                // shows 0, else 0), so the later check proves that the choice carried over.
                int index = comboBox.getSelectedIndex() == 0 ? 1 : 0;
                list.setSelectedIndex(index);
                return index;
            }
        });
        // Options switches from the list to the short form with the combo box, and the second
        // click below switches back so the dialog is left in list form.
        ConsoleDriver.click(dialog, "Options");
        assertEquals(chosen, (int) ConsoleDriver.onEventThread(new java.util.concurrent.Callable<Integer>() {
            public Integer call() {
                assertTrue(comboBox.isShowing());
                return comboBox.getSelectedIndex();
            }
        }));
        ConsoleDriver.click(dialog, "Options");
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLoadsMibsAndDomains() throws Exception {
        console.logIn("admin", "wrong");
        // closeMessage dismisses the error and returns its text, and the login dialog then comes
        // back for another try.
        assertTrue(console.closeMessage().contains("password is wrong"));
        console.waitForLoginDialog();

        console.logInToMainWindow("admin", "admin123");
        assertFalse(console.sessionManager.isReadOnlyMode());
        // With the right password the session is not read-only, and the console has loaded seven
        // MIBs and a root domain with children.
        assertEquals(7, console.context.getBean(MibManager.class).getMibs().size());
        Domain root = console.context.getBean(DomainManager.class).getRootDomain();
        assertTrue(((CompositeDomain) root).getChildren().length > 0);
    }
}
