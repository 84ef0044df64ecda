/*
 * Drives the console's advanced-mode policy view the way a user does and checks each result
 * against the policy the server keeps. Each test selects a domain and an OID with locate, then
 * acts on the editor the view shows: it types, chooses, clicks buttons and answers confirmations.
 * Most tests then poll the server through standIn with waitForSetting, waitForRows or waitFor
 * until the effective policy matches. The tests share the static gui and standIn fields set in
 * findBeans. Before touching the editor again after a change they call waitForEditor, so that
 * button() and editor() see the rebuilt editor.
 */
package com.telteno.fspmc.ui.advanced;

import static com.telteno.fspmc.ConsoleDriver.answer;
import static com.telteno.fspmc.ConsoleDriver.chooseFile;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ui.advanced.AdvancedModeDriver.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;

import com.telteno.common.awt.FSplitPane;
import com.telteno.common.style.Style;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.config.FspmcCoreConfig;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.policy.MibTreeNode;
import com.telteno.fspmc.ui.advanced.policy.PolicyMibTreeNodeRenderingCustomizer;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesDialog;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.policy.editors.restrictions.FinalButton;

/**
 * Policy editing in the advanced mode, as a user does it, against the stand-in management server:
 * the policy tree of a domain, the editors of leaves, subtrees, tables and table rows, final
 * flags, clearing and forcing, CSV export and import, the domain values tool window and the
 * checks of the values before distribution. Each test works in domains and settings of its own.
 */
public class AdvancedPolicyTest extends ConsoleDriver.LoggedInTest {

    /**
     * OID prefix that every setting, table and subtree in these tests starts with; the other
     * constants and the inline OIDs append to it.
     */
    private static final String AV = "1.3.6.1.4.1.2213.12";
    /**
     * OID of the table that the row tests edit. Each row has one index value (a path) and two
     * other columns, printed by rowTexts as in [C:\Excluded1, 1, ].
     */
    private static final String EXCLUDED = AV + ".1.10.10";
    /**
     * Leaf that the editor test fills with the text 2048.
     */
    private static final String LARGEST_FILE = AV + ".1.10.6";
    /**
     * Set once in findBeans and read by every helper, so the helpers only work after the class
     * setup has run.
     */
    private static FspmcGUIManager gui;
    /** The stand-in's Policies as the console reaches it, without the console's cache. */
    private static Policies standIn;

    @BeforeClass
    public static void findBeans() {
        gui = console.guiManager();
        // The proxy reads and writes the server directly. Assertions therefore see what was stored
        // rather than what the console shows, and tests can prepare a case by setting values the
        // console has not seen yet.
        standIn = console.context.getBean(FspmcCoreConfig.class).createRemotingProxy(Policies.class);
    }

