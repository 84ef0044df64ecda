/*
 * Tests of the console's domain tree. Each selects a node with console.select and picks a menu
 * command through choose, which first waits until the item is enabled. Dialog fields are filled by
 * component name with type on the event thread, and OK is pressed with clickLater. The tests then
 * poll the server's tree with waitForServerDomain, or the console's selection with
 * waitForSelection, until the change is there rather than reading it once. The export test
 * compares the written file with one generated through a second connection to the server.
 */
package com.telteno.fspmc.ui.common.domain;

import static com.telteno.fspmc.ConsoleDriver.all;
import static com.telteno.fspmc.ConsoleDriver.answer;
import static com.telteno.fspmc.ConsoleDriver.chooseFile;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.findDomain;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ConsoleDriver.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telteno.common.io.ByteArray;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.common.domain.dialogs.DomainPropertiesDialog;
import com.telteno.fspmc.ui.common.domain.dialogs.HostPropertiesDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.Policies;

/**
 * The policy domain tree as an administrator works it against the stand-in management server:
 * showing it, creating domains and hosts, properties, moving, deleting, finding, going up and
 * exporting a host's policy file. Results are checked in the server's tree. Autodiscovery and
 * push installation need Windows and are refused elsewhere.
 */
public class DomainTreeTest extends ConsoleDriver.LoggedInTest {

    @Test
    public void theTreeShowsTheServersDomainsAndHosts() throws Exception {
        // The tree and its model are read only on the event thread.
        final JTree tree = onEventThread(new Callable<JTree>() {
            public JTree call() {
                return console.domainTree();
            }
        });
        final Domain root = onEventThread(new Callable<Domain>() {
            public Domain call() {
                return (Domain) tree.getModel().getRoot();
            }
        });
        // The empty path is the server's root. The console root must match its name and number of
        // direct children.
        Domain serverRoot = console.serverDomain("");
        assertEquals(serverRoot.getName(), root.toString());
        assertEquals(Integer.valueOf(serverRoot.getChildCount()), onEventThread(new Callable<Integer>() {
            public Integer call() {
                return Integer.valueOf(tree.getModel().getChildCount(root));
            }
        }));
        // The console's node for the host must be a Host with the same id as the server's node.
        Domain server = console.serverDomain("Servers/Windows servers/SRV-FILE01");
        Domain shown = console.domain("Servers/Windows servers/SRV-FILE01");
        assertTrue(shown instanceof Host);
        assertEquals(server.getId(), shown.getId());
    }

    @Test
    public void aNewDomainIsAddedUnderTheSelectedOne() throws Exception {
        // The new domain goes under the selected one, so the parent is selected first.
        console.select(console.domain("Servers"));
        choose("Edit.NewDomain");
        DomainPropertiesDialog dialog = waitForWindow(DomainPropertiesDialog.class);
        // Fields are found by component name. type fails with an AssertionError if no field has
        // that name.
        type(dialog, "nameField", "Mail servers");
        type(dialog, "commentField", "Exchange");
        clickLater(dialog.getOkButton());
        Domain created = waitForServerDomain("Servers/Mail servers");
        assertTrue(created instanceof CompositeDomain);
        assertEquals("Exchange", created.getComment());
        // The new domain also becomes the selected node in the console.
        waitForSelection("Servers/Mail servers");
    }

    @Test
    public void aNewHostIsAddedUnderTheSelectedDomain() throws Exception {
        console.select(console.domain("Laboratory"));
        choose("Edit.NewHost");
        HostPropertiesDialog dialog = waitForWindow(HostPropertiesDialog.class);
        // The host's identity is the only field filled in.
        type(dialog, "identityField", "lab-pc01.lab.example");
        clickLater(dialog.getOkButton());
        Host created = (Host) waitForServerDomain("Laboratory/lab-pc01.lab.example");
        assertEquals("lab-pc01.lab.example", created.getHostIdentity());

        // A second host of that identity is refused with the text, no class name.
        console.select(console.domain("Laboratory"));
        // A second host with the same identity is created under the same domain.
        choose("Edit.NewHost");
        dialog = waitForWindow(HostPropertiesDialog.class);
        type(dialog, "identityField", "lab-pc01.lab.example");
        clickLater(dialog.getOkButton());
        // The whole message is compared, so any change to its wording fails this test.
        assertEquals("Cannot create the host: Another host with the same identity already exists in the policy "
                + "domain tree.", console.closeMessage());
        // After the refusal a HostPropertiesDialog is still open, and it is cancelled so no window
        // is left behind.
        clickLater(waitForWindow(HostPropertiesDialog.class).getCancelButton());
    }

    @Test
    public void propertiesRenameADomain() throws Exception {
        console.select(console.domain("Head office"));
        choose("Edit.Properties");
        DomainPropertiesDialog dialog = waitForWindow(DomainPropertiesDialog.class);
        type(dialog, "nameField", "Main office");
        clickLater(dialog.getOkButton());
        Domain renamed = waitForServerDomain("Main office");
        // The renamed domain keeps its two children, and the old name no longer resolves on the
        // server.
        assertEquals(2, renamed.getChildCount());
        assertNull(console.serverDomain("Head office"));
    }

