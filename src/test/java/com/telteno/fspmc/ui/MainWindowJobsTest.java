/*
 * Works the main window of a shared, logged-in console through its menu commands, toolbar, key
 * strokes and tool windows, and checks the results both in this console and through a second
 * console's view of the server. The beans are looked up once before any test and shared by all of
 * them. Pending policy changes are discarded after every test, and the session ends after the last
 * one. Menu actions, server notifications and Swing updates finish later than the call that starts
 * them, so nearly every check polls through waitFor. Swing state is read or changed inside
 * onEventThread or inside a polled callable. The helpers at the end walk component trees to find
 * lists, buttons, labels and table text.
 */
package com.telteno.fspmc.ui;

import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import DataFellows.TelteNo.mib.MIBLeaf;

import com.telteno.common.awt.FList;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesDialog;
import com.telteno.fspmc.ui.hostmessage.alert.AlertView;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.policy.Policies;

/**
 * The jobs of the main window, worked as a user works them against the stand-in management
 * server: distributing and discarding policy changes, the message pane, GUI modes, navigation,
 * refreshing, server notifications, the status bar, tool windows and selecting hosts from tables.
 * One administrator login serves every test; each test leaves the console as it found it.
 */
public class MainWindowJobsTest extends ConsoleDriver.LoggedInTest {

    /** Anti-Virus, Real-time scanning, "Largest file to scan (KB)": INTEGER, range 1..1048576. */
    private static final String MAX_FILE_SIZE = "1.3.6.1.4.1.2213.12.1.10.6";

    private static FspmcGUIManager guiManager;
    private static DomainManager domainManager;
    private static Policies policies;

    @BeforeClass
    public static void findBeans() throws Exception {
        guiManager = console.guiManager();
        domainManager = console.context.getBean(DomainManager.class);
        // Looked up by the bean name "policies" as well as the type, so the call picks out that
        // one Policies bean.
        policies = console.context.getBean("policies", Policies.class);
    }

    @AfterClass
    public static void endSession() throws Exception {
        // Runs once after all tests, using the console inherited from LoggedInTest.
        console.sessionManager.endSession();
    }

    @After
    public void discardPendingChanges() {
        // Runs after every test, including failed ones, so a change a test leaves pending cannot
        // keep Distribute or Discard enabled, or make isDistributed false, in the next test.
        policies.discard();
    }

    @Test
    public void distributingSendsTheChangesToTheHosts() throws Exception {
        Domain office = domain("Head office");
        Host host = office.getDescendantHosts(new ArrayList<Host>()).get(0);
        // The counter is read as a string and parsed before the change, so that the check after
        // distribution has a baseline to compare against.
        long counterBefore = Long.parseLong(host.getPolicyCounter());
        policies.setLeafSetting(office.getId(), MAX_FILE_SIZE, "2048");
        // The menu item becomes enabled only after the change has been noticed, so clicking before
        // this could hit a disabled action.
        waitUntilEnabled("File.Distribute", true);

        // the toolbar button does what File > Distribute does
        ConsoleDriver.clickLater(guiManager.getToolbarButton("File.Distribute"));

        // Distribution ends with a message dialog; its text confirms success.
        assertTrue(console.closeMessage().contains("have been distributed"));
        // Checked through another console, so the result reflects what the server holds rather
        // than this console's local state.
        assertTrue(otherConsole(Policies.class).isDistributed());
        // The value was set on the host's parent domain, so the host's effective value of 2048
        // shows that it inherits the distributed setting.
        assertEquals("2048", new EffectivePolicies(otherConsole(Policies.class).getDomainPolicies(host.getId()))
                .getLeafSetting(leaf(MAX_FILE_SIZE)));
        // The host is looked up again because the object taken before distribution would still
        // carry the old counter.
        assertTrue(Long.parseLong(domainManager.findDomain(host.getId()).getPolicyCounter()) > counterBefore);
        // With nothing left pending, the command is disabled again.
        waitUntilEnabled("File.Distribute", false);
    }

