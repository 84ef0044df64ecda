/*
 * Drives the console's Swing editors through ConsoleDriver as a logged-in session. Each test opens
 * an editor at a policy tree node of the root domain, clicks buttons and fills dialogs or wizards,
 * then polls the policy table kept for that node with console.waitForRow or tableRows until the
 * change shows. Swing state is read and changed only inside onEventThread callables or invokeLater
 * runnables. Waiting is done on the test thread with waitFor or with explicit 30 second polling
 * loops, which fail through assertTrue once the deadline passes. The root domain is looked up once
 * and shared by every test and by the quarantine helper.
 */
package com.telteno.fsav;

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
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.WizardDialog;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.quarantine.Quarantine;
import com.telteno.fspms.api.quarantine.QuarantinedObject;
import com.telteno.fspms.api.quarantine.QuarantinedObjectsReader;

/**
 * The product extension editors of the policy tree other than the firewall's: quarantine actions,
 * allowed spyware, update proxies, alert forwarding, the MS Exchange scanning tasks (old and new)
 * and the policy migration node, worked as a user does against the stand-in management server,
 * whose policy they change.
 */
public class ExtensionEditorsTest extends ConsoleDriver.LoggedInTest {

    /**
     * Each node identifier is used twice: by openEditor to select the node whose editor is
     * checked, and by waitForRow or tableRows to read the rows that the editor wrote. The editor
     * class named next to it in openEditor must match the editor the console shows for that node.
     */
    private static final String QUARANTINE_ACTIONS = "1.3.6.1.4.1.2213.12.1.50.10";
    private static final String ALLOWED_SPYWARE = "1.3.6.1.4.1.2213.38.1.20";
    private static final String PROXIES = "1.3.6.1.4.1.2213.30.1.20";
    private static final String ALERT_FORWARDING = "1.3.6.1.4.1.2213.11.1.18.20";
    private static final String SCANNING_TASKS = "1.3.6.1.4.1.2213.20.1.200.10";
    private static final String SCHEDULED_TASKS = "1.3.6.1.4.1.2213.20.1.300.40.10";
    private static final String POLICY_MIGRATION = "1.3.6.1.4.1.2213.20.1.500";
    private static final String FILE_LISTS = "1.3.6.1.4.1.2213.20.1.300.50.10";
    private static final String LINUX_SERVICES = "1.3.6.1.4.1.2213.45.1.60.30";

    private static Domain root;

    @BeforeClass
    public static void findRoot() {
        // Looked up by the empty name. Every test here edits the policy of this one domain, so
        // changes made by one test stay visible to the tests after it.
        root = console.domain("");
    }

