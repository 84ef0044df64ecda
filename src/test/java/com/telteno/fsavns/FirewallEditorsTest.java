package com.telteno.fsavns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.common.awt.WizardDialog;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.standin.StandInServer;

/**
 * The firewall editors of the advanced mode's policy tree (Internet Shield and the Linux server
 * firewall): rules with the rule wizard, services, security levels and application rules, worked
 * as a user does against the stand-in management server, whose policy they change.
 */
public class FirewallEditorsTest {

    private static final String RULES = "1.3.6.1.4.1.2213.25.1.10";
    private static final String SERVICES = "1.3.6.1.4.1.2213.25.1.20";
    private static final String LEVELS = "1.3.6.1.4.1.2213.25.1.30.10";
    private static final String APP_RULES = "1.3.6.1.4.1.2213.25.1.40.10";
    private static final String LINUX_RULES = "1.3.6.1.4.1.2213.45.1.60.20";
    private static final String LINUX_LEVELS = "1.3.6.1.4.1.2213.45.1.60.40.10";

    private static final StandInServer SERVER = new StandInServer();
    private static ConsoleDriver console;
    private static Domain root;

    @BeforeClass
    public static void start() throws Exception {
        console = ConsoleDriver.loggedIn(SERVER, "admin", "admin123");
        root = console.context.getBean(DomainManager.class).getRootDomain();
    }

    @AfterClass
    public static void stop() throws Exception {
        SERVER.stop();
    }