    @Test
    public void cutAndPasteMovesAHost() throws Exception {
        console.select(console.domain("Servers/Linux servers/lnx-web01.lab.example"));
        choose("Edit.Cut");
        console.select(console.domain("Laboratory"));
        choose("Edit.Paste");
        waitForServerDomain("Laboratory/lnx-web01.lab.example");
        // A move leaves no host at the old path.
        assertNull(console.serverDomain("Servers/Linux servers/lnx-web01.lab.example"));
    }

    @Test
    public void deleteRemovesTheSelectedHostAfterConfirmation() throws Exception {
        console.select(console.domain("Servers/Windows servers/SRV-MAIL01"));
        choose("Edit.Delete");
        // answer confirms the deletion question, and the wait then polls until the server no
        // longer has the host.
        answer("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return console.serverDomain("Servers/Windows servers/SRV-MAIL01") == null;
            }
        });
    }

    @Test
    public void findSelectsTheHostWithTheText() throws Exception {
        console.select(console.domain(""));
        choose("Edit.Find");
        final FindDialog dialog = waitForWindow(FindDialog.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                // The find field is an editable combo box, so the text goes into its editor
                // component.
                JComboBox<?> field = all(dialog, JComboBox.class).get(0);
                ((JTextComponent) field.getEditor().getEditorComponent()).setText("srv-file01.corp");
                return null;
            }
        });
        // OK is not enabled straight away after the text is set, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getOkButton().isEnabled();
            }
        });
        clickLater(dialog.getOkButton());
        // The find dialog stays open after a hit and is cancelled.
        waitForSelection("Servers/Windows servers/SRV-FILE01");
        clickLater(dialog.getCancelButton());
    }

    @Test
    public void parentDomainSelectsTheParent() throws Exception {
        console.select(console.domain("Servers/Windows servers/SRV-FILE01"));
        choose("Navigation.ParentDomain");
        waitForSelection("Servers/Windows servers");
    }

    @Test
    public void exportPolicyFileWritesTheHostsPolicy() throws Exception {
        Host host = (Host) console.domain("Servers/Windows servers/SRV-FILE01");
        console.select(host);
        choose("File.ExportPolicy");
        // A fresh temporary directory means no file from an earlier run can be read instead.
        final File file = new File(Files.createTempDirectory("export").toFile(), "file01.bpf");
        chooseFile(file);
        // The message after export is dismissed; its text is not checked.
        console.closeMessage();
        ByteArray handedOut = new ByteArray();
        // The expected file is generated for the same host id, identity and policy counter through
        // a second connection to the server.
        ConsoleDriver.otherConsole(server, Policies.class).generatePolicyFile(host.getId(), host.getHostIdentity(),
                host.getPolicyCounter(), false, handedOut);
        // Both files are parsed as JSON with the signature removed, and compared as objects, so
        // key order and whitespace don't matter.
        assertEquals(withoutSignature(handedOut.toString("UTF-8")),
                withoutSignature(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
    }

    @Test
    public void autodiscoverAndPushInstallAreRefusedOffWindows() throws Exception {
        choose("Edit.Autodiscover");
        // Both commands must be refused with a message that mentions Windows.
        assertTrue(console.closeMessage().contains("Windows"));
        choose("Edit.PushInstall");
        assertTrue(console.closeMessage().contains("Windows"));
    }

    // ---- helpers

    private static Domain waitForServerDomain(final String path) {
        // Polls until the path exists and then looks it up again. It returns null only if the
        // domain goes away between the two lookups.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return console.serverDomain(path) != null;
            }
        });
        return console.serverDomain(path);
    }

    /** The policy file without its signature, which is made anew for each file. */
    private static JsonObject withoutSignature(String policyFile) {
        // Parsing fails if the file is not a JSON object.
        JsonObject document = JsonParser.parseString(policyFile).getAsJsonObject();
        document.remove("signature");
        return document;
    }

    /** Chooses the menu item once it is enabled, as a user does. */
    private static void choose(final String command) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A menu item can be enabled some time after the selection changes, so its state
                // is polled.
                return console.guiManager().getMenuItem(command).isEnabled();
            }
        });
        console.chooseMenuItem(command);
    }

    private static void waitForSelection(final String path) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Domain selected = console.guiManager().getSelectedDomain();
                // The selected node must be the very object found in the console's tree, not just
                // an equal one.
                return selected != null && selected == findDomain(console.context.getBean(DomainManager.class).getRootDomain(), path);
            }
        });
    }

    /** Types the text into the text field of the name in the window (null: the first one). */
    private static void type(final Container window, final String name, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (JTextComponent field : all(window, JTextComponent.class)) {
                    // A null name matches the first text component of the window.
                    if (name == null || name.equals(field.getName())) {
                        field.setText(text);
                        return null;
                    }
                }
                // The AssertionError is thrown when no field has the name, so a renamed field
                // fails the test with its name.
                throw new AssertionError("no field " + name);
            }
        });
    }
}
