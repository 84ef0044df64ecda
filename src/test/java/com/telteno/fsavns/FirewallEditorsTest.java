/*
 * Works the firewall editors through ConsoleDriver as a logged-in console. Each test opens an
 * editor at a policy tree node, drives its wizard or buttons, then polls the stored policy table
 * with waitForRow or tableRows and compares chosen cells. All tests share the root domain found
 * once in findRoot and edit its policy, so a change one test leaves behind can be seen by the
 * next. Swing state is read only inside onEventThread callables. Waiting runs on the test thread
 * through waitFor or 30 second loops, such as waitForUdr, which checks the users' rules row of a
 * domain.
 */
package com.telteno.fsavns;

import static com.telteno.fspmc.ConsoleDriver.buttons;
import static com.telteno.fspmc.ConsoleDriver.cell;
import static com.telteno.fspmc.ConsoleDriver.click;
import static com.telteno.fspmc.ConsoleDriver.columnIndex;
import static com.telteno.fspmc.ConsoleDriver.fieldText;
import static com.telteno.fspmc.ConsoleDriver.rowIndex;
import static com.telteno.fspmc.ConsoleDriver.rowOf;
import static com.telteno.fspmc.ConsoleDriver.selectRow;
import static com.telteno.fspmc.ConsoleDriver.setText;
import static com.telteno.fspmc.ConsoleDriver.toLastPage;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.WizardDialog;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspms.api.domain.Domain;

/**
 * The firewall editors of the advanced mode's policy tree (Internet Shield and the Linux server
 * firewall): rules with the rule wizard, services, security levels and application rules, worked
 * as a user does against the stand-in management server, whose policy they change.
 */
public class FirewallEditorsTest extends ConsoleDriver.LoggedInTest {

    /**
     * Node identifiers for the rules, services, security levels and application rules tables, and
     * for the Linux server firewall's rules and levels. Each is used both to open an editor and to
     * read the stored rows.
     */
    private static final String RULES = "1.3.6.1.4.1.2213.25.1.10";
    private static final String SERVICES = "1.3.6.1.4.1.2213.25.1.20";
    private static final String LEVELS = "1.3.6.1.4.1.2213.25.1.30.10";
    private static final String APP_RULES = "1.3.6.1.4.1.2213.25.1.40.10";
    private static final String LINUX_RULES = "1.3.6.1.4.1.2213.45.1.60.20";
    private static final String LINUX_LEVELS = "1.3.6.1.4.1.2213.45.1.60.40.10";

    /**
     * Used by openRules both to open the editor and to load the same editor's session bean, so the
     * two names must stay equal.
     */
    private static final String RULES_EDITOR = "com.telteno.fsavns.rule.editor.RulesEditor";
    /**
     * Found by this label text as a checkbox on the Internet Shield rules editor. The Linux rules
     * editor must have no button with this text.
     */
    private static final String ALLOW_UDR = "Allow users to define their own rules";

    private static Domain root;

    @BeforeClass
    public static void findRoot() {
        // All tests edit the policy of the domain found by the empty name. Head office is looked
        // up separately where it is needed.
        root = console.domain("");
    }