    @Test
    public void theRuleWizardAddsADenyRuleAfterTheSelectedRule() throws Exception {
        JComponent editor = openEditor(RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        assertEquals("Office", selectedItem(editor));
        String firstRule = cell(table, 0, "Description");
        select(table, 0);
        click(editor, "Add After...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        click(wizard, "Deny");
        click(wizard, "Next >");
        click(wizard, "These hosts:");
        setText(wizard, "hostsField", "10.0.0.5");
        toLastPage(wizard);
        setText(wizard, "commentField", "Block the test host");
        click(wizard, "Finish");

        List<String> rule = waitForRow(RULES, "Block the test host");
        assertEquals("1", rule.get(0));
        assertEquals("3", rule.get(3));
        assertEquals("10.0.0.5", rule.get(4));
        assertEquals("all:both", rule.get(5));
        waitForCell(table, 1, "Description", "Block the test host");
        assertEquals(firstRule, cell(table, 0, "Description"));
    }

    @Test
    public void removingAnEditedPredefinedRuleInTheRootRestoresItsDefaults() throws Exception {
        JComponent editor = openEditor(RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        int row = rowOf(table, "Description", "Allow web browsing");
        select(table, row);
        click(editor, "Edit...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "commentField", "Web browsing, changed");
        click(wizard, "Finish");
        waitForRow(RULES, "Web browsing, changed");

        select(table, rowOf(table, "Description", "Web browsing, changed"));
        click(editor, "Remove");
        assertTrue(console.closeMessage().contains("Clear the selected rule?"));
        assertTrue(console.closeMessage().contains("default rules were restored"));
        List<String> restored = waitForRow(RULES, "Allow web browsing");
        assertEquals("Web browsing:out,DNS:out", restored.get(5));
        assertEquals("-2", restored.get(13));
    }

    @Test
    public void theServiceWizardAddsATcpService() throws Exception {
        JComponent editor = openEditor(SERVICES, "com.telteno.fsavns.service.editor.ServicesEditor");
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

        List<String> service = waitForRow(SERVICES, "Remote desktop");
        assertEquals("6", service.get(1));
        assertEquals("3389", service.get(3));
        assertEquals("Terminal services", service.get(5));
        rowOf(ConsoleDriver.find(editor, JTable.class), "Name", "Remote desktop");
    }

    @Test
    public void theSecurityLevelWizardAddsALevelThatTheRulesEditorOffers() throws Exception {
        JComponent editor = openEditor(LEVELS, "com.telteno.fsavns.securitylevel.editor.SecurityLevelsEditor");
        click(editor, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        assertEquals("4", text(wizard, "idField"));
        setText(wizard, "nameField", "Home");
        toLastPage(wizard);
        click(wizard, "Finish");

        List<String> level = waitForRow(LEVELS, "Home");
        assertEquals("4", level.get(0));
        assertEquals("0", level.get(5));
        JComponent rules = openEditor(RULES, "com.telteno.fsavns.rule.editor.RulesEditor");
        assertTrue(items(rules).contains("Home"));
    }

    @Test
    public void theAppRuleWizardMakesARuleForAnUnknownApplication() throws Exception {
        JComponent editor = openEditor(APP_RULES, "com.telteno.fsavns.app.editor.AppRulesEditor");
        JTable unknown = ConsoleDriver.all(editor, JTable.class).get(1);
        select(unknown, rowOf(unknown, "Application", "chat.exe"));
        click(editor, "Create Rule...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // the second Deny is the server rule's
                buttons(wizard, "Deny").get(1).doClick();
                return null;
            }
        });
        click(wizard, "Next >");
        click(wizard, "Customized message:");
        setText(wizard, null, "Chat is not allowed here");
        click(wizard, "Finish");

        List<String> rule = waitForRow(APP_RULES, "chat.exe");
        assertEquals("a1b2c3d4e5f60718293a4b5c6d7e8f9012345678", rule.get(1));
        assertEquals("1", rule.get(2));
        assertEquals("0", rule.get(3));
        assertEquals("1", rule.get(5));
        assertEquals("Chat is not allowed here", rule.get(6));
        waitForCondition(new Callable<Boolean>() {
            public Boolean call() {
                return rowIndex(unknown, "Application", "chat.exe") < 0;
            }
        });
    }

    @Test
    public void theLinuxServerFirewallGetsALevelAndARuleForIt() throws Exception {
        JComponent levels = openEditor(LINUX_LEVELS,
                "com.telteno.fsfw.linux.server.securitylevel.editor.SecurityLevelsEditor");
        click(levels, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "nameField", "Quarantined server");
        toLastPage(wizard);
        click(wizard, "Finish");
        assertEquals("3", waitForRow(LINUX_LEVELS, "Quarantined server").get(0));

        JComponent editor = openEditor(LINUX_RULES, "com.telteno.fsfw.linux.server.rule.editor.RulesEditor");
        assertTrue(buttons(editor, "Allow users to define their own rules").isEmpty());
        setSelectedItem(editor, "Quarantined server");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        select(table, 0);
        click(editor, "Add Before...");
        wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        click(wizard, "Next >");
        click(wizard, "My network");
        toLastPage(wizard);
        setText(wizard, "commentField", "Administration only");
        click(wizard, "Finish");

        List<String> rule = waitForRow(LINUX_RULES, "Administration only");
        assertEquals("3", rule.get(0));
        assertEquals("2", rule.get(3));
        assertEquals("[myNetwork]", rule.get(4));
        assertEquals("", rule.get(12));
        assertEquals(null, rule.get(13));
    }

    // ---- helpers

    /** Shows the node in the advanced mode's policy tree, as a click on it does, and gives its editor. */
    private static JComponent openEditor(final String oid, String editorClassName) throws Exception {
        final GUIManagerPrv guiManager = console.context.getBean(GUIManagerPrv.class);
        if (!ConsoleDriver.onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return guiManager.isAdvancedGuiMode();
            }
        })) {
            console.chooseMenuItem("View.Mode.<advanced>");
            waitForCondition(new Callable<Boolean>() {
                public Boolean call() {
                    return guiManager.isAdvancedGuiMode();
                }
            });
        }
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                guiManager.locateOid(root, oid, -1, false);
                return null;
            }
        });
        final Editor editor = (Editor) console.context.getBean(ExtensionManager.class).loadSessionBean(editorClassName);
        waitForCondition(new Callable<Boolean>() {
            public Boolean call() {
                return editor.getComponent().isShowing();
            }
        });
        return editor.getComponent();
    }

    /** The rows in force at the root domain, read from the management server. */
    private static List<List<String>> rows(String tableOid) {
        MIB mib = console.context.getBean(MibManager.class).getMib(tableOid);
        MIBTable table = (MIBTable) mib.getNode(tableOid, mib.getLatestVersion());
        Policies policies = console.context.getBean(Policies.class);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (PolicyTableRow row : new EffectivePolicies(policies.getDomainPolicies(root.getId())).getTable(table, -1).getRows()) {
            rows.add(row.getValues());
        }
        return rows;
    }

    /** Waits for the server to hold a row with the value in a column and gives it. */
    private static List<String> waitForRow(final String tableOid, final String value) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            for (List<String> row : rows(tableOid)) {
                if (row.contains(value)) {
                    return row;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no row with " + value + " in " + rows(tableOid));
            }
            Thread.sleep(100);
        }
    }

    private static void waitForCondition(Callable<Boolean> condition) {
        ConsoleDriver.waitFor(condition);
    }

    private static void click(final Container container, final String text) throws Exception {
        ConsoleDriver.clickLater(ConsoleDriver.onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return ConsoleDriver.button(container, text);
            }
        }));
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }

    /** Goes on with Next as long as the wizard offers it. */
    private static void toLastPage(final Window wizard) throws Exception {
        for (int page = 0; page < 12 && ConsoleDriver.onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return ConsoleDriver.button(wizard, "Next >").isEnabled();
            }
        }); page++) {
            click(wizard, "Next >");
        }
    }

    private static List<AbstractButton> buttons(Container container, String text) {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        for (AbstractButton button : ConsoleDriver.all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                found.add(button);
            }
        }
        return found;
    }

    /** Types into the text field of the name (null: the one without a name that is enabled). */
    private static void setText(final Container container, final String name, final String text) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                for (JTextField field : ConsoleDriver.all(container, JTextField.class)) {
                    if (name == null ? field.getName() == null && field.isEnabled() && field.isShowing()
                            : name.equals(field.getName())) {
                        field.setText(text);
                        return null;
                    }
                }
                throw new AssertionError("no field " + name);
            }
        });
    }

    private static String text(final Container container, final String name) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                for (JTextField field : ConsoleDriver.all(container, JTextField.class)) {
                    if (name.equals(field.getName())) {
                        return field.getText();
                    }
                }
                throw new AssertionError("no field " + name);
            }
        });
    }

    private static String selectedItem(final Container container) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                return String.valueOf(ConsoleDriver.find(container, JComboBox.class).getSelectedItem());
            }
        });
    }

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

    private static void setSelectedItem(final Container container, final String item) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                ConsoleDriver.find(container, JComboBox.class).setSelectedItem(item);
                return null;
            }
        });
    }

    private static void select(final JTable table, final int row) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                table.setRowSelectionInterval(row, row);
                return null;
            }
        });
    }

    private static String cell(final JTable table, final int row, final String column) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                return String.valueOf(table.getValueAt(row, columnIndex(table, column)));
            }
        });
    }

    private static void waitForCell(final JTable table, final int row, final String column, final String value) {
        waitForCondition(new Callable<Boolean>() {
            public Boolean call() {
                return row < table.getRowCount()
                    && value.equals(String.valueOf(table.getValueAt(row, columnIndex(table, column))));
            }
        });
    }

    /** Waits for a row of the table with the value in the column and gives its index. */
    private static int rowOf(final JTable table, final String column, final String value) throws Exception {
        waitForCondition(new Callable<Boolean>() {
            public Boolean call() {
                return rowIndex(table, column, value) >= 0;
            }
        });
        return ConsoleDriver.onEventThread(new Callable<Integer>() {
            public Integer call() {
                return rowIndex(table, column, value);
            }
        });
    }

    private static int columnIndex(JTable table, String name) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (name.equals(table.getColumnName(column))) {
                return column;
            }
        }
        throw new AssertionError("no column " + name);
    }

    private static int rowIndex(JTable table, String column, String value) {
        int columnIndex = columnIndex(table, column);
        for (int row = 0; row < table.getRowCount(); row++) {
            if (value.equals(String.valueOf(table.getValueAt(row, columnIndex)))) {
                return row;
            }
        }
        return -1;
    }
}