    @Test
    public void theHeightGivenToTheHelpPaneIsRemembered() throws Exception {
        // Selecting a leaf makes the view show an editor with its help pane below it.
        locate(domain("SRV-FILE01"), AV + ".1.40.2");
        // The editor pane's split: the editor above, the help below, all extra height to the editor.
        FSplitPane editorSplit = null;
        // Keeps the vertical split whose resize weight is 1.0; if several match, the last one in
        // the order returned by ConsoleDriver.all wins.
        for (FSplitPane candidate : ConsoleDriver.all(gui.getMainWindow(), FSplitPane.class)) {
            if (candidate.getOrientation() == FSplitPane.VERTICAL_SPLIT && candidate.getResizeWeight() == 1.0) {
                editorSplit = candidate;
            }
        }
        final FSplitPane split = editorSplit;
        // Dragged by a few pixels at a time, as a mouse does.
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (int step = 0; step < 5; step++) {
                    // Each step moves the divider one pixel higher. For a 600-pixel split the
                    // locations are 440, 439, 438, 437 and then 436.
                    split.setDividerLocation(split.getHeight() - 160 - step);
                    // Validating after each move lays the split out again, so every step is seen
                    // separately, like a series of drag events.
                    split.validate();
                }
                return null;
            }
        });
        int helpHeight = split.getBottomComponent().getHeight();
        // The session property holds the help height as a decimal string; parseInt throws
        // NumberFormatException if it was never written.
        int saved = Integer.parseInt(console.sessionManager.getProperty("fsa.ui.adv.editor.help.height"));
        // Passes only when the help pane kept more than 150 pixels and the stored value differs
        // from its real height by at most one pixel.
        assertTrue(helpHeight + " saved as " + saved, helpHeight > 150 && Math.abs(saved - helpHeight) <= 1);
    }

    @Test
    public void theTreeShowsTheSettingsAndOperationsInForceAtTheSelectedDomain() throws Exception {
        // Gives the value Yes to Windows servers on the server, so that SRV-FILE01 below it shows
        // the value as inherited.
        standIn.setLeafSetting(domain("Windows servers").getId(), AV + ".1.40.2", "1");

        locate(domain("SRV-FILE01"), AV + ".1.40.2");
        assertEquals("Send scanning reports = Yes", selectedLabel());
        assertEquals(Style.INHERITED_VALID_COLOR, selectedColor());
        MibTreeNode product = onEventThread(new Callable<MibTreeNode>() {
            public MibTreeNode call() {
                // Three steps up from the selected leaf: the leaf's group, then Settings, then the
                // product node.
                return policyView().getSelectedTreeNode().getParent().getParent().getParent();
            }
        });
        assertEquals("Anti-Virus 9.20.0", product.toString());
        assertEquals("[Settings, Operations]", childNames(product));
        // Child 0 of the product is Settings, and its child at index 5 is a group that must not
        // offer Diagnostics level at this domain.
        assertFalse(childNames(product.getChildAt(0).getChildAt(5)).contains("Diagnostics level"));

        locate(domain("Windows servers"), AV + ".1.40.2");
        // At Windows servers the same value is the domain's own, so the node is drawn in the
        // overridden colour.
        assertEquals(Style.OVERRIDDEN_VALID_COLOR, selectedColor());
        locate(domain("Laboratory"), AV + ".1.40.2");
        // Laboratory does not see the Yes set on Windows servers.
        assertEquals("Send scanning reports = No", selectedLabel());
    }

    @Test
    public void eachEditorTypeSetsTheDomainsOwnValue() throws Exception {
        Domain laptop = domain("Ben's laptop");
        // Pairs of an OID and the text typed into that leaf's editor. Each text must come back
        // unchanged as the stored value, including an OID-valued setting and a two-line text.
        String[][] typed = {
            {LARGEST_FILE, "2048"}, {AV + ".1.10.3", "EXE,DLL"}, {AV + ".1.30.3", "10.1.2.3"},
            {AV + ".1.60.2", "4"}, {AV + ".1.60.3", "20"}, {AV + ".1.60.4", AV + ".0.2"},
            {AV + ".1.60.5", "Header"}, {AV + ".1.60.6", "fast"}, {AV + ".1.60.8", "Line one\nLine two"},
        };
        for (String[] setting : typed) {
            locate(laptop, setting[0]);
            typeInto(editor(), setting[1]);
            // Polls the server until the stored value equals the typed text.
            waitForSetting(laptop, setting[0], setting[1]);
        }
        // labelOf reads the node's label without selecting it, so this checks that the tree label
        // was refreshed after the node was left.
        assertEquals("Update server address = 10.1.2.3", labelOf(AV + ".1.30.3"));

        // time ticks: showing the value and going on leaves it inherited; the first field holds the days
        locate(laptop, AV + ".1.60.1");
        // Time ticks count hundredths of a second, so this inherited label stands for 30000 ticks.
        assertEquals("Scanning time limit = 00:05:00.00", selectedLabel());

        locate(laptop, AV + ".1.10.4");
        // The list shows names, while the server stores a number: Quarantine is stored as 4, as
        // the next wait checks.
        choose(editor(), "Quarantine");
        waitForSetting(laptop, AV + ".1.10.4", "4");
        waitForLabel("Action on infection = Quarantine");
        // Showing the time-ticks leaf and then moving to another leaf did not write the shown
        // value, so it stays inherited.
        assertTrue(policies(laptop).isLeafSettingInherited(leaf(AV + ".1.60.1")));

        locate(laptop, AV + ".1.60.1");
        // The first field holds days. Typing 1 adds 8640000 ticks (86400 s × 100) to the inherited
        // 30000, which gives the 8670000 checked next.
        typeInto(editor(), "1");
        waitForSetting(laptop, AV + ".1.60.1", "8670000");
        waitForLabel("Scanning time limit = 1 day 00:05:00.00");
        assertEquals(Style.OVERRIDDEN_VALID_COLOR, selectedColor());
    }

    @Test
    public void aLeafIsClearedAndForcedOnTheDomainsBelow() throws Exception {
        Domain servers = domain("Servers");
        Domain windows = domain("Windows servers");
        String scanArchives = AV + ".1.20.1";
        locate(windows, scanArchives);
        // Clear is off while Windows servers has no value of its own.
        assertFalse(button(editor(), "Clear").isEnabled());
        choose(editor(), "No");
        waitForSetting(windows, scanArchives, "0");
        waitForLabel("Scan inside archives = No");
        assertTrue(button(editor(), "Clear").isEnabled());

        locate(servers, scanArchives);
        choose(editor(), "No");
        waitForSetting(servers, scanArchives, "0");
        waitForLabel("Scan inside archives = No");
        // SRV-FILE01 gets an own value on the server directly; this is the value that Force must
        // remove.
        standIn.setLeafSetting(domain("SRV-FILE01").getId(), scanArchives, "1");
        // Clicked later so that answer can deal with the confirmation dialog the click opens;
        // answer returns the dialog's text.
        ConsoleDriver.clickLater(button(editor(), "Force"));
        assertTrue(answer("Yes").contains("forced on all subdomains"));
        // Force removes the own values of every domain below Servers, so both SRV-FILE01 and
        // Windows servers become inherited.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return policies(domain("SRV-FILE01")).isLeafSettingInherited(leaf(AV + ".1.20.1"))
                        && policies(domain("Windows servers")).isLeafSettingInherited(leaf(AV + ".1.20.1"));
            }
        });
        assertEquals("0", policies(domain("SRV-FILE01")).getLeafSetting(leaf(scanArchives)));

        // Waits so that button() finds Clear in the editor rebuilt after the Force.
        waitForEditor();
        ConsoleDriver.clickLater(button(editor(), "Clear"));
        // Without its own value, Servers takes 1 from above and reports the setting as inherited.
        waitForSetting(servers, scanArchives, "1");
        assertTrue(policies(servers).isLeafSettingInherited(leaf(scanArchives)));
    }

    @Test
    public void finalFlagsAreSetAndClearedOnALeafAndATable() throws Exception {
        final Domain linux = domain("Linux servers");
        final String filesToScan = AV + ".1.10.2";
        locate(linux, filesToScan);
        // The final toggle is found on the event thread and clicked later; clicking it makes the
        // leaf final at Linux servers.
        ConsoleDriver.clickLater(onEventThread(new Callable<FinalButton>() {
            public FinalButton call() throws Exception {
                return ConsoleDriver.find(editor(), FinalButton.class);
            }
        }));
        // The flag must be Linux servers' own, not one inherited from above.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return policies(linux).isFinal(leaf(filesToScan)) && !policies(linux).isFinalInherited(leaf(filesToScan));
            }
        });
        // A domain below Linux servers sees the leaf as final too.
        assertTrue(policies(domain("lnx-db01")).isFinal(leaf(filesToScan)));
        waitForEditor();
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ConsoleDriver.find(editor(), FinalButton.class).isSelected();
            }
        }));
        // Clear drops Linux servers' own final flag, so the flag becomes inherited again.
        ConsoleDriver.clickLater(button(editor(), "Clear"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !policies(linux).isFinal(leaf(filesToScan)) && policies(linux).isFinalInherited(leaf(filesToScan));
            }
        });

        // Second part: the final flag of a whole table, set and cleared at lnx-db01.
        final MIBTable table = (MIBTable) node(EXCLUDED);
        final Domain db = domain("lnx-db01");
        locate(db, EXCLUDED);
        ConsoleDriver.clickLater(button(editor(), "Do not allow users to change the table"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return policies(db).isFinal(table);
            }
        });
        waitForEditor();
        ConsoleDriver.clickLater(button(editor(), "Clear"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return policies(db).isFinalInherited(table);
            }
        });
    }

    @Test
    public void aSubtreeIsClearedAndForced() throws Exception {
        final Domain office = domain("Head office");
        String updates = AV + ".1.30";
        // Head office gets own values for both leaves of the group, and WS-ANNA below it overrides
        // the second leaf with 90. Force must replace that 90 with 30.
        standIn.setLeafSetting(office.getId(), updates + ".1", "0");
        standIn.setLeafSetting(office.getId(), updates + ".2", "30");
        standIn.setLeafSetting(domain("WS-ANNA").getId(), updates + ".2", "90");

        // Locating the group's OID selects the subtree node, whose editor offers Force and Clear
        // for the whole subtree.
        locate(office, updates);
        assertEquals("Virus definition updates", selectedLabel());
        ConsoleDriver.clickLater(button(editor(), "Force"));
        answer("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "30".equals(policies(domain("WS-ANNA")).getLeafSetting(leaf(AV + ".1.30.2")));
            }
        });
        waitForEditor();
        // Clearing the subtree removes Head office's own values for both leaves, after a
        // confirmation.
        ConsoleDriver.clickLater(button(editor(), "Clear"));
        answer("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return policies(office).isLeafSettingInherited(leaf(AV + ".1.30.1"))
                        && policies(office).isLeafSettingInherited(leaf(AV + ".1.30.2"));
            }
        });
    }

    @Test
    public void tableRowsAreAddedEditedClearedAndForced() throws Exception {
        final Domain lab = domain("Laboratory");
        locate(lab, EXCLUDED);
        // Each Add... adds a row. The waits show C:\Excluded1 and then C:\Excluded2, each with 1
        // and an empty comment.
        ConsoleDriver.clickLater(button(editor(), "Add..."));
        waitForRows(lab, EXCLUDED, "[C:\\Excluded1, 1, ]");
        waitForEditor();
        ConsoleDriver.clickLater(button(editor(), "Add..."));
        waitForRows(lab, EXCLUDED, "[C:\\Excluded1, 1, ]", "[C:\\Excluded2, 1, ]");

        waitForEditor();
        final JTable table = onEventThread(new Callable<JTable>() {
            public JTable call() throws Exception {
                JTable table = ConsoleDriver.find(editor(), JTable.class);
                // Row 1, column 2 is the comment cell of the C:\Excluded2 row.
                table.changeSelection(1, 2, false, false);
                return table;
            }
        });
        ConsoleDriver.clickLater(button(editor(), "Edit..."));
        // typeInto looks inside the table for a showing editable text field, which exists only
        // while the cell editor is open, so it waits for editing to start.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.isEditing();
            }
        });
        typeInto(table, "Build output");
        onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Stopping the editor commits the typed text, and the comment then reaches the
                // server.
                return table.getCellEditor().stopCellEditing();
            }
        });
        waitForRows(lab, EXCLUDED, "[C:\\Excluded1, 1, ]", "[C:\\Excluded2, 1, Build output]");

        waitForEditor();
        onEventThread(new Callable<Void>() {
            public Void call() throws Exception {
                ConsoleDriver.find(editor(), JTable.class).changeSelection(0, 0, false, false);
                return null;
            }
        });
        // With row 0 selected, Clear Row removes Laboratory's own C:\Excluded1 row after a Yes.
        ConsoleDriver.clickLater(button(editor(), "Clear Row"));
        answer("Yes");
        waitForRows(lab, EXCLUDED, "[C:\\Excluded2, 1, Build output]");

        // rows forced from Servers replace the rows that the domains below set themselves
        final Domain windows = domain("Windows servers");
        // Windows servers gets an own row D:\Data on the server; map builds the one-row argument
        // from the index values and the other column values.
        standIn.addTableRows(windows.getId(), EXCLUDED, map(Arrays.asList("D:\\Data"), Arrays.asList("0", "own")));
        locate(domain("Servers"), EXCLUDED);
        ConsoleDriver.clickLater(button(editor(), "Add..."));
        waitForRows(domain("Servers"), EXCLUDED, "[C:\\Excluded1, 1, ]");
        // Windows servers' own row for C:\Excluded1 is replaced by one with the values 0 and own,
        // so Servers and Windows servers both hold a row with the same path.
        standIn.replaceTableRows(windows.getId(), EXCLUDED, java.util.Collections.singleton(Arrays.asList("C:\\Excluded1")),
                map(Arrays.asList("C:\\Excluded1"), Arrays.asList("0", "own")));
        waitForEditor();
        onEventThread(new Callable<Void>() {
            public Void call() throws Exception {
                ConsoleDriver.find(editor(), JTable.class).changeSelection(0, 0, false, false);
                return null;
            }
        });
        // Force Row pushes Servers' row down. Windows servers then shows it as inherited (the *)
        // in place of its own, and keeps D:\Data.
        ConsoleDriver.clickLater(button(editor(), "Force Row"));
        answer("Yes");
        waitForRows(windows, EXCLUDED, "[C:\\Excluded1, 1, ]*", "[D:\\Data, 0, own]");
        waitForEditor();
        // Force Table also drops the rows that the domains below added themselves, leaving only
        // the inherited one.
        ConsoleDriver.clickLater(button(editor(), "Force Table"));
        answer("Yes");
        waitForRows(windows, EXCLUDED, "[C:\\Excluded1, 1, ]*");
        waitForEditor();
        // Clearing Servers' table leaves Windows servers with no rows; waitForRows with no
        // expected rows waits for an empty list.
        ConsoleDriver.clickLater(button(editor(), "Clear Table"));
        answer("Yes");
        waitForRows(windows, EXCLUDED);
    }

    @Test
    public void aTableRowAndItsCellsAreEditedFromTheTree() throws Exception {
        Domain anna = domain("WS-ANNA");
        standIn.addTableRows(anna.getId(), EXCLUDED, map(Arrays.asList("C:\\Temp"), Arrays.asList("1", "")));
        standIn.addTableRows(anna.getId(), EXCLUDED, map(Arrays.asList("C:\\Cache"), Arrays.asList("0", "")));
        locate(anna, EXCLUDED);

        // The rows appear as C:\Cache then C:\Temp, so row 1 is C:\Temp and cell 2 is its Comment
        // column.
        selectInTree(EXCLUDED, 1, 2);
        assertEquals("Comment", selectedLabel());
        typeInto(editor(), "browser");
        waitForRows(anna, EXCLUDED, "[C:\\Cache, 0, ]", "[C:\\Temp, 1, browser]");

        // Column -1 selects the row node itself, here C:\Cache.
        selectInTree(EXCLUDED, 0, -1);
        assertEquals("C:\\Cache", selectedLabel());
        // The row editor shows the stored 0 of the middle column as No.
        assertTrue(describe(editor()).contains("Include subfolders: No"));
        ConsoleDriver.clickLater(button(editor(), "Clear"));
        answer("Yes");
        waitForRows(anna, EXCLUDED, "[C:\\Temp, 1, browser]");
    }

    @Test
    public void aTableIsExportedToCsvAndImportedFromIt() throws Exception {
        Domain laptop = domain("Ben's laptop");
        standIn.addTableRows(laptop.getId(), EXCLUDED, map(Arrays.asList("E:\\Queue"), Arrays.asList("1", "mail, queue")));
        locate(laptop, EXCLUDED);
        File csv = new File(Files.createTempDirectory("csv").toFile(), "excluded.csv");

        ConsoleDriver.clickLater(button(editor(), "Export..."));
        chooseFile(csv);
        assertTrue(console.closeMessage().contains("exported"));
        // The export starts with a header of column names and ends each line with CRLF. The 1 is
        // written as stored, and the comment containing a comma is quoted.
        assertEquals("Path,Include subfolders,Comment\r\nE:\\Queue,1,\"mail, queue\"\r\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        // The import file has no header, uses LF line ends and the words Yes and No, and repeats
        // the path F:\Spool.
        Files.write(csv.toPath(), ("F:\\Spool,No,printer\n" + "E:\\Queue,Yes,replaced\n" + "F:\\Spool,1,again\n")
                .getBytes(StandardCharsets.UTF_8));
        waitForEditor();
        ConsoleDriver.clickLater(button(editor(), "Import..."));
        chooseFile(csv);
        // The import asks about the existing E:\Queue row and names it; Replace overwrites it.
        assertTrue(answer("Replace").contains("E:\\Queue"));
        // The duplicate F:\Spool is reported as not unique. Only its first line is kept, with No
        // stored as 0, and E:\Queue takes Yes stored as 1.
        assertTrue(console.closeMessage().contains("not unique"));
        waitForRows(laptop, EXCLUDED, "[E:\\Queue, 1, replaced]", "[F:\\Spool, 0, printer]");
    }

    @Test
    public void theDomainValuesWindowListsTheValuesAndLocatesThem() throws Exception {
        final String threads = AV + ".1.60.2";
        // Windows servers gets its own value 8, so the window has a domain that overrides
        // Laboratory's 2.
        standIn.setLeafSetting(domain("Windows servers").getId(), threads, "8");
        locate(domain("Servers"), threads);
        ConsoleDriver.clickLater(button(editor(), "Show Domain Values"));
        final DomainPolicyValuesDialog dialog = ConsoleDriver.waitForWindow(DomainPolicyValuesDialog.class);
        final JTable table = onEventThread(new Callable<JTable>() {
            public JTable call() {
                return ConsoleDriver.find(dialog, JTable.class);
            }
        });
        // rowsOf joins each row's first two columns, such as Windows servers | 8; SRV-MAIL01 shows
        // 8 as well.
        assertTrue(rowsOf(table).contains("Windows servers | 8"));
        assertTrue(rowsOf(table).contains("SRV-MAIL01 | 8"));
        assertTrue(rowsOf(table).contains("Laboratory | 2"));
        // The lock column shows the lock icon, not the icon's text.
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Asks the table's renderer for row 0, column 2 and casts the result to JLabel.
                javax.swing.JLabel lock = (javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2);
                return lock.getIcon() != null && lock.getText().isEmpty();
            }
        }));

        // After the filter, Laboratory, which has no value of its own, leaves the list while
        // Windows servers stays.
        ConsoleDriver.clickLater(button(dialog, "Show only the domains and hosts that override the value"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rowsOf(table).contains("Laboratory | 2");
            }
        });
        assertTrue(rowsOf(table).contains("Windows servers | 8"));

        onEventThread(new Callable<Void>() {
            public Void call() {
                int row = rowsOf(table).indexOf("Windows servers | 8");
                Rectangle cell = table.getCellRect(row, 1, true);
                // A left-button press with click count 1, two pixels inside the value cell of the
                // Windows servers row.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
                return null;
            }
        });
        // The press moves the main window to that domain and shows the setting there.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Windows servers".equals(gui.getSelectedDomain().getName());
            }
        });
        waitForEditor();
        assertEquals("Scanning threads = 8", selectedLabel());
        ConsoleDriver.clickLater(button(dialog, "Close"));
    }

    @Test
    public void invalidValuesAreMarkedAndStopTheDistribution() throws Exception {
        final Domain lab = domain("Laboratory");
        String threads = AV + ".1.60.2";
        String reports = AV + ".1.40.2";
        // The finally block clears both Laboratory values even when an assertion fails, so later
        // tests start without them.
        try {
            locate(lab, threads);
            typeInto(editor(), "99");
            waitForSetting(lab, threads, "99");
            waitForEditor();
            // 99 is stored even though it is out of range; the tree node and the editor field both
            // show it in the invalid colour.
            assertEquals(Style.OVERRIDDEN_INVALID_COLOR, selectedColor());
            assertEquals(Style.OVERRIDDEN_INVALID_COLOR, onEventThread(new Callable<java.awt.Color>() {
                public java.awt.Color call() throws Exception {
                    return editableField(editor()).getForeground();
                }
            }));
            // Distribution is refused, and closeMessage returns the text of the message it closes.
            console.chooseMenuItem("File.Distribute");
            assertEquals("The setting \"Scanning threads\" is not valid: \"99\" is outside the allowed range 1..16",
                    console.closeMessage());
            // A non-numeric value that only the server call can set.
            standIn.setLeafSetting(lab.getId(), threads, "many");
            console.chooseMenuItem("File.Distribute");
            assertEquals("The setting \"Scanning threads\" is not valid: \"many\" is not a valid Gauge value",
                    console.closeMessage());
            // Cleared so that the next Distribute reports only the reports leaf.
            standIn.clear(lab.getId(), threads);

            standIn.setLeafSetting(lab.getId(), reports, "7");
            console.chooseMenuItem("File.Distribute");
            assertEquals("The setting \"Send scanning reports\" is not valid: \"7\" is not one of the allowed values",
                    console.closeMessage());
            // After the message, the console selects Laboratory and the leaf that holds the
            // invalid value.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return gui.getSelectedDomain().equals(lab);
                }
            });
            waitForEditor();
            assertEquals(reports, onEventThread(new Callable<String>() {
                public String call() {
                    return policyView().getSelectedTreeNode().getMibNode().getOid();
                }
            }));

            standIn.setLeafSetting(lab.getId(), reports, "yes");
            // The value yes together with a final flag on the same leaf; the refusal mentions that
            // the setting is final.
            standIn.setFinal(lab.getId(), reports, true);
            console.chooseMenuItem("File.Distribute");
            assertTrue(console.closeMessage().contains("the setting is final"));
        } finally {
            standIn.clear(lab.getId(), threads);
            standIn.clear(lab.getId(), reports);
        }
    }

    // ---- helpers: the console

    static Domain domain(String name) {
        return console.domainNamed(name);
    }

    static PolicyView policyView() {
        // Looked up on each call rather than kept in a field.
        return (PolicyView) gui.getViewById(PolicyView.VIEW_ID);
    }

    static void locate(Domain domain, String oid) throws Exception {
        AdvancedModeDriver.locate(gui, domain, oid);
    }

    /**
     * Selects a row of the table in the policy tree, or a cell of the row when column is not -1,
     * and waits for its editor.
     */
    static void selectInTree(final String tableOid, final int row, final int column) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                DefaultTreeModel model = (DefaultTreeModel) policyView().getTree().getModel();
                // Takes the row-th child of the table node; when column is not -1, it then takes
                // that row node's column-th child.
                TreeNode node = findTreeNode((TreeNode) model.getRoot(), tableOid).getChildAt(row);
                if (column != -1) {
                    node = node.getChildAt(column);
                }
                // getPathToRoot gives the nodes from the root down, so the path selects exactly
                // this node.
                policyView().getTree().setSelectionPath(new TreePath(model.getPathToRoot(node)));
                return null;
            }
        });
        waitForEditor();
    }

    /**
     * Depth-first search in child order that returns the first node whose MIB node has the OID, or
     * null. Nodes without a MIB node are not matched, but their children are still searched.
     */
    private static TreeNode findTreeNode(TreeNode node, String oid) {
        if (node instanceof MibTreeNode && ((MibTreeNode) node).getMibNode() != null
                && oid.equals(((MibTreeNode) node).getMibNode().getOid())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode found = findTreeNode(node.getChildAt(i), oid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the policy view has no editor update pending. */
    static void waitForEditor() throws Exception {
        AdvancedModeDriver.waitForEditor(policyView());
    }

    static String selectedLabel() throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                // String.valueOf turns an empty selection into "null" instead of throwing.
                return String.valueOf(policyView().getSelectedTreeNode());
            }
        });
    }

    static void waitForLabel(final String label) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return label.equals(selectedLabel());
            }
        });
        // Also waits for the editor, so that the next editor() call sees the one built for the new
        // label.
        waitForEditor();
    }

    static String labelOf(final String oid) throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                // Reads any node's label without changing the selection.
                return findTreeNode((TreeNode) policyView().getTree().getModel().getRoot(), oid).toString();
            }
        });
    }

    /** The colour the tree draws the selected node in (not focused). */
    static java.awt.Color selectedColor() throws Exception {
        return onEventThread(new Callable<java.awt.Color>() {
            public java.awt.Color call() {
                return PolicyMibTreeNodeRenderingCustomizer.getInstance().getObjectForeground(
                        policyView().getSelectedTreeNode(), 0, 0, false, false);
            }
        });
    }

    /**
     * Child labels in order, in List.toString form, e.g. [Settings, Operations].
     */
    static String childNames(final MibTreeNode node) throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < node.getChildCount(); i++) {
                    names.add(node.getChildAt(i).toString());
                }
                return names.toString();
            }
        });
    }

    /** The component of the editor that the policy view shows. */
    static Container editor() throws Exception {
        return AdvancedModeDriver.editor(policyView());
    }

    /**
     * Returns the first showing, editable text component in the order of ConsoleDriver.all, or
     * throws AssertionError "no field".
     */
    static JTextComponent editableField(Container container) {
        for (JTextComponent field : ConsoleDriver.all(container, JTextComponent.class)) {
            if (field.isShowing() && field.isEditable()) {
                return field;
            }
        }
        throw new AssertionError("no field");
    }

    /** Types the text into the first field of the container that can be edited. */
    static void typeInto(final Container container, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // setText replaces the whole content at once.
                editableField(container).setText(text);
                return null;
            }
        });
    }

    /** Chooses the item with the text in the choice list of the container. */
    static void choose(final Container container, final String item) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // Uses the first combo box found and compares each item's String.valueOf to the
                // text; throws AssertionError if no item matches.
                JComboBox<?> combo = ConsoleDriver.find(container, JComboBox.class);
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (item.equals(String.valueOf(combo.getItemAt(i)))) {
                        combo.setSelectedIndex(i);
                        return null;
                    }
                }
                throw new AssertionError("no item " + item);
            }
        });
    }

    /** The texts of the labels and text components in the container, in order. */
    static String describe(Container container) {
        StringBuilder text = new StringBuilder();
        // Unlike the status test's texts, hidden components count too; the texts are joined
        // without separators, so a contains check can match text spread over a label and a field.
        for (java.awt.Component part : ConsoleDriver.all(container, java.awt.Component.class)) {
            String partText = part instanceof JTextComponent ? ((JTextComponent) part).getText()
                    : part instanceof javax.swing.JLabel ? ((javax.swing.JLabel) part).getText() : null;
            if (partText != null) {
                text.append(partText);
            }
        }
        return text.toString();
    }

    static List<String> rowsOf(JTable table) {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // For example, Windows servers | 8.
            rows.add(table.getValueAt(row, 0) + " | " + table.getValueAt(row, 1));
        }
        return rows;
    }

    // ---- helpers: the stand-in's policy

    static MIBNode node(String oid) {
        return console.context.getBean(MibManager.class).getMib(oid).getNode(oid, 0);
    }

    static MIBLeaf leaf(String oid) {
        return (MIBLeaf) node(oid);
    }

    /** The policy in force at the domain, as the stand-in keeps it. */
    static EffectivePolicies policies(Domain domain) {
        // Asks the server again on every call, so each poll in waitFor sees the current policy.
        return new EffectivePolicies(standIn.getDomainPolicies(domain.getId()));
    }

    static void waitForSetting(final Domain domain, final String oid, final String value) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // value.equals keeps polling while the setting is still null.
                return value.equals(policies(domain).getLeafSetting(leaf(oid)));
            }
        });
    }

    /**
     * Waits until the table in force at the domain has the rows (their values, with a "*" after
     * an inherited row), in order.
     */
    static void waitForRows(final Domain domain, final String tableOid, final String... rows) {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Arrays.asList(rows).equals(rowTexts(domain, tableOid));
                }
            });
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(rows), rowTexts(domain, tableOid));
        }
    }

    static List<String> rowTexts(Domain domain, String tableOid) {
        List<String> texts = new ArrayList<String>();
        for (PolicyTableRow row : policies(domain).getTable((MIBTable) node(tableOid), 0).getRows()) {
            // Row values in List.toString form, with * added to inherited rows, e.g.
            // [C:\Excluded1, 1, ]*.
            texts.add(row.getValues() + (row.isInherited() ? "*" : ""));
        }
        return texts;
    }

    static java.util.Map<List<String>, List<String>> map(List<String> index, List<String> others) {
        // A map with one entry: the index column values mapped to the other column values.
        java.util.Map<List<String>, List<String>> rows = new java.util.HashMap<List<String>, List<String>>();
        rows.put(index, others);
        return rows;
    }
}
