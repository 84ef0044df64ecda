/*
 * Each test opens an administration window from the Tools menu of the console inherited from
 * ConsoleDriver.LoggedInTest. It fills the window's fields on the event thread, posts OK or Cancel
 * and waits for the window to close. The result is then checked away from the GUI, in one of three
 * ways: through beans taken from the console's application context, through key files written to a
 * temporary folder, or through a direct HTTPS request with Basic authentication to the inherited
 * server. The password test puts admin123 back in a finally block, both on the server and in the
 * console's credentials, whatever its assertions did.
 */
package com.telteno.fspmc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.springframework.security.core.userdetails.User;

import DataFellows.TelteNo.Administrator.EncryptedPrivateKey;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.server.HostsPage;
import com.telteno.fspmc.ui.server.KeysPage;
import com.telteno.fspmc.ui.server.ServerManagementDialog;
import com.telteno.fspmc.ui.users.AddUserDialog;
import com.telteno.fspmc.ui.users.ChangePasswordDialog;
import com.telteno.fspmc.ui.users.UsersDialog;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.httpclients.credential.FspmsUserRealm;
import com.telteno.fspms.api.keys.ManagementKeys;
import com.telteno.fspms.api.users.Users;

/**
 * The administrator's jobs against the stand-in management server: server settings, exporting and
 * replacing the management keys, managing users and changing the own password.
 */
