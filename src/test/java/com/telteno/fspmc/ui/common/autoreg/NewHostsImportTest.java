/*
 * Each test drives a console dialog the way a user would. A menu command opens a window, which the
 * test waits for, and Swing components are read or changed only inside Callables run by
 * onEventThread. Buttons are pressed with clickLater, and the test then waits for the window or
 * message the click brings up. Outcomes are read back from beans in console.context and from the
 * server's domains. An in-memory LDAP server is started once before all tests and shut down after
 * them, and only the directory import wizard test connects to it.
 */
package com.telteno.fspmc.ui.common.autoreg;

import static com.telteno.fspmc.ConsoleDriver.all;
import static com.telteno.fspmc.ConsoleDriver.button;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.findDomain;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ConsoleDriver.waitForWindow;
import static com.telteno.fspmc.ConsoleDriver.waitUntilClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.fsa.ad.wizard.ImportADWizard;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.newhosts.NewHostsManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.domain.rule.ImportRule;
import com.telteno.fspms.api.domain.rule.ImportRules;
import com.telteno.fspms.standin.DirectoryStandIn;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Placing the new hosts (reported, not in the tree) as an administrator does against the
 * stand-in management server: by hand into a chosen domain, by import rules edited in the same
 * dialog, and by rules and domains made from an Active Directory, read over LDAP from the directory
 * stand-in started here with its data. Results are checked in the server's data.
 */
public class NewHostsImportTest extends ConsoleDriver.LoggedInTest {

    /**
     * Bind name and password typed into the wizard's second and third editable fields when it
     * connects to the in-memory directory.
     */
    private static final String ADMIN_DN = "CN=Administrator,CN=Users,DC=corp,DC=example";
    private static final String ADMIN_PASSWORD = "secret";

