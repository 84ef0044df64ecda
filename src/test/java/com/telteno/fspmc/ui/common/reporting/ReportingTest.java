/*
 * Tests of the reporting dialog. Before the tests, the browser path is set to a program that
 * returns at once. The export test stores a setting value unique to the run, builds the text each
 * report must contain from server beans, and exports each report type in three formats. Each
 * export goes through the file chooser, waits for an info message naming the file, and then checks
 * the file's text. The view test checks the dialog's layout and waits for the written page.
 */
package com.telteno.fspmc.ui.common.reporting;

import static com.telteno.fspmc.ConsoleDriver.approveInFileChooser;
import static com.telteno.fspmc.ConsoleDriver.button;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ConsoleDriver.waitUntilClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.FList;
import com.telteno.common.awt.FSplitPane;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.policy.Policies;

/**
 * The reporting tool (Tools > Reporting) against the stand-in management server: every report type
 * exported as HTML, XML and CSV through the shipped style sheets, and a report viewed in the
 * browser.
 */
public class ReportingTest extends ConsoleDriver.LoggedInTest {

    /**
     * Keys of the setting and status values read through Policies and DomainTree, so the expected
     * text is taken from the server and not written into the test.
     */
    private static final String EXTENSIONS_OID = "1.3.6.1.4.1.2213.12.1.10.3";
    private static final String IP_ADDRESSES_OID = "1.3.6.1.4.1.2213.11.2.90.8";
    private static final String FILES_SCANNED_OID = "1.3.6.1.4.1.2213.12.2.23";

    @BeforeClass
    public static void browseNowhere() {
        // The browser that "opens" the viewed report: a program that does nothing.
        console.sessionManager.setProperty("fsa.ui.browserPath", "true");
    }

    @Test
    public void everyReportTypeIsExportedAsHtmlXmlAndCsv() throws Exception {
        Domain anna = console.domainNamed("WS-ANNA");
        DomainTree domainTree = console.context.getBean(DomainTree.class);
        // The nanoTime suffix makes the value unique to the run, for example
        // "COM,EXE,REPORTED123456789". Finding it in a report shows the report read the current
        // setting.
        String extensions = "COM,EXE,REPORTED" + System.nanoTime();
        // The setting is placed on WS-ANNA's parent, so the inheritance and policy reports show it
        // through WS-ANNA.
        console.context.getBean(Policies.class).setLeafSetting(anna.getParent().getId(), EXTENSIONS_OID, extensions);
        // What each report shows of the stand-in's data.
        String[][] expected = {
            {"alert", "Trojan.Example.A"},
            {"antivirus", console.context.getBean(AuaApi.class).getUpdates().get(0).getDbUpdateVersion()},
            {"configuration", "Anti-Virus 9.20 hotfix 1"},
            {"inheritance", extensions},
            {"policy", extensions},
            {"properties", domainTree.getStatusInfo(anna.getId(), IP_ADDRESSES_OID).get(IP_ADDRESSES_OID)},
            {"status", domainTree.getStatusInfo(anna.getId(), FILES_SCANNED_OID).get(FILES_SCANNED_OID)},
        };
        // A fresh folder per run keeps every export path unique.
        File folder = Files.createTempDirectory("reports").toFile();
        ReportGUI dialog = openDialog();
        // A row index is also the report's position in the dialog's type list, so the rows must
        // follow that list: index 0 is alert, 2 is configuration.
        for (int type = 0; type < expected.length; type++) {
            selectType(dialog, type);
            for (String format : new String[] {"html", "xml", "csv"}) {
                // A file is named from the report and the format, for example "alert.csv".
                File file = new File(folder, expected[type][0] + "." + format);
                clickLater(button(dialog, "Export..."));
                approveInFileChooser(folder, file.getName());
                if (format.equals("csv")) {
                    // The delimiter, asked for each export, stays the comma.
                    console.closeMessage();
                }
                waitForExport(file);
                String report = read(file);
                // A failure names the file and the text that was missing.
                assertTrue(file.getName() + ": " + expected[type][1], report.contains(expected[type][1]));
            }
        }
        // These checks run after the loop, once every file has been written.
        assertTrue(read(new File(folder, "alert.csv")).startsWith("Path,Host or domain,Severity,"));
        // the Host column of a host's row names the host
        assertTrue(read(new File(folder, "antivirus.csv")).contains(",WS-ANNA,Yes,WS-ANNA,Anti-Virus,"));
        // a Linux host's operating system is named
        assertTrue(read(new File(folder, "properties.csv")).contains(",lnx-web01.lab.example,Platform,Operating system,Linux 3.2"));
        assertTrue(read(new File(folder, "status.xml")).startsWith("<?xml"));
        close(dialog);
    }