public class AdministrationJobsTest extends ConsoleDriver.LoggedInTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000, the unit in which the domain tree reports host
     * timeouts.
     */
    private static final long DAY = 86400000L;

    @Test
    public void serverSettingsOfDisconnectedHostsAreSavedOnTheServer() throws Exception {
        console.chooseMenuItem("Tools.ServerManager");
        final ServerManagementDialog dialog = ConsoleDriver.waitForWindow(ServerManagementDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // The page's first text field is the disconnected-host timeout and its second the
                // removal delay, both typed in days, and its check box turns on automatic removal.
                HostsPage page = ConsoleDriver.find(dialog, HostsPage.class);
                java.util.List<FTextField> fields = ConsoleDriver.all(page, FTextField.class);
                fields.get(0).setText("3.5");
                ConsoleDriver.find(page, FCheckBox.class).setSelected(true);
                fields.get(1).setText("10");
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        ConsoleDriver.waitUntilClosed(dialog);

        DomainTree domainTree = console.context.getBean(DomainTree.class);
        // 3.5 days is 3 × 86400000 + 43200000 = 302400000 ms, and 10 days is 864000000 ms.
        assertEquals(3 * DAY + DAY / 2, domainTree.getDisconnectedHostTimeout());
        assertEquals(10 * DAY, domainTree.getDisconnectedHostRemovalDelay());
        assertTrue(domainTree.isAutoremovalEnabled());
    }

    @Test
    public void exportedKeysAreTheServersKeyPair() throws Exception {
        File folder = Files.createTempDirectory("keys").toFile();
        // Public key first, then private key, the order in which the file chooser below is
        // answered.
        File[] files = {new File(folder, "admin.pub"), new File(folder, "admin.prv")};
        ServerManagementDialog dialog = openKeysPage();
        ConsoleDriver.clickLater(ConsoleDriver.button(ConsoleDriver.find(dialog, KeysPage.class), "Export Keys..."));
        ConsoleDriver.approveInFileChooser(folder, "admin.pub", "admin.prv");
        // A new passphrase for the exported private key, so it is typed twice.
        enterPassphrase("keys secret", true);
        assertTrue(console.closeMessage().contains("exported"));
        // The export is already done, and Cancel only closes the settings.
        ConsoleDriver.clickLater(dialog.getCancelButton());
        ConsoleDriver.waitUntilClosed(dialog);

        ManagementKeys keys = console.context.getBean(ManagementKeys.class);
        assertArrayEquals(keys.getPublicKey(), Files.readAllBytes(files[0].toPath()));
        // The private key file must decrypt, with the passphrase given on export, to the server's
        // own private key.
        assertEquals(keys.getPrivateKey(),
                EncryptedPrivateKey.loadEncryptedPrivateKey(files[1]).getPrivateKey("keys secret".toCharArray()));
    }

    @Test
    public void replacedKeysAreTheServersNewKeyPair() throws Exception {
        // A fresh DSA key pair differs from the server's current one, so the checks at the end
        // show that the replacement took effect.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        File folder = Files.createTempDirectory("keys").toFile();
        // Private key first this time, matching the order in which the replace job asks for the
        // files.
        File[] files = {new File(folder, "new.prv"), new File(folder, "new.pub")};
        EncryptedPrivateKey.storeEncryptedPrivateKey(pair.getPrivate(), "new secret".toCharArray(), files[0]);
        // The public key is written in its encoded form, the same bytes later compared with the
        // server's key.
        Files.write(files[1].toPath(), pair.getPublic().getEncoded());

        ServerManagementDialog dialog = openKeysPage();
        ConsoleDriver.clickLater(ConsoleDriver.button(ConsoleDriver.find(dialog, KeysPage.class), "Replace Keys..."));
        // the question is broken into lines that fit the screen
        assertTrue(ConsoleDriver.waitForComponent(javax.swing.JOptionPane.class).getPreferredSize().width
                < java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width);
        // Confirms the replacement, after which the file choosers follow.
        ConsoleDriver.answer("Yes");
        ConsoleDriver.approveInFileChooser(folder, "new.prv", "new.pub");
        // An existing key's passphrase is asked once. A wrong one is refused with a message, and
        // the passphrase dialog comes back for another try.
        enterPassphrase("wrong", false);
        assertTrue(console.closeMessage().contains("passphrase is not correct"));
        enterPassphrase("new secret", false);
        assertTrue(console.closeMessage().contains("replaced"));
        ConsoleDriver.clickLater(dialog.getCancelButton());
        ConsoleDriver.waitUntilClosed(dialog);

        ManagementKeys keys = console.context.getBean(ManagementKeys.class);
        assertArrayEquals(pair.getPublic().getEncoded(), keys.getPublicKey());
        assertEquals(pair.getPrivate(), keys.getPrivateKey());
    }

    @Test
    public void aReadOnlyUserIsAddedAndDeleted() throws Exception {
        console.chooseMenuItem("Tools.UserManager");
        final UsersDialog dialog = ConsoleDriver.waitForWindow(UsersDialog.class);
        ConsoleDriver.clickLater(ConsoleDriver.button(dialog, "Add..."));
        final AddUserDialog addDialog = ConsoleDriver.waitForWindow(AddUserDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // The name field, then the password and its confirmation, then the check box that
                // the assertion below expects to leave the account without the admin role.
                ConsoleDriver.find(addDialog, FTextField.class).setText("operator");
                for (FPasswordField field : ConsoleDriver.all(addDialog, FPasswordField.class)) {
                    field.setText("operator1");
                }
                ConsoleDriver.find(addDialog, FCheckBox.class).setSelected(true);
                return null;
            }
        });
        ConsoleDriver.clickLater(addDialog.getOkButton());
        ConsoleDriver.waitUntilClosed(addDialog);

        Users users = console.context.getBean(Users.class);
        // If no user named operator exists, added stays null and the check below fails the test.
        User added = null;
        for (User user : users.getUsers()) {
            if (user.getUsername().equals("operator")) {
                added = user;
            }
        }
        assertNotEquals(Users.ADMIN_ROLE, added.getAuthorities());
        // The server itself must accept the new account's password.
        assertTrue(signsIn("operator", "operator1"));
        closeUsers(dialog);

        // Opened again, the user chooses the account in the list and deletes it.
        console.chooseMenuItem("Tools.UserManager");
        final UsersDialog secondDialog = ConsoleDriver.waitForWindow(UsersDialog.class);
        // The reopened dialog lists the users again, so its table is looked up afresh.
        final ItemsTable<?> table = ConsoleDriver.find(secondDialog, ItemsTable.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                for (int row = 0; row < table.getRowCount(); row++) {
                    // Column 0 holds the user name, and if several rows match, the last one stays
                    // selected.
                    if ("operator".equals(table.getValueAt(row, 0))) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
                return null;
            }
        });
        ConsoleDriver.clickLater(ConsoleDriver.button(secondDialog, "Delete"));
        ConsoleDriver.answer("Yes");
        // The deletion may land after the click returns, so the test waits for the table to shrink
        // to two rows, the accounts left once operator is gone.
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });
        assertFalse(users.userExists("operator"));
        closeUsers(secondDialog);
    }

    /**
     * Asks the users dialog to close through requestClosing on the event thread, then blocks until
     * the window is gone.
     */
    private static void closeUsers(final UsersDialog dialog) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                dialog.requestClosing();
                return null;
            }
        });
        ConsoleDriver.waitUntilClosed(dialog);
    }

    @Test
    public void theChangedPasswordIsTheOneTheServerAndTheConsoleUse() throws Exception {
        console.chooseMenuItem("Tools.ChangeUserPassword");
        final ChangePasswordDialog dialog = ConsoleDriver.waitForWindow(ChangePasswordDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // Fields in order: current password, new password, confirmation of the new one.
                java.util.List<FPasswordField> fields = ConsoleDriver.all(dialog, FPasswordField.class);
                fields.get(0).setText("admin123");
                fields.get(1).setText("changed456");
                fields.get(2).setText("changed456");
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        // The success message is dismissed before the dialog is expected to have closed.
        assertTrue(console.closeMessage().contains("has been changed"));
        try {
            assertFalse(dialog.isShowing());
            assertTrue(signsIn("admin", "changed456"));
            // The old password must no longer work.
            assertFalse(signsIn("admin", "admin123"));
            // The console goes on with the new password.
            assertTrue(console.context.getBean(Users.class).userExists("admin"));
        } finally {
            // Always puts admin123 back: on the server through the Users bean, and in the
            // console's stored credentials so that its later requests authenticate again.
            console.context.getBean(Users.class).changePasswordForCurrentUser("changed456", "admin123");
            console.context.getBean(FspmsUserRealm.class).setUserCredentials("admin", "admin123");
        }
    }

    /** Opens the server settings and selects the management keys page. */
    private ServerManagementDialog openKeysPage() throws Exception {
        console.chooseMenuItem("Tools.ServerManager");
        final ServerManagementDialog dialog = ConsoleDriver.waitForWindow(ServerManagementDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                JTabbedPane tabs = ConsoleDriver.find(dialog, JTabbedPane.class);
                // Selects the tab holding the keys page, as a user would before pressing its
                // buttons.
                tabs.setSelectedComponent(ConsoleDriver.find(dialog, KeysPage.class));
                return null;
            }
        });
        return dialog;
    }

    /** Types the passphrase (twice for a new one) into the passphrase dialog and presses OK. */
    private static void enterPassphrase(final String passphrase, final boolean twice) throws Exception {
        // Waits for the password field named passphrase, then works from the dialog that contains
        // it.
        final FPasswordField field = ConsoleDriver.waitForComponent(FPasswordField.class, "passphrase");
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                AbstractPropertiesDialog dialog =
                        (AbstractPropertiesDialog) SwingUtilities.getWindowAncestor(field);
                java.util.List<FPasswordField> fields = ConsoleDriver.all(dialog, FPasswordField.class);
                // Setting a new passphrase shows a confirmation field, while entering an existing
                // one shows only one field.
                assertEquals(twice ? 2 : 1, fields.size());
                for (FPasswordField each : fields) {
                    each.setText(passphrase);
                }
                // Posted even from the event thread, so this call returns before OK runs and opens
                // its message.
                ConsoleDriver.clickLater(dialog.getOkButton());
                return null;
            }
        });
    }

    /** Whether the stand-in lets the user in with the password (HTTP Basic authentication). */
    private static boolean signsIn(String user, String password) throws Exception {
        // Asks the server's Users endpoint directly, without going through the console.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://localhost:" + server.getPort() + "/remoting/Users").openConnection();
        // Basic credentials are user:password in ISO-8859-1, Base64-encoded; for operator and
        // operator1 the encoded text is operator:operator1.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1)));
        try {
            // Any status but 401 counts as signed in, so 200, 403 and 500 all return true.
            return connection.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED;
        } finally {
            // Disconnected in finally whether reading the status succeeds or throws.
            connection.disconnect();
        }
    }
}
