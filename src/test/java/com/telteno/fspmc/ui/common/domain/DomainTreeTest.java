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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.FTable;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.common.domain.dialogs.DomainPropertiesDialog;
import com.telteno.fspmc.ui.common.domain.dialogs.HostPropertiesDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.DomainTreeReader;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.standin.StandInServer;

/**
 * The policy domain tree as an administrator works it against the stand-in management server:
 * showing it, creating domains and hosts, properties, moving, deleting, finding, going up,
 * exporting a host's policy file and selecting the hosts of other views in it. Results are
 * checked in the server's tree. Autodiscovery and push installation need Windows and are refused
 * elsewhere.
 */
public class DomainTreeTest {

    private static final StandInServer SERVER = new StandInServer();
    private static ConsoleDriver console;

    @BeforeClass
    public static void start() throws Exception {
        console = ConsoleDriver.loggedIn(SERVER, "admin", "admin123");
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.stop();
    }

    @Test
    public void theTreeShowsTheServersDomainsAndHosts() throws Exception {
        final JTree tree = onEventThread(new Callable<JTree>() {
            public JTree call() {
                return domainTree();
            }
        });
        final Domain root = onEventThread(new Callable<Domain>() {
            public Domain call() {
                return (Domain) tree.getModel().getRoot();
            }
        });
        Domain serverRoot = serverTree();
        assertEquals(serverRoot.getName(), root.toString());
        assertEquals(Integer.valueOf(serverRoot.getChildCount()), onEventThread(new Callable<Integer>() {
            public Integer call() {
                return Integer.valueOf(tree.getModel().getChildCount(root));
            }
        }));
        Domain server = serverDomain("Servers/Windows servers/SRV-FILE01");
        Domain shown = console.domain("Servers/Windows servers/SRV-FILE01");
        assertTrue(shown instanceof Host);
        assertEquals(server.getId(), shown.getId());
    }

    @Test
    public void aNewDomainIsAddedUnderTheSelectedOne() throws Exception {
        select(console.domain("Servers"));
        choose("Edit.NewDomain");
        DomainPropertiesDialog dialog = waitForWindow(DomainPropertiesDialog.class);
        type(dialog, "nameField", "Mail servers");
        type(dialog, "commentField", "Exchange");
        clickLater(dialog.getOkButton());
        Domain created = waitForServerDomain("Servers/Mail servers");
        assertTrue(created instanceof CompositeDomain);
        assertEquals("Exchange", created.getComment());
        waitForSelection("Servers/Mail servers");
    }

    @Test
    public void aNewHostIsAddedUnderTheSelectedDomain() throws Exception {
        select(console.domain("Laboratory"));
        choose("Edit.NewHost");
        HostPropertiesDialog dialog = waitForWindow(HostPropertiesDialog.class);
        type(dialog, "identityField", "lab-pc01.lab.example");
        clickLater(dialog.getOkButton());
        Host created = (Host) waitForServerDomain("Laboratory/lab-pc01.lab.example");
        assertEquals("lab-pc01.lab.example", created.getHostIdentity());
    }

    @Test
    public void propertiesRenameADomain() throws Exception {
        select(console.domain("Head office"));
        choose("Edit.Properties");
        DomainPropertiesDialog dialog = waitForWindow(DomainPropertiesDialog.class);
        type(dialog, "nameField", "Main office");
        clickLater(dialog.getOkButton());
        Domain renamed = waitForServerDomain("Main office");
        assertEquals(2, renamed.getChildCount());
        assertNull(serverDomain("Head office"));
    }

    @Test
    public void cutAndPasteMovesAHost() throws Exception {
        select(console.domain("Servers/Linux servers/lnx-web01.lab.example"));
        choose("Edit.Cut");
        select(console.domain("Laboratory"));
        choose("Edit.Paste");
        waitForServerDomain("Laboratory/lnx-web01.lab.example");
        assertNull(serverDomain("Servers/Linux servers/lnx-web01.lab.example"));
    }