    @Test
    public void theRuleWizardAddsADenyRuleAfterTheSelectedRule() throws Exception {
        // The rules editor opens on the Office level. A rule added through the wizard after the
        // first row lands at row 1. Turning on the users' rules box then leaves the root with one
        // enabled users' rules row.
        JComponent editor = console.openEditor(root, RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        assertEquals("Office", selectedItem(editor));
        // The first description is kept so the test can prove that the new rule was inserted after
        // it, not in its place.
        String firstRule = cell(table, 0, "Description");
        selectRow(table, 0);
        click(editor, "Add After...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        click(wizard, "Deny");
        click(wizard, "Next >");
        click(wizard, "These hosts:");
        setText(wizard, "hostsField", "10.0.0.5");
        toLastPage(wizard);
        setText(wizard, "commentField", "Block the test host");
        click(wizard, "Finish");

        // The stored row must hold "1" in column 0, "3" in column 3, the typed host in column 4
        // and "all:both" in column 5.
        List<String> rule = console.waitForRow(root, RULES, "Block the test host");
        assertEquals("1", rule.get(0));
        assertEquals("3", rule.get(3));
        assertEquals("10.0.0.5", rule.get(4));
        assertEquals("all:both", rule.get(5));
        waitForCell(table, 1, "Description", "Block the test host");
        assertEquals(firstRule, cell(table, 0, "Description"));

        // The click is expected to turn the box on. waitForUdr then requires exactly one users'
        // rules row with enabled "1"; it fails if the box was already on and the click turned it
        // off.
        click(editor, ALLOW_UDR);
        waitForUdr(root, "1");
    }

    @Test
    public void aMovedRuleStaysSelectedSoItMovesOnWithTheNextClick() throws Exception {
        // The moved rule has to stay selected, or the second click would move some other row.
        JComponent editor = openRules(root);
        final JTable table = ConsoleDriver.find(editor, JTable.class);
        String second = cell(table, 1, "Description");
        String third = cell(table, 2, "Description");
        selectRow(table, 2);
        click(editor, "Move Up");
        waitForCell(table, 1, "Description", third);
        // After Move Up, row 2 goes to row 1. The selection must follow it to row 1, so that Move
        // Down brings the same rule back to row 2 and row 1 again holds the former second rule.
        assertEquals(1, (int) ConsoleDriver.onEventThread(new Callable<Integer>() {
            public Integer call() {
                return table.getSelectedRow();
            }
        }));
        click(editor, "Move Down");
        waitForCell(table, 2, "Description", third);
        assertEquals(second, cell(table, 1, "Description"));
    }

    @Test
    public void aSubdomainTurnsTheInheritedRulesOfUsersOffAndOnAndClearsItsOwnRow() throws Exception {
        // Makes sure the root allows users' rules. The Head office editor must then show the box
        // as inherited (selected and dimmed) and can override it with its own row, which "Clear
        // the rules of users" removes again.
        JComponent editor = openRules(root);
        // enabledHere records that this test turned the box on itself, so it turns the box off
        // again at the end and leaves the root as it found it.
        boolean enabledHere = !checkBox(editor, ALLOW_UDR).isSelected();
        if (enabledHere) {
            click(editor, ALLOW_UDR);
        }
        waitForUdr(root, "1");
        Domain headOffice = console.domain("Head office");
        editor = openRules(headOffice);
        final FCheckBox allow = checkBox(editor, ALLOW_UDR);
        waitForBox(allow, true, true);
        final JTable table = ConsoleDriver.find(editor, JTable.class);
        // Lists every row whose Enabled cell has no value yet still renders as a checkbox. The
        // expected result is an empty list, printed "[]".
        assertEquals("[]", ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                // the rows of subdomains and of users have no value of their own to show
                List<Integer> boxesWithoutValue = new ArrayList<Integer>();
                int enabled = columnIndex(table, "Enabled");
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (table.getValueAt(row, enabled) == null
                            && table.prepareRenderer(table.getCellRenderer(row, enabled), row, enabled) instanceof JCheckBox) {
                        boxesWithoutValue.add(row);
                    }
                }
                return boxesWithoutValue.toString();
            }
        }));

        // Unchecking writes the domain's own row with "0", and the box becomes unselected and no
        // longer dimmed. Checking again writes "1", and the box is selected but still not dimmed,
        // because the value is now the domain's own.
        click(editor, ALLOW_UDR);
        waitForUdr(headOffice, "0");
        waitForBox(allow, false, false);
        click(editor, ALLOW_UDR);
        waitForUdr(headOffice, "1");
        waitForBox(allow, true, false);
        // Clearing removes the domain's own value, so the box returns to selected and dimmed, the
        // look of an inherited value.
        click(editor, "Clear the rules of users");
        waitForBox(allow, true, true);
        waitForUdr(headOffice, "1");

        if (enabledHere) {
            click(openRules(root), ALLOW_UDR);
            waitForUdr(root, "0");
        }
    }

    @Test
    public void removingAnEditedPredefinedRuleInTheRootRestoresItsDefaults() throws Exception {
        // A predefined rule of the root that was edited and is then removed comes back with its
        // default values. The Remove click shows a confirmation and then a notice, and each must
        // be closed in turn.
        JComponent editor = console.openEditor(root, RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        int row = rowOf(table, "Description", "Allow web browsing");
        selectRow(table, row);
        click(editor, "Edit...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "commentField", "Web browsing, changed");
        click(wizard, "Finish");
        console.waitForRow(root, RULES, "Web browsing, changed");

        selectRow(table, rowOf(table, "Description", "Web browsing, changed"));
        click(editor, "Remove");
        // closeMessage is called once per message box, in the order the boxes appear: first the
        // question, then the notice of the restore.
        assertTrue(console.closeMessage().contains("Clear the selected rule?"));
        assertTrue(console.closeMessage().contains("default rules were restored"));
        // The restored row is found by its original description. It must again carry the defaults
        // in columns 5 and 13.
        List<String> restored = console.waitForRow(root, RULES, "Allow web browsing");
        assertEquals("Web browsing:out,DNS:out", restored.get(5));
        assertEquals("-2", restored.get(13));
    }

    @Test
    public void theServiceWizardAddsATcpService() throws Exception {
        // The service wizard is stepped through three pages to reach the responder port field. The
        // stored service must then hold "6" in column 1, the port in column 3 and the comment in
        // column 5.
        JComponent editor = console.openEditor(root, SERVICES, "com.telteno.fsavns.service.editor.ServicesEditor");
        click(editor, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "nameField", "Remote desktop");
        setText(wizard, "commentField", "Terminal services");
        click(wizard, "Next >");
        click(wizard, "Next >");
        click(wizard, "Next >");
        setText(wizard, "responderPortsField", "3389");
        toLastPage(wizard);
        click(wizard, "Finish");

        List<String> service = console.waitForRow(root, SERVICES, "Remote desktop");
        assertEquals("6", service.get(1));
        assertEquals("3389", service.get(3));
        assertEquals("Terminal services", service.get(5));
        rowOf(ConsoleDriver.find(editor, JTable.class), "Name", "Remote desktop");
    }

    @Test
    public void theSecurityLevelWizardAddsALevelThatTheRulesEditorOffers() throws Exception {
        // The level wizard suggests id 4 and keeps Next disabled while the name is blank. A level
        // added with a proper name is stored with that id and then offered in the rules editor's
        // level box.
        JComponent editor = console.openEditor(root, LEVELS, "com.telteno.fsavns.securitylevel.editor.SecurityLevelsEditor");
        click(editor, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        assertEquals("4", fieldText(wizard, "idField"));
        // A name of spaces only counts as empty. Next's enabled state is read on the event thread.
        setText(wizard, "nameField", "   ");
        final AbstractButton next = ConsoleDriver.button(wizard, "Next >");
        assertFalse(ConsoleDriver.onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return next.isEnabled();
            }
        }));
        setText(wizard, "nameField", "Home");
        toLastPage(wizard);
        click(wizard, "Finish");

        List<String> level = console.waitForRow(root, LEVELS, "Home");
        assertEquals("4", level.get(0));
        // Column 5 of the new level is "0". Afterwards the rules editor is opened again, and its
        // level combo box must list "Home".
        assertEquals("0", level.get(5));
        JComponent rules = console.openEditor(root, RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        assertTrue(items(rules).contains("Home"));
    }

    @Test
    public void theAppRuleWizardMakesARuleForAnUnknownApplication() throws Exception {
        // Index 1 of the editor's tables lists unknown applications. A rule made from one of them
        // is stored with the values set in the wizard, and the application then leaves the unknown
        // list.
        JComponent editor = console.openEditor(root, APP_RULES, "com.telteno.fsavns.app.editor.AppRulesEditor");
        JTable unknown = ConsoleDriver.all(editor, JTable.class).get(1);
        selectRow(unknown, rowOf(unknown, "Application", "chat.exe"));
        click(editor, "Create Rule...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        // The wizard has more than one Deny button. The one at index 1 is clicked directly on the
        // event thread, since click would find the buttons by text alone.
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // the second Deny is the server rule's
                buttons(wizard, "Deny").get(1).doClick();
                return null;
            }
        });
        click(wizard, "Next >");
        click(wizard, "Customized message:");
        // A null field name types the custom message into the wizard's unnamed text field.
        setText(wizard, null, "Chat is not allowed here");
        click(wizard, "Finish");

        List<String> rule = console.waitForRow(root, APP_RULES, "chat.exe");
        // Column 1 must hold the fixed digest string the unknown application was reported with.
        // The next four columns checked hold the settings the wizard wrote.
        assertEquals("a1b2c3d4e5f60718293a4b5c6d7e8f9012345678", rule.get(1));
        assertEquals("1", rule.get(2));
        assertEquals("0", rule.get(3));
        assertEquals("1", rule.get(5));
        assertEquals("Chat is not allowed here", rule.get(6));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowIndex(unknown, "Application", "chat.exe") < 0;
            }
        });
    }

    @Test
    public void theLinuxServerFirewallGetsALevelAndARuleForIt() throws Exception {
        // The Linux server firewall has its own levels, and a new level gets id 3. Its rules
        // editor offers that level and has no users' rules checkbox. A rule added before the first
        // row of the level is stored under the level's id.
        JComponent levels = console.openEditor(root, LINUX_LEVELS,
                "com.telteno.fsfw.linux.server.securitylevel.editor.SecurityLevelsEditor");
        click(levels, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "nameField", "Quarantined server");
        toLastPage(wizard);
        click(wizard, "Finish");
        assertEquals("3", console.waitForRow(root, LINUX_LEVELS, "Quarantined server").get(0));

        JComponent editor = console.openEditor(root, LINUX_RULES, "com.telteno.fsfw.linux.server.rule.editor.RulesEditor");
        assertTrue(buttons(editor, "Allow users to define their own rules").isEmpty());
        // Selecting the new level in the combo box makes the rules table show that level's rules,
        // so row 0 below belongs to it.
        setSelectedItem(editor, "Quarantined server");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        selectRow(table, 0);
        click(editor, "Add Before...");
        wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        click(wizard, "Next >");
        click(wizard, "My network");
        toLastPage(wizard);
        setText(wizard, "commentField", "Administration only");
        click(wizard, "Finish");

        List<String> rule = console.waitForRow(root, LINUX_RULES, "Administration only");
        assertEquals("3", rule.get(0));
        assertEquals("2", rule.get(3));
        assertEquals("[myNetwork]", rule.get(4));
        // Column 12 of the stored rule is an empty string, while column 13 has no value at all and
        // comes back as null.
        assertEquals("", rule.get(12));
        assertEquals(null, rule.get(13));
    }

    // ---- helpers

    /** Opens the rules editor at the domain and waits until it shows the domain's rules. */
    private static JComponent openRules(final Domain domain) throws Exception {
        // openEditor can return while the editor is still showing another domain. The session
        // bean, loaded by the same class name, is polled until it has started and its editing
        // session is on the requested domain, compared by id.
        JComponent component = console.openEditor(domain, RULES, RULES_EDITOR);
        final AbstractEditor editor = (AbstractEditor) console.context.getBean(ExtensionManager.class).loadSessionBean(RULES_EDITOR);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isStarted() && editor.getEditingSession().getDomain().getId() == domain.getId();
            }
        });
        return component;
    }

    private static FCheckBox checkBox(Container container, String text) {
        // The first button with this text is cast to FCheckBox, because the tests also need
        // isDimmed, which a plain JCheckBox lacks.
        return (FCheckBox) buttons(container, text).get(0);
    }

    /** Waits until the domain's rules of the first security level hold one users' rules row, enabled as given. */
    private static void waitForUdr(Domain domain, String enabled) throws Exception {
        // Each pass collects column 2 of every row with "1" in column 0 and "4" in column 3. The
        // wait ends only when there is exactly one such row and its value equals enabled, so zero
        // rows or two rows keep it waiting. On timeout the values found are shown in the failure
        // message.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<String> udrEnabled = new ArrayList<String>();
            for (List<String> row : console.tableRows(domain, RULES)) {
                if ("1".equals(row.get(0)) && "4".equals(row.get(3))) {
                    udrEnabled.add(row.get(2));
                }
            }
            if (udrEnabled.equals(Collections.singletonList(enabled))) {
                return;
            }
            assertTrue(udrEnabled.toString(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * Waits until both the selected state and the dimmed state match. A box that is only selected,
     * or only dimmed, keeps the wait going.
     */
    private static void waitForBox(final FCheckBox box, final boolean selected, final boolean dimmed) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return box.isSelected() == selected && box.isDimmed() == dimmed;
            }
        });
    }

    /**
     * Reads the first combo box of the container on the event thread. String.valueOf turns a null
     * selection into "null" instead of throwing.
     */
    private static String selectedItem(final Container container) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                return String.valueOf(ConsoleDriver.find(container, JComboBox.class).getSelectedItem());
            }
        });
    }

    /**
     * Copies the combo box items by index on the event thread, so the list isn't read while Swing
     * is changing it.
     */
    private static List<String> items(final Container container) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<List<String>>() {
            public List<String> call() {
                JComboBox<?> box = ConsoleDriver.find(container, JComboBox.class);
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < box.getItemCount(); i++) {
                    items.add(String.valueOf(box.getItemAt(i)));
                }
                return items;
            }
        });
    }

    /**
     * Sets the first combo box's selection on the event thread. The box's listeners then react
     * just as they would to a user's choice.
     */
    private static void setSelectedItem(final Container container, final String item) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                ConsoleDriver.find(container, JComboBox.class).setSelectedItem(item);
                return null;
            }
        });
    }

    /**
     * Checks the row count first, because the table may briefly have fewer rows while it reloads
     * after a change. String.valueOf lets an empty cell be compared as "null" instead of throwing.
     */
    private static void waitForCell(final JTable table, final int row, final String column, final String value) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row < table.getRowCount()
                    && value.equals(String.valueOf(table.getValueAt(row, columnIndex(table, column))));
            }
        });
    }
}