    /**
     * Shared by every test of the class: set in startDirectory, read for its port by the wizard
     * test, and shut down in stopDirectory.
     */
    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // Port 0 is passed, and the wizard test asks getListenPort for the port actually in use.
        // The data file is loaded from the classpath next to DirectoryStandIn.
        directory = DirectoryStandIn.start(0, DirectoryStandIn.class.getResourceAsStream(DirectoryStandIn.DATA_FILE));
    }

    @AfterClass
    public static void stopDirectory() {
        // With true, UnboundID's shutDown also closes connections still open, not only the
        // listener.
        directory.shutDown(true);
    }

    @Test
    public void aNewHostIsImportedIntoTheChosenDomain() throws Exception {
        // Tab 0 of the dialog holds the list of new hosts.
        final NewHostsDialog dialog = openNewHostsDialog(0);
        // The first JTable in the dialog is taken as that list.
        final JTable table = onEventThread(new Callable<JTable>() {
            public JTable call() {
                return all(dialog, JTable.class).get(0);
            }
        });
        onEventThread(new Callable<Void>() {
            public Void call() {
                // A table row index is used as an index into getNewHosts, so the table must list
                // the new hosts in the manager's order. Only the row whose WINS name is WS-NEW-02
                // is selected, so the import below handles one host.
                List<Host> hosts = console.context.getBean(NewHostsManager.class).getNewHosts();
                for (int row = 0; row < hosts.size(); row++) {
                    if ("WS-NEW-02".equals(hosts.get(row).getWinsName())) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
                return null;
            }
        });
        // The "..." button opens the SelectDomainDialog that chooseDomain waits for and drives.
        // clickLater returns without waiting for that chooser to close.
        clickLater(button(dialog, "..."));
        chooseDomain("Laboratory");
        clickLater(button(dialog, "Import"));
        // The new hosts dialog stays open after the import message and is closed separately.
        assertEquals("1 host was imported.", console.closeMessage());
        clickLater(button(dialog, "Close"));
        // serverHost reads the server's domain, not the console tree, so this shows the import
        // reached the server.
        assertNotNull(serverHost("Laboratory", "WS-NEW-02"));
    }

    @Test
    public void importRulesPlaceTheMatchingNewHostsAndAreSavedOnClose() throws Exception {
        // Tab 1 holds the import rules table.
        final NewHostsDialog dialog = openNewHostsDialog(1);
        final JTable table = onEventThread(new Callable<JTable>() {
            public JTable call() {
                return showingTable(dialog);
            }
        });
        // Add asks for the new rule's target domain. The new rule's row must end up selected,
        // because the next step edits getSelectedRow.
        clickLater(button(dialog, "Add"));
        chooseDomain("Laboratory");
        onEventThread(new Callable<Void>() {
            public Void call() {
                int row = table.getSelectedRow();
                // The column is found by its header text, not by position. The pattern is written
                // into the selected row only.
                for (int column = 0; column < table.getColumnCount(); column++) {
                    if ("WINS name".equals(table.getColumnName(column))) {
                        table.setValueAt("WS-NEW-0*1", row, column);
                    }
                }
                return null;
            }
        });
        // Two hosts are expected: WS-NEW-01 by the new rule, and lnx-build03.lab.example into
        // Linux servers. Only the count prefix "2 " is checked, so the rest of the message can
        // change.
        clickLater(button(dialog, "Import Now"));
        assertTrue(console.closeMessage().startsWith("2 "));
        assertNotNull(serverHost("Laboratory", "WS-NEW-01"));
        assertNotNull(serverHost("Servers/Linux servers", "lnx-build03.lab.example"));

        // The rule is read only after the dialog has closed, because it is saved on close.
        clickLater(button(dialog, "Close"));
        waitUntilClosed(dialog);
        long laboratory = console.serverDomain("Laboratory").getId();
        ImportRule saved = null;
        for (ImportRule rule : console.context.getBean(ImportRules.class).getImportRules()) {
            // getTargetDomainId returns an object, so it is compared with equals on a Long. If
            // several rules target Laboratory, the last one in the list is kept.
            if (Long.valueOf(laboratory).equals(rule.getTargetDomainId())) {
                saved = rule;
            }
        }
        assertNotNull(saved);
        assertTrue(saved.isEnabled());
        // The rule stores the pattern typed into the WINS name column under the property "wins".
        assertEquals("WS-NEW-0*1", saved.getDomainProperty("wins"));
    }

    @Test
    public void importingAnActiveDirectoryMakesADomainAndARulePerContainer() throws Exception {
        final GUIManagerPrv guiManager = console.context.getBean(GUIManagerPrv.class);
        // The root domain is selected before the menu command. Servers is captured now so its id
        // can be compared after the import, showing the existing domain was reused and not made
        // again.
        final Domain servers = onEventThread(new Callable<Domain>() {
            public Domain call() {
                Domain root = console.context.getBean(DomainManager.class).getRootDomain();
                guiManager.setSelectedDomains(Collections.singleton(root));
                return findDomain(root, "Servers");
            }
        });
        console.chooseMenuItem("Edit.ImportAdDomains");
        final ImportADWizard wizard = waitForWindow(ImportADWizard.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                List<JTextComponent> fields = new ArrayList<JTextComponent>();
                // Only text components that are showing and editable are kept, in container order.
                // The code relies on that order: index 0 is the address, 1 the bind name, 2 the
                // password.
                for (JTextComponent field : all(wizard, JTextComponent.class)) {
                    if (field.isShowing() && field.isEditable()) {
                        fields.add(field);
                    }
                }
                // The address is "localhost:" followed by the port the in-memory server actually
                // listens on, for example "localhost:38211".
                fields.get(0).setText("localhost:" + directory.getListenPort());
                fields.get(1).setText(ADMIN_DN);
                fields.get(2).setText(ADMIN_PASSWORD);
                return null;
            }
        });
        clickLater(button(wizard, "Next >"));
        // The containers of the directory are read; those with computers are checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A showing JTree marks the container page as loaded.
                for (JTree tree : all(wizard, JTree.class)) {
                    if (tree.isShowing()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // This second Next moves from the containers page to the rules page.
        clickLater(button(wizard, "Next >"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The rules page is ready once a table shows and Start is enabled.
                return showingTable(wizard) != null && button(wizard, "Start").isEnabled();
            }
        });
        // Unchecking and checking all rules keeps the selected rule; going back and on again keeps
        // the selection inside the rows.
        final JTable rules = onEventThread(new Callable<JTable>() {
            public JTable call() {
                JTable table = showingTable(wizard);
                // Row 2 is selected so the selection can be checked after Select none; the table
                // must have at least three rows.
                table.setRowSelectionInterval(2, 2);
                return table;
            }
        });
        // clickShowing is used because the wizard can hold several buttons with this text, and
        // only the one on the current page is pressed.
        clickShowing(wizard, "Select none");
        // After Select none, row 0's check box in column 0 is FALSE, and the selected row must
        // still be 2.
        assertEquals(2, (int) onEventThread(new Callable<Integer>() {
            public Integer call() {
                assertEquals(Boolean.FALSE, rules.getValueAt(0, 0));
                return rules.getSelectedRow();
            }
        }));
        clickShowing(wizard, "Select all");
        // After Back and Next, the same JTable reference is checked, so the page must show that
        // same table again.
        ConsoleDriver.click(wizard, "< Back");
        ConsoleDriver.click(wizard, "Next >");
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows are expected, with the selection inside them, and the last row checked
                // again by Select all.
                return rules.isShowing() && rules.getRowCount() == 4 && rules.getSelectedRow() < 4
                        && Boolean.TRUE.equals(rules.getValueAt(3, 0));
            }
        }));
        // Start runs the import. Close becomes enabled once it has finished, which is what the
        // next wait polls for.
        clickLater(button(wizard, "Start"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button(wizard, "Close").isEnabled();
            }
        });
        clickLater(button(wizard, "Close"));

        // Servers existed: Desktops and Linux are made where the containers are
        assertTrue(console.serverDomain("Desktops") instanceof CompositeDomain);
        // The Linux container, found under Servers, becomes a composite domain at Servers/Linux.
        Domain linux = console.serverDomain("Servers/Linux");
        assertTrue(linux instanceof CompositeDomain);
        ImportRule linuxRule = null;
        for (ImportRule rule : console.context.getBean(ImportRules.class).getImportRules()) {
            // The rule for that container is found by its distinguished name, stored under this
            // property key.
            if ("OU=Linux,OU=Servers,DC=corp,DC=example".equals(rule.getDomainProperty("2213.11.60"))) {
                linuxRule = rule;
            }
        }
        assertNotNull(linuxRule);
        // The rule targets the domain made for the container and is enabled.
        assertEquals(Long.valueOf(linux.getId()), linuxRule.getTargetDomainId());
        assertTrue(linuxRule.isEnabled());
        // An equal id shows that Servers was kept rather than replaced.
        assertEquals(servers.getId(), console.serverDomain("Servers").getId());
    }

    // ---- helpers

    /** Chooses Import New Hosts and shows the tab of the index. */
    private static NewHostsDialog openNewHostsDialog(final int tab) throws Exception {
        console.chooseMenuItem("Edit.ImportNewHosts");
        final NewHostsDialog dialog = waitForWindow(NewHostsDialog.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                // The first JTabbedPane in the dialog is used. An index it doesn't have makes
                // Swing throw IndexOutOfBoundsException.
                all(dialog, JTabbedPane.class).get(0).setSelectedIndex(tab);
                return null;
            }
        });
        return dialog;
    }

    /** Picks the domain in the domain chooser that shows and presses OK. */
    private static void chooseDomain(final String path) throws Exception {
        final SelectDomainDialog chooser = waitForWindow(SelectDomainDialog.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                // The path is resolved in the console's domain tree from the root. The chooser's
                // selection only matches if its tree holds these domain objects.
                Domain domain = findDomain(console.context.getBean(DomainManager.class).getRootDomain(), path);
                all(chooser, JTree.class).get(0).setSelectionPath(new TreePath(domain.getPathToRoot()));
                return null;
            }
        });
        // Waiting for the chooser to close keeps the caller's next click from reaching the chooser
        // instead of the dialog below it.
        clickLater(chooser.getOkButton());
        waitUntilClosed(chooser);
    }

    /** Clicks the one showing of the buttons with the text, on the event thread. */
    private static void clickShowing(final Container container, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // Every showing match is clicked. If none is showing, nothing happens and no error
                // is raised.
                for (AbstractButton button : ConsoleDriver.buttons(container, text)) {
                    if (button.isShowing()) {
                        button.doClick();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns the first showing JTable or null. It does not switch threads itself, so callers run
     * it inside the Callables they pass to onEventThread or waitFor.
     */
    private static JTable showingTable(Container container) {
        for (JTable table : all(container, JTable.class)) {
            if (table.isShowing()) {
                return table;
            }
        }
        return null;
    }

    /** The host with the WINS name directly in the server's domain of the path, or null. */
    private static Host serverHost(String path, String name) {
        Domain domain = console.serverDomain(path);
        // A null domain gives null, and only direct children are searched. Hosts are matched by
        // their toString value.
        for (int i = 0; domain != null && i < domain.getChildCount(); i++) {
            if (domain.getChildAt(i) instanceof Host && name.equals(domain.getChildAt(i).toString())) {
                return (Host) domain.getChildAt(i);
            }
        }
        return null;
    }
}