    @Test
    public void aReleasedFileLeavesTheQuarantineOfTheHostsAndThenItsActionGoes() throws Exception {
        // Releasing a quarantined file adds an action row to the policy, moves the object from the
        // first table to the second, and announces the change. After distribution the hosts
        // release the file, the action row is then cleared, and the file name appears in a
        // quarantine message.
        JComponent editor = console.openEditor(root, QUARANTINE_ACTIONS, "com.telteno.fsav.quarantine.QuarantineActionsTableEditor");
        // The editor holds two tables. Index 0 is the list of quarantined objects. Index 1 is
        // checked below for the released object.
        final JTable quarantined = ConsoleDriver.all(editor, JTable.class).get(0);
        selectRow(quarantined, rowOf(quarantined, "Infection", "Trojan.Example.A"));
        click(editor, "Release");

        // waitForRow polls the node's table until a row holding the value appears, then returns
        // that row's cells. Here column 0 must be the file's full path and column 2 must be "1".
        List<String> action = console.waitForRow(root, QUARANTINE_ACTIONS, "Trojan.Example.A");
        assertEquals("C:\\Users\\ben\\Downloads\\invoice.pdf.exe", action.get(0));
        assertEquals("1", action.get(2));
        // The editor updates after the click returns, so the first table is polled until it no
        // longer has the row. rowIndex gives a negative index when no row matches.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowIndex(quarantined, "Infection", "Trojan.Example.A") < 0;
            }
        });
        rowOf(ConsoleDriver.all(editor, JTable.class).get(1), "Infection", "Trojan.Example.A");

        // the hosts release the file once they have the policy; the action is then cleared
        console.chooseMenuItem("File.Distribute");
        assertTrue(console.closeMessage().contains("distributed"));
        final Quarantine quarantine = console.context.getBean(Quarantine.class);
        // The deadline is 30 seconds with a 200 ms sleep per pass, so about 150 reads of the
        // quarantine are made before assertTrue fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (isQuarantined(quarantine, "Trojan.Example.A")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // The editor of the parent node is opened, then the actions editor is opened again, before
        // the action table is polled.
        console.openEditor(root, "1.3.6.1.4.1.2213.12.1.50", "com.telteno.fsa.policy.editors.TreeEditor");
        console.openEditor(root, QUARANTINE_ACTIONS, "com.telteno.fsav.quarantine.QuarantineActionsTableEditor");
        end = System.currentTimeMillis() + 30000;
        // The rows are joined into one string and searched. A cell anywhere that contains the
        // infection name keeps the loop going, for at most 30 seconds with 100 ms sleeps.
        while (console.tableRows(root, QUARANTINE_ACTIONS).toString().contains("Trojan.Example.A")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        MessageManagerPrv messages = console.context.getBean(MessageManagerPrv.class);
        // Only the newest message, at index 0 of the Quarantine category, is checked for the file
        // name.
        assertTrue(messages.getMessageAt("Quarantine", 0).toString().contains("invoice.pdf.exe"));
    }

    @Test
    public void allowingReportedSpywareAddsItToTheAllowedList() throws Exception {
        // Allowing a reported spyware item adds it to the allowed list stored at the node, and the
        // allowed table shows it too. The reported table must also render its severity and time as
        // text.
        JComponent editor = console.openEditor(root, ALLOWED_SPYWARE, "com.telteno.fsasw.ignored.IgnoredSpywareEditor");
        // In this editor index 1 is the table of reported spyware. Index 0, used at the end of the
        // test, is the table of allowed items.
        JTable reported = ConsoleDriver.all(editor, JTable.class).get(1);
        final int ben = rowOf(reported, "Host", "Ben's laptop");
        // prepareRenderer works on Swing components, so it runs on the event thread. The severity
        // label and the time label are joined with "|" so that both come back as a single string.
        String shown = ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                int severity = columnIndex(reported, "Severity");
                int time = columnIndex(reported, "Time");
                return ((JLabel) reported.prepareRenderer(reported.getCellRenderer(ben, severity), ben, severity)).getText()
                    + "|" + ((JLabel) reported.prepareRenderer(reported.getCellRenderer(ben, time), ben, time)).getText();
            }
        });
        // "Medium|" has seven characters, so substring(7) is the rendered time. It is parsed with
        // the default locale's short date and short time format, the format the renderer is
        // expected to use.
        assertTrue(shown, shown.startsWith("Medium|"));
        Date detected = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(shown.substring(7));
        // The detection time must lie within one hour of three days ago. 3 * 24 * 3600 * 1000L is
        // 259,200,000 ms, worked out as a long. SHORT formats drop the seconds, which the one-hour
        // tolerance absorbs.
        assertTrue(shown, Math.abs(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - detected.getTime()) < 3600 * 1000L);
        // Unlike the rendered text above, cell here yields the model's time, a plain count of
        // seconds. It is compared with now / 1000 minus 259,200 seconds, with a tolerance of 3600
        // seconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - 3 * 24 * 3600 - Long.parseLong(cell(reported, rowOf(reported, "Status", "In quarantine"), "Time"))) < 3600);
        selectRow(reported, ben);
        click(editor, "Allow Spyware...");
        // The dialog lists the spyware of the selected row, so its first row must be named
        // Toolbar.
        Window dialog = waitForDialog("Allow Spyware");
        assertEquals("Toolbar", cell(ConsoleDriver.find(dialog, JTable.class), 0, "Name"));
        click(dialog, "OK");

        // Column 0 of the new allowed row holds the type "spyware".
        List<String> allowed = console.waitForRow(root, ALLOWED_SPYWARE, "Toolbar");
        assertEquals("spyware", allowed.get(0));
        rowOf(ConsoleDriver.all(editor, JTable.class).get(0), "Name", "Toolbar");
    }

    @Test
    public void aProxyServerIsAddedWithTheSuggestedPriority() throws Exception {
        // The proxy dialog proposes a priority. The test keeps it, so the saved row must carry the
        // same value.
        JComponent editor = console.openEditor(root, PROXIES, "com.telteno.fsaua.proxy.PmProxyServersEditor");
        click(editor, "Add...");
        Window dialog = waitForDialog("Management Server Proxy");
        // For this policy the suggested priority is 10. It must reach column 0 of the stored row
        // unchanged, and column 2 must be "1".
        assertEquals("10", fieldText(dialog, "priorityField"));
        setText(dialog, "addressField", "http://proxy.corp.example:8080");
        click(dialog, "OK");

        List<String> proxy = console.waitForRow(root, PROXIES, "http://proxy.corp.example:8080");
        assertEquals("10", proxy.get(0));
        assertEquals("1", proxy.get(2));
    }

    @Test
    public void alertsOfASeverityAreForwardedByEmailToTheAddressGiven() throws Exception {
        // Toggling the E-mail method of a severity row with the keyboard opens the recipients
        // dialog. The address entered there must end up in that row's list of forwarding methods.
        JComponent editor = console.openEditor(root, ALERT_FORWARDING, "com.telteno.fsma.alert.AlertForwardingTableEditor");
        JTable table = ConsoleDriver.find(editor, JTable.class);
        // Row 2 is toggled through the table's own Space key action rather than a mouse click. The
        // helper below explains the reason.
        pressSpace(table, 2, "E-mail");
        Window dialog = waitForDialog("Alert Recipients");
        click(dialog, "Use the same address for all products");
        setText(dialog, "addresses", "security@corp.example");
        click(dialog, "OK");

        // Column 1 holds a comma-separated list of methods. The first check accepts either of two
        // orderings the editor may write, and the second check requires the address.
        String methods = console.waitForRow(root, ALERT_FORWARDING, "3", "2.5").get(1);
        assertTrue(methods, methods.startsWith("10,2.3,") || methods.contains(",2.5"));
        assertTrue(methods, methods.contains("security@corp.example"));
    }

    @Test
    public void aScanningTaskOfTheOlderExchangeProductGetsASerialNumberAndItsStartTime() throws Exception {
        // Adding a task through the wizard of the older Exchange product must store a numeric
        // serial in column 0 and a start time in column 2. The editor's table must show that same
        // time.
        JComponent editor = console.openEditor(root, SCANNING_TASKS, "com.telteno.fsav4mse.scheduling.SchedulingEditor");
        click(editor, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        // A null field name makes setText fill the wizard's unnamed text field, here the task
        // name.
        setText(wizard, null, "Nightly scan");
        // the mailbox and the public folder scanning pages each offer it
        assertEquals(2, ConsoleDriver.buttons(wizard, "Scan embedded OLE objects").size());
        toLastPage(wizard);
        click(wizard, "Finish");

        List<String> task = console.waitForRow(root, SCANNING_TASKS, "Nightly scan");
        // The serial must contain digits only. Its value isn't checked, only that the editor
        // assigned one.
        assertTrue(task.get(0), task.get(0).matches("\\d+"));
        // The start time is stored in seconds. It must be within one day (86,400 s) of now.
        long startTime = Long.parseLong(task.get(2));
        assertTrue(Math.abs(startTime - System.currentTimeMillis() / 1000) < 24 * 3600);
        JTable table = ConsoleDriver.find(editor, JTable.class);
        int row = rowOf(table, "Name", "Nightly scan");
        // The table shows the stored seconds, times 1000 to get milliseconds, formatted with the
        // default locale's medium date and short time. Any other format or time zone makes this
        // cell differ.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(1000 * startTime)),
                cell(table, row, "Start time"));
    }

    @Test
    public void aScheduledTaskOfTheNewerExchangeProductIsAddedWithItsFileLists() throws Exception {
        // The newer Exchange product's wizard stores a weekly task. Its summary page must show
        // "Yes" before Finish, and the stored row must carry the wizard's values in the columns
        // checked below.
        JComponent editor = console.openEditor(root, SCHEDULED_TASKS, "com.telteno.fsav4mse.scheduling.mse7.ScheduledTasksEditor");
        click(editor, "Add...");
        Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        setText(wizard, "valueField", "Weekend scan");
        click(wizard, "Weekly");
        toLastPage(wizard);
        // The summary on the last page is a JEditorPane. Its whole document text is read on the
        // event thread.
        String summary = ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() throws Exception {
                javax.swing.text.Document text = ConsoleDriver.find(wizard, javax.swing.JEditorPane.class).getDocument();
                return text.getText(0, text.getLength());
            }
        });
        assertTrue(summary, summary.contains("Yes"));
        click(wizard, "Finish");

        List<String> task = console.waitForRow(root, SCHEDULED_TASKS, "Weekend scan");
        assertTrue(task.get(0), task.get(0).matches("\\d+"));
        // Besides the numeric serial in column 0, only columns 3, 19 and 26 are checked. Those are
        // the schedule choice and two of the values the wizard set on its own.
        assertEquals("2", task.get(3));
        assertEquals("All files", task.get(19));
        assertEquals("Infection removed", task.get(26));
        rowOf(ConsoleDriver.find(editor, JTable.class), "Name", "Weekend scan");
    }

    @Test
    public void theFileListsLinkOfTheTaskWizardEditsTheFileListsOfTheDomain() throws Exception {
        // A link inside the task wizard opens the domain's file lists. Adding and renaming a list
        // there saves the change to the FILE_LISTS node right away, without any error box.
        JComponent editor = console.openEditor(root, SCHEDULED_TASKS, "com.telteno.fsav4mse.scheduling.mse7.ScheduledTasksEditor");
        click(editor, "Add...");
        final Window wizard = ConsoleDriver.waitForWindow(WizardDialog.class);
        // Four clicks on Next reach the wizard page that holds the File lists link.
        for (int page = 0; page < 4; page++) {
            click(wizard, "Next >");
        }
        // Only a link that is both showing and enabled is taken, since links with that text may
        // exist on pages that are hidden. clickLater queues the click without waiting for it, so
        // the test thread can go on to wait for the dialog the link opens.
        ConsoleDriver.clickLater(ConsoleDriver.onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (AbstractButton link : ConsoleDriver.all(wizard, AbstractButton.class)) {
                    if ("File lists".equals(link.getText()) && link.isShowing() && link.isEnabled()) {
                        return link;
                    }
                }
                throw new AssertionError("no link to the file lists");
            }
        }));
        Window fileLists = waitForDialog("File lists");
        final JTable table = ConsoleDriver.find(fileLists, JTable.class);
        rowOf(table, "Name", "Executable files");
        // A new list gets the default name "List 4", which must reach the policy before the rename
        // starts.
        click(fileLists, "Add...");
        final int row = rowOf(table, "Name", "List 4");
        console.waitForRow(root, FILE_LISTS, "List 4");
        // The rename goes through the table's own cell editor: edit the cell, type into its text
        // component, stop editing. stopCellEditing commits the text in the way a user's Enter
        // would.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.editCellAt(row, columnIndex(table, "Name"));
                ConsoleDriver.find((Container) table.getEditorComponent(), JTextComponent.class).setText("Office documents");
                table.getCellEditor().stopCellEditing();
            }
        });
        rowOf(table, "Name", "Office documents");
        console.waitForRow(root, FILE_LISTS, "Office documents");
        // The rename must not have raised any message box. A showing window that holds a
        // JOptionPane fails the test.
        for (Window window : Window.getWindows()) {
            assertTrue(!window.isShowing() || ConsoleDriver.all(window, JOptionPane.class).isEmpty());
        }
        click(fileLists, "Close");
        click(wizard, "Cancel");
        // The wizard is cancelled, and the test waits until it is gone so that later tests don't
        // find it among the windows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !wizard.isShowing();
            }
        });
    }

    @Test
    public void thePolicyMigrationNodeExplainsThatThereIsNothingToEdit() throws Exception {
        // The migration node has nothing to edit; its editor only shows text saying the policy was
        // migrated.
        JComponent editor = console.openEditor(root, POLICY_MIGRATION,
                "com.telteno.fsav4mse.policymigration.version6to8.PolicyMigrator");
        // Every label of the editor is joined with no separator, so the word may come from any one
        // of the labels.
        String text = "";
        for (JLabel label : ConsoleDriver.all(editor, JLabel.class)) {
            text += label.getText();
        }
        assertTrue(text, text.contains("migrated"));
    }

    @Test
    public void aRowOfThePolicyTreeIsClearedWithTheDefaultRowEditor() throws Exception {
        // Selecting one row's child in the policy tree brings up the generic row editor. Its Clear
        // button removes that row from the services table and leaves the other rows in place.
        console.openEditor(root, LINUX_SERVICES, "com.telteno.fsavns.service.editor.ServicesEditor");
        // Opening the services editor selects its node in the tree. The node's children are its
        // table rows, which are searched for "Web server" by their string form; each match becomes
        // the selection.
        final JTree tree = ((PolicyView) console.guiManager().getViewById(PolicyView.VIEW_ID)).getTree();
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                TreePath table = tree.getSelectionPath();
                for (int i = 0; i < tree.getModel().getChildCount(table.getLastPathComponent()); i++) {
                    Object row = tree.getModel().getChild(table.getLastPathComponent(), i);
                    if ("Web server".equals(row.toString())) {
                        tree.setSelectionPath(table.pathByAddingChild(row));
                    }
                }
                return null;
            }
        });
        // The row editor is loaded by class name from the extension manager. The test then waits
        // until its component is showing, which means the new tree selection has taken effect.
        Editor editor = (Editor) console.context.getBean(ExtensionManager.class)
                .loadSessionBean("com.telteno.fsa.policy.editors.TableRowEditor");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.getComponent().isShowing();
            }
        });
        click(editor.getComponent(), "Clear");
        assertTrue(console.closeMessage().length() > 0);

        // The table is polled every 100 ms, for at most 30 seconds, until no cell mentions "Web
        // server". The SSH row must then still be there, so only the chosen row was cleared.
        long end = System.currentTimeMillis() + 30000;
        while (console.tableRows(root, LINUX_SERVICES).toString().contains("Web server")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        console.waitForRow(root, LINUX_SERVICES, "SSH");
    }

    // ---- helpers

    private static boolean isQuarantined(Quarantine quarantine, String infection) {
        // Reads every quarantined object of the root domain and returns on the first one whose
        // infection name matches exactly. No objects, or no match, gives false.
        for (QuarantinedObject object : new QuarantinedObjectsReader(quarantine, root.getId()).getObjects()) {
            if (infection.equals(object.getInfectionName())) {
                return true;
            }
        }
        return false;
    }


    /** Presses Space on the cell, as a user toggles an alert forwarding method. */
    private static void pressSpace(final JTable table, final int row, final String column) throws Exception {
        // The cell is selected and the table's Space action is looked up on the event thread. The
        // action is the one the table runs when a user presses Space on the focused cell.
        final ActionListener action = ConsoleDriver.onEventThread(new Callable<ActionListener>() {
            public ActionListener call() {
                table.changeSelection(row, columnIndex(table, column), false, false);
                return table.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
            }
        });
        // The action is queued rather than run and awaited. It can open a dialog, and the test
        // thread must stay free to find that dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, " "));
            }
        });
    }

    /**
     * Polls every window until a showing Dialog has exactly this title. The result is passed out
     * through a one-element array, since the anonymous Callable can't assign a local variable.
     * Windows of other types, or with other titles, are skipped.
     */
    private static Window waitForDialog(final String title) {
        final Window[] found = new Window[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) window).getTitle())) {
                        found[0] = window;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