    @Test
    public void deleteRemovesTheSelectedHostAfterConfirmation() throws Exception {
        select(console.domain("Servers/Windows servers/SRV-MAIL01"));
        choose("Edit.Delete");
        answer("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return serverDomain("Servers/Windows servers/SRV-MAIL01") == null;
            }
        });
    }

    @Test
    public void findSelectsTheHostWithTheText() throws Exception {
        select(console.domain(""));
        choose("Edit.Find");
        final FindDialog dialog = waitForWindow(FindDialog.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                JComboBox<?> field = all(dialog, JComboBox.class).get(0);
                ((JTextComponent) field.getEditor().getEditorComponent()).setText("srv-file01.corp");
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getOkButton().isEnabled();
            }
        });
        clickLater(dialog.getOkButton());
        waitForSelection("Servers/Windows servers/SRV-FILE01");
        clickLater(dialog.getCancelButton());
    }

    @Test
    public void parentDomainSelectsTheParent() throws Exception {
        select(console.domain("Servers/Windows servers/SRV-FILE01"));
        choose("Navigation.ParentDomain");
        waitForSelection("Servers/Windows servers");
    }

    @Test
    public void exportPolicyFileWritesTheHostsPolicy() throws Exception {
        select(console.domain("Servers/Windows servers/SRV-FILE01"));
        choose("File.ExportPolicy");
        final File file = new File(Files.createTempDirectory("export").toFile(), "file01.bpf");
        chooseFile(file);
        console.closeMessage();
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("\"hostIdentity\":\"SRV-FILE01\"") && text.contains("\"signature\""));
    }

    @Test
    public void selectHostsInDomainPaneSelectsTheHostsOfTheChosenAlerts() throws Exception {
        select(console.domain(""));
        final FTable table = onEventThread(new Callable<FTable>() {
            public FTable call() {
                for (JTabbedPane tabs : all(guiManager().getMainWindow(), JTabbedPane.class)) {
                    int index = tabs.indexOfTab("Alerts");
                    if (index >= 0) {
                        tabs.setSelectedIndex(index);
                        return all((Container) tabs.getComponentAt(index), FTable.class).get(0);
                    }
                }
                throw new AssertionError("no Alerts tab");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() > 1;
            }
        });
        final Domain host = console.domain("Servers/Windows servers/SRV-FILE01");
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        if ("Source".equals(table.getColumnName(column))
                                && "SRV-FILE01".equals(String.valueOf(table.getValueAt(row, column)))) {
                            table.setRowSelectionInterval(row, row);
                        }
                    }
                }
                table.requestFocus();
                // Ctrl+H, as the user presses it in the table
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_H, 'H'));
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager().getSelectedDomain() == host;
            }
        });
    }

    @Test
    public void autodiscoverAndPushInstallAreRefusedOffWindows() throws Exception {
        choose("Edit.Autodiscover");
        assertTrue(console.closeMessage().contains("Windows"));
        choose("Edit.PushInstall");
        assertTrue(console.closeMessage().contains("Windows"));
    }

    // ---- helpers

    private static GUIManagerPrv guiManager() {
        return console.context.getBean(GUIManagerPrv.class);
    }

    /** The domain tree of the main window; called on the event thread. */
    private static JTree domainTree() {
        for (JTree tree : all(guiManager().getMainWindow(), JTree.class)) {
            if (tree.getModel() instanceof PolicyDomainTreeModel) {
                return tree;
            }
        }
        throw new AssertionError("no domain tree");
    }

    private static Domain serverTree() {
        return new DomainTreeReader(console.context.getBean(DomainTree.class)).getTree();
    }

    /** The domain or host of the server's tree at the path, or null. */
    private static Domain serverDomain(String path) {
        return findDomain(serverTree(), path);
    }

    private static Domain waitForServerDomain(final String path) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return serverDomain(path) != null;
            }
        });
        return serverDomain(path);
    }

    private static void select(final Domain domain) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() throws Exception {
                guiManager().setSelectedDomains(Collections.singleton(domain));
                // As a click on the tree: without a window manager no window gets the focus
                // back when a dialog closes.
                guiManager().getMainWindow().toFront();
                domainTree().requestFocus();
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return domainTree().isFocusOwner();
            }
        });
    }

    /** Chooses the menu item once it is enabled, as a user does. */
    private static void choose(final String command) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager().getMenuItem(command).isEnabled();
            }
        });
        console.chooseMenuItem(command);
    }

    private static void waitForSelection(final String path) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Domain selected = guiManager().getSelectedDomain();
                return selected != null && selected == findDomain(console.context.getBean(DomainManager.class).getRootDomain(), path);
            }
        });
    }

    /** Types the text into the text field of the name in the window (null: the first one). */
    private static void type(final Container window, final String name, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (JTextComponent field : all(window, JTextComponent.class)) {
                    if (name == null || name.equals(field.getName())) {
                        field.setText(text);
                        return null;
                    }
                }
                throw new AssertionError("no field " + name);
            }
        });
    }
}