    @Test
    public void discardingThrowsTheChangesAwayOnlyWhenConfirmed() throws Exception {
        // Laboratory is used here, so this test does not overlap with the Head office change in
        // the distribution test.
        Domain laboratory = domain("Laboratory");
        policies.setLeafSetting(laboratory.getId(), MAX_FILE_SIZE, "1024");
        waitUntilEnabled("File.DiscardChanges", true);

        console.chooseMenuItem("File.DiscardChanges");
        // Answering No keeps the change: the confirmation mentions Discard, and the server still
        // reports changes pending.
        assertTrue(ConsoleDriver.answer("No").contains("Discard"));
        assertFalse(otherConsole(Policies.class).isDistributed());

        console.chooseMenuItem("File.DiscardChanges");
        ConsoleDriver.answer("Yes");
        // After Yes, the command disables itself once nothing is pending. The server then reports
        // everything distributed, and Laboratory no longer has 1024.
        waitUntilEnabled("File.DiscardChanges", false);
        assertTrue(otherConsole(Policies.class).isDistributed());
        assertFalse("1024".equals(new EffectivePolicies(policies.getDomainPolicies(laboratory.getId()))
                .getLeafSetting(leaf(MAX_FILE_SIZE))));
    }

    @Test
    public void theMessagePaneShowsHidesAndEditsMessages() throws Exception {
        final MessageManagerPrv messages = console.context.getBean(MessageManagerPrv.class);
        MessageGroup group = new MessageGroup("Test messages", "Test messages", "test");
        // Three messages with known texts, so copy, cut and delete can each be traced by index:
        // copy index 0 gives "first"; cut index 1 removes "second", leaving [first, third]; delete
        // index 0 then leaves "third".
        for (String text : Arrays.asList("first", "second", "third")) {
            messages.addMessage(group, new Message(Message.Severity.INFO, text, text));
        }
        // The pane and the group's own tab appear asynchronously after the messages are added.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager.getMessageView().getContainer().isShowing() && list("Test messages") != null;
            }
        });

        // View.Message toggles the pane, so choosing it twice hides the pane and then shows it
        // again.
        console.chooseMenuItem("View.Message");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !guiManager.getMessageView().getContainer().isShowing();
            }
        });
        console.chooseMenuItem("View.Message");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager.getMessageView().getContainer().isShowing();
            }
        });

        selectMessage("Test messages", 0);
        console.chooseMenuItem("MsgEdit.Copy");
        waitForClipboard("first");
        // Copying leaves all three messages in place.
        assertEquals(3, messages.getGroupSize("Test messages"));

        selectMessage("Test messages", 1);
        // Ctrl+X in the list reaches the menu's Cut.
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                FList list = list("Test messages");
                // The key event is dispatched to the list directly, so the binding that maps
                // Ctrl+X to Cut is exercised without a real keyboard.
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
                return null;
            }
        });
        waitForGroupSize(messages, 2);
        // Cutting both removes the message and puts its text on the clipboard.
        waitForClipboard("second");

        selectMessage("Test messages", 0);
        console.chooseMenuItem("MsgEdit.DeleteMsg");
        waitForGroupSize(messages, 1);
        assertTrue(messages.getMessageAt("Test messages", 0).toString().contains("third"));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the tab, not the list, has the focus
                guiManager.getMessageView().getContainer().requestFocus();
                // DeleteTab is enabled only while the tab container, not the list, has the focus.
                // Focus moves later, so the request and the state refresh are repeated on every
                // poll.
                guiManager.updateActionStates();
                return guiManager.getMenuItem("MsgEdit.DeleteTab").isEnabled();
            }
        });
        console.chooseMenuItem("MsgEdit.DeleteTab");
        // Deleting the tab empties the group, and its list then disappears from the pane.
        waitForGroupSize(messages, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list("Test messages") == null;
            }
        });
    }

    @Test
    public void switchingTheModeShowsItsViewsAndIsRemembered() throws Exception {
        // Counts the toolbar's components, read on the event thread both before and after the mode
        // round trip.
        Callable<Integer> toolbarButtons = new Callable<Integer>() {
            public Integer call() {
                return guiManager.getToolbarView().getContainer().getComponentCount();
            }
        };
        int buttons = ConsoleDriver.onEventThread(toolbarButtons);
        // The finally block switches back to the advanced mode even when an assertion fails, so
        // later tests find the mode they expect.
        try {
            console.chooseMenuItem("View.Mode.standard");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "standard".equals(guiManager.getCurrentGuiModeId());
                }
            });
            assertTrue(guiManager.getMainWindow().getTitle().contains("Standard"));
            assertNotNull(guiManager.getViewById("summary"));
            assertEquals(Arrays.asList("Summary", "Settings", "Status", "Operations", "Alerts", "Scanning Reports", "Installation"),
                    ConsoleDriver.onEventThread(new Callable<List<String>>() {
                        public List<String> call() {
                            List<String> titles = new ArrayList<String>();
                            for (JTabbedPane views : ConsoleDriver.all(guiManager.getMainWindow(), JTabbedPane.class)) {
                                // The condition checks each pane for a "Summary" tab, so panes
                                // without one add no titles. Only the mode's own view tabs are
                                // collected, in their displayed order.
                                for (int i = 0; views.indexOfTab("Summary") >= 0 && i < views.getTabCount(); i++) {
                                    titles.add(views.getTitleAt(i));
                                }
                            }
                            return titles;
                        }
                    }));
            assertTrue(guiManager.getMenuItem("View.Mode.standard").isSelected());
            // The chosen mode is stored as a session property, which is how it is remembered.
            assertEquals("standard", console.sessionManager.getProperty("fsa.ui.mode"));
        } finally {
            console.chooseMenuItem("View.Mode.<advanced>");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return guiManager.isAdvancedGuiMode();
                }
            });
        }
        assertTrue(guiManager.getMainWindow().getTitle().contains("Advanced"));
        // the custom actions' tool bar buttons are found again, not added once more
        assertEquals(buttons, (int) ConsoleDriver.onEventThread(toolbarButtons));
    }

    @Test
    public void backAndForwardReturnToEarlierSelections() throws Exception {
        final Domain laboratory = domain("Laboratory");
        final Domain servers = domain("Servers");
        // Two selections in a row give Back something to return to.
        console.select(laboratory);
        console.select(servers);

        console.chooseMenuItem("Navigation.Back");
        // Back restores Laboratory as the only selection, and Forward then restores Servers.
        waitForSelection(laboratory);
        console.chooseMenuItem("Navigation.Forward");
        waitForSelection(servers);
    }

    @Test
    public void refreshAllShowsChangesTheConsoleWasNotToldOf() throws Exception {
        // A change made through the console's own connection: the server's notification of it is
        // meant for the others, so only refreshing shows it.
        final Domain servers = domain("Servers");
        Domain changed = servers.cloneForUpdate();
        changed.setComment("Refreshed comment");
        // Updated through this console's own domain tree bean, not through the other console.
        console.context.getBean("domainTree", DomainTree.class).update(Collections.singletonList(changed));

        console.chooseMenuItem("Refresh.All");

        // The local domain model only shows the new comment after Refresh.All has reloaded it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Refreshed comment".equals(domainManager.findDomain(servers.getId()).getComment());
            }
        });
    }

    @Test
    public void changesThatOthersMakeShowWithoutRefreshing() throws Exception {
        final Domain laboratory = domain("Laboratory");
        Domain changed = laboratory.cloneForUpdate();
        changed.setComment("Changed by another console");

        // No menu action follows; the server's notification to this console alone has to bring the
        // new comment.
        otherConsole(DomainTree.class).update(Collections.singletonList(changed));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Changed by another console".equals(domainManager.findDomain(laboratory.getId()).getComment());
            }
        });
    }

    @Test
    public void aHighlightedMenuItemIsDescribedInTheStatusBar() throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                JMenuBar bar = guiManager.getMainWindow().getJMenuBar();
                JMenu file = bar.getMenu(0);
                // Sets the selection path from the bar, through the File menu and its popup, to
                // the Distribute item, as highlighting with the mouse or keys would.
                MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {
                    bar, file, file.getPopupMenu(), guiManager.getMenuItem("File.Distribute")});
                return null;
            }
        });
        waitForStatus("Distribute the policy changes to the hosts");
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return null;
            }
        });
        // With no item highlighted, the status bar shows a single space rather than an empty
        // label.
        waitForStatus(" ");
    }

    @Test
    public void theDomainValuesToolWindowOpensOncePerSetting() throws Exception {
        final Domain office = domain("Head office");
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // Locates the setting for Head office so that its editor, with the Show Domain
                // Values button, is displayed.
                guiManager.locateOid(office, MAX_FILE_SIZE, -1, false);
                return null;
            }
        });
        // Matched by text prefix, so any further text on the button does not affect the lookup.
        final AbstractButton show = waitForButton(guiManager.getMainWindow(), "Show Domain Values");
        ConsoleDriver.clickLater(show);
        final DomainPolicyValuesDialog dialog = ConsoleDriver.waitForWindow(DomainPolicyValuesDialog.class);
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The dialog's table fills asynchronously; Head office appearing in it shows
                    // that the values were loaded.
                    return tableText(ConsoleDriver.find(dialog, JTable.class)).contains("Head office");
                }
            });
            ConsoleDriver.clickLater(show);
            // after the click: the same window is brought to the front, no other one opens
            assertEquals(Collections.singletonList(dialog), ConsoleDriver.onEventThread(new Callable<List<Window>>() {
                public List<Window> call() {
                    List<Window> shown = new ArrayList<Window>();
                    for (Window window : Window.getWindows()) {
                        if (window instanceof DomainPolicyValuesDialog && window.isShowing()) {
                            shown.add(window);
                        }
                    }
                    return shown;
                }
            }));
        } finally {
            // Disposed in finally so that no dialog stays open for later tests, even after a
            // failed assertion.
            ConsoleDriver.onEventThread(new Callable<Void>() {
                public Void call() {
                    dialog.dispose();
                    return null;
                }
            });
        }
    }

    @Test
    public void hostsOfSelectedAlertsCanBeSelectedInTheDomainPane() throws Exception {
        console.select(domainManager.getRootDomain());
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // Opens the alert view for the root domain, so alerts from every host are listed.
                guiManager.navigateTo(null, null, AlertView.VIEW_ID, null, true);
                return null;
            }
        });
        // Carries the table found inside the polling callable out to the later steps.
        final AtomicReference<FTable> table = new AtomicReference<FTable>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Takes the first showing table that has rows, so the test only continues once
                // alerts are present.
                for (FTable candidate : ConsoleDriver.all(guiManager.getViewById(AlertView.VIEW_ID).getComponent(), FTable.class)) {
                    if (candidate.isShowing() && candidate.getRowCount() > 0) {
                        table.set(candidate);
                        return true;
                    }
                }
                return false;
            }
        });
        final Set<Domain> expected = new HashSet<Domain>();
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                table.get().selectAll();
                // The expected set is the domain of each selected alert's host; the Set removes
                // duplicates when one host has several alerts.
                for (Object message : ((ItemsTable<?>) table.get()).getSelectedItems()) {
                    expected.add(domainManager.findDomain(((HostMessage) message).getDomainId()));
                }
                // Ctrl+H in the table
                table.get().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK))
                        .actionPerformed(new ActionEvent(table.get(), ActionEvent.ACTION_PERFORMED, null));
                return null;
            }
        });
        // More than one host is required so the check proves that several hosts are selected, and
        // every one of them must be a Host.
        assertTrue(expected.toString(), expected.size() > 1 && allHosts(new ArrayList<Domain>(expected)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compared as sets, because the order of the domain pane's selection is not fixed.
                return new HashSet<Domain>(guiManager.getSelectedDomains()).equals(expected);
            }
        });
    }

    // ---- helpers

    private static <T> T otherConsole(Class<T> type) {
        // Uses the server inherited from LoggedInTest, so the lookup goes through another
        // console's connection to the same server.
        return ConsoleDriver.otherConsole(server, type);
    }

    private static Domain domain(String name) {
        return console.domainNamed(name);
    }

    private static MIBLeaf leaf(String oid) {
        // Fetches the leaf node for the OID from its own MIB, as EffectivePolicies needs it to
        // read a setting.
        return (MIBLeaf) console.context.getBean(MibManager.class).getMib(oid).getNode(oid, -1);
    }

    /**
     * Returns true for an empty list.
     */
    private static boolean allHosts(List<Domain> domains) {
        for (Domain domain : domains) {
            if (!(domain instanceof Host)) {
                return false;
            }
        }
        return true;
    }

    private static void waitForSelection(final Domain domain) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly one selected domain, not just that the given domain is among
                // the selections.
                return guiManager.getSelectedDomains().equals(Collections.singletonList(domain));
            }
        });
    }

    private static void waitUntilEnabled(final String command, final boolean enabled) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager.getMenuItem(command).isEnabled() == enabled;
            }
        });
    }

    private static void waitForStatus(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Searches every label in the footer's content panel, because the status text is
                // not tied to one known label here.
                for (JLabel label : ConsoleDriver.all(guiManager.getFooter().getContentPanel(), JLabel.class)) {
                    if (text.equals(label.getText())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static AbstractButton waitForButton(final java.awt.Container container, final String text) {
        final AtomicReference<AbstractButton> found = new AtomicReference<AbstractButton>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (AbstractButton button : ConsoleDriver.all(container, AbstractButton.class)) {
                    // The first showing button whose text starts with the given prefix wins;
                    // buttons without text are skipped.
                    if (button.isShowing() && button.getText() != null && button.getText().startsWith(text)) {
                        found.set(button);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get();
    }

    /** The message list of the group's tab, or null when it has none. */
    private static FList list(String group) {
        // Matches by the title of the tab that encloses the list, so the first list found under
        // the group's tab is returned.
        for (FList list : ConsoleDriver.all(guiManager.getMessageView().getContainer(), FList.class)) {
            if (group.equals(tabTitleOf(list))) {
                return list;
            }
        }
        return null;
    }

    private static String tabTitleOf(FList list) {
        // Uses the nearest tabbed pane above the list; a list outside any tabbed pane gives null.
        javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) javax.swing.SwingUtilities
                .getAncestorOfClass(javax.swing.JTabbedPane.class, list);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            // The list may be nested deep inside the tab's component, so descent is tested rather
            // than identity.
            if (javax.swing.SwingUtilities.isDescendingFrom(list, tabs.getComponentAt(i))) {
                return tabs.getTitleAt(i);
            }
        }
        return null;
    }

    /** Selects a message and gives its list the focus, as a click does. */
    private static void selectMessage(final String group, final int index) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                FList list = list(group);
                // Focus arrives later than the request, so the first polls select the row, ask for
                // focus and return false until the list owns the focus.
                if (!list.isFocusOwner()) {
                    list.setSelectedIndex(index);
                    list.requestFocus();
                    return false;
                }
                list.setSelectedIndex(index);
                // Once the list is focused, the index is set again and the action states
                // refreshed; an enabled Copy shows that the selection has reached the actions.
                guiManager.updateActionStates();
                return guiManager.getMenuItem("MsgEdit.Copy").isEnabled();
            }
        });
    }

    private static void waitForGroupSize(final MessageManagerPrv messages, final int size) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Always counts the fixed "Test messages" group, the only group this test fills.
                return messages.getGroupSize("Test messages") == size;
            }
        });
    }

    private static void waitForClipboard(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                // Keeps polling while the clipboard is empty or holds no string. The match uses
                // contains, so text around the message does not matter.
                return contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)
                        && ((String) contents.getTransferData(DataFlavor.stringFlavor)).contains(text);
            }
        });
    }

    private static String tableText(JTable table) {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                // Each cell is followed by a tab and each row by a newline; a null cell value is
                // appended as the text "null".
                text.append(table.getValueAt(row, column)).append('\t');
            }
            text.append('\n');
        }
        return text.toString();
    }
}