    @Test
    public void aViewedReportIsWrittenForTheBrowser() throws Exception {
        // The page is deleted first so a page from an earlier run cannot end the wait.
        final File page = new File(console.home, "lib/reporting/view.html");
        page.delete();
        final ReportGUI dialog = openDialog();
        // the options take 70% of the height and the description the rest; the subdomains box shows its whole text
        assertEquals("", onEventThread(new Callable<String>() {
            public String call() {
                String cut = "";
                for (FSplitPane split : ConsoleDriver.all(dialog, FSplitPane.class)) {
                    // With a divider at 80 and a height of 100, 80 > 75, so "description " is
                    // added. The expected empty string then fails and the message names the part
                    // that is wrong.
                    if (split.getOrientation() == FSplitPane.VERTICAL_SPLIT && split.getDividerLocation() > split.getHeight() * 0.75) {
                        cut += "description ";
                    }
                }
                AbstractButton box = button(dialog, "Include subdomains");
                // A box narrower than its preferred width shows its text cut.
                return box.getWidth() < box.getPreferredSize().width ? cut + "check box" : cut;
            }
        }));
        // Index 2 is the configuration report, whose page must contain "Configuration Report".
        selectType(dialog, 2);
        clickLater(button(dialog, "View"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waiting for the closing tag keeps a half-written page from being read.
                return page.exists() && read(page).contains("</html>");
            }
        });
        assertTrue(read(page).contains("Configuration Report"));
        close(dialog);
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private static void close(final ReportGUI dialog) throws Exception {
        clickLater(button(dialog, "Close"));
        waitUntilClosed(dialog);
    }

    private static ReportGUI openDialog() throws Exception {
        console.chooseMenuItem("Tools.Reporting");
        return ConsoleDriver.waitForWindow(ReportGUI.class);
    }

    private static void selectType(final ReportGUI dialog, final int index) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // The first FList in the dialog is the list of report types.
                ConsoleDriver.find(dialog, FList.class).setSelectedIndex(index);
                return null;
            }
        });
    }

    /** Waits for the message that the report was saved to the file; fails on an error message. */
    private static void waitForExport(final File file) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Message message : messages()) {
                    // Any message that is not INFO fails the wait at once with its text. Export
                    // paths never repeat in a run, so an older info message cannot end the wait
                    // early.
                    if (message.getSeverity() != Message.Severity.INFO) {
                        throw new AssertionError(message.getLocalizedMessage());
                    }
                    if (message.getLocalizedMessage().contains(file.getPath())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static List<Message> messages() {
        MessageManagerPrv manager = console.context.getBean(MessageManagerPrv.class);
        List<Message> messages = new ArrayList<Message>();
        // Messages are gathered from every group of the message manager, in group order and then
        // by index within each group.
        for (Enumeration<?> groups = manager.getGroupsNames(); groups.hasMoreElements();) {
            String group = (String) groups.nextElement();
            for (int i = 0; i < manager.getGroupSize(group); i++) {
                messages.add(manager.getMessageAt(group, i));
            }
        }
        return messages;
    }

    static String read(File file) throws Exception {
        // Files are decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
