/*
 * Tests the standard GUI mode by driving the console the way a user would and reading back what
 * the Swing components show. Each test calls show to enter the standard mode and select a domain
 * and tab. It then polls with waitFor or await until the view's texts or table rows match.
 * Expectations come either from fixed text or from the server beans reached through
 * console.context, such as alert counts and the update version. Helper methods read component
 * state on the event thread: texts flattens the visible labels, buttons and text fields, and cells
 * turns a table into a header row followed by the rendered cell texts. Tests that change shared
 * session properties reset them in a finally block.
 */
package com.telteno.fspmc.ui.av;

import static com.telteno.fspmc.ConsoleDriver.all;
import static com.telteno.fspmc.ConsoleDriver.button;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspm.policy.DomainPolicies;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.common.preferences.PreferencesDialog;
import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.ScanningReport;
import com.telteno.fspms.api.policy.Policies;

/**
 * The jobs of the standard GUI mode against the stand-in management server: the summary, settings
 * and status pages, the links between them, and the alerts and scanning reports (list, filter,
 * view, acknowledge, delete). Switching to the mode is tested with the main window's jobs, the
 * operations page with those of the advanced mode.
 */
public class StandardModeTest extends ConsoleDriver.LoggedInTest {

    /**
     * Prefix of setting OIDs; the real-time scanning switch is read back as this prefix plus
     * ".1.10.1".
     */
    private static final String AV_PRODUCT = "1.3.6.1.4.1.2213.12";

    /**
     * Runs once before any test in the class. The "View in web browser" check in the reports test
     * looks only at the HTML file written under console.home.
     */
    @BeforeClass
    public static void browseNowhere() throws Exception {
        console.sessionManager.setProperty("fsa.ui.browserPath", "true");
    }

    @Test
    public void theSummaryCountsTheHostsVirusProtectionAndAlerts() throws Exception {
        show(console.domain(""), "Summary");
        // Read from the server rather than fixed, so the summary must show whatever version the
        // first update entry carries, followed by " (recent)".
        String serverVersion = console.context.getBean(AuaApi.class).getUpdates().get(0).getDbUpdateVersion();
        // The expected count of unacknowledged security alerts for the root domain comes from the
        // server. A missing severity counts as 0.
        long unacknowledgedSecurityAlerts = alertCount(true, "SECURITY_ALERT");
        // Waits until this exact text appears, then takes one snapshot of all texts so the
        // following checks look at a single consistent state.
        List<String> texts = waitForTexts("summary", "hosts with virus protection: 3");
        assertTrue(texts.toString(), texts.contains("Selected domains: 6 hosts"));
        assertTrue(texts.toString(), texts.contains(serverVersion + " (recent)"));
        // The value label must come directly before its caption in component order. Here 3
        // protected hosts out of 6 give "50%".
        assertFollowedBy(texts, "50%", "hosts with virus protection: 3");
        // 2 of the 3 protected hosts is 66.666…%, which the page shows as "66.6%" and not "66.7%".
        assertFollowedBy(texts, "66.6%", "2 hosts have the latest virus definitions");
        assertFollowedBy(texts, "2", "found by real-time or manual scanning");
        assertFollowedBy(texts, Long.toString(unacknowledgedSecurityAlerts), "Security alerts");
        assertTrue(texts.toString(), texts.contains("3 new hosts are waiting to be added to domains"));

        // Selecting a host path instead of a domain switches the summary to the single-host
        // layout, with its own captions.
        show(console.domain("Head office/WS-ANNA"), "Summary");
        texts = waitForTexts("summary", "Installed: Yes");
        assertFollowedBy(texts, "9.20.0", "Installed: Yes");
        assertFollowedBy(texts, "3", "last manual scan: 30 hours before the last connection");
    }

    @Test
    public void aLinkOfTheSummaryShowsTheStatusPageSortedByItsColumn() throws Exception {
        show(console.domain(""), "Summary");
        waitForTexts("summary", "Show infections");
        clickLater(button(view("summary").getComponent(), "Show infections"));
        await("status", new Callable<Boolean>() {
            public Boolean call() {
                // The status view may already exist while another view is current, so the check
                // requires it to be the current view first.
                if (!"status".equals(console.guiManager().getCurrentViewId())) {
                    return false;
                }
                JTabbedPane pages = (JTabbedPane) view("status").getComponent();
                ItemsTable<?> table = table("status", null);
                // The first entry of the sorting order is the primary sort key and is a model
                // column index. That is why the column name is read from the table's model.
                return "Virus protection".equals(pages.getTitleAt(pages.getSelectedIndex()))
                        && table.getSortingOrder().size() > 0
                        && "Infections".equals(table.getModel().getColumnName(table.getSortingOrder().getInt(0)));
            }
        });
    }

    @Test
    public void virusDefinitionsOlderThanTheChosenAgeCountAsOutdated() throws Exception {
        show(console.domain(""), "Summary");
        // Baseline under the current age threshold: no host counts as outdated yet.
        waitForTexts("summary", "0 hosts have outdated virus definitions");
        try {
            // Ben's laptop has the virus definitions of six days ago.
            console.chooseMenuItem("Tools.Preferences");
            final PreferencesDialog dialog = ConsoleDriver.waitForWindow(PreferencesDialog.class);
            onEventThread(new Callable<Void>() {
                public Void call() {
                    // Searches the dialog's nested tabbed panes for the one that holds a "Virus
                    // Protection" tab.
                    JTabbedPane pages = tabbedPane(dialog, "Virus Protection");
                    pages.setSelectedIndex(pages.indexOfTab("Virus Protection"));
                    // The first text field on that page takes the age threshold. A value of 5 puts
                    // one host's six-day-old definitions past the limit.
                    ConsoleDriver.find((Container) pages.getSelectedComponent(), FTextField.class).setText("5");
                    clickLater(button(dialog, "OK"));
                    return null;
                }
            });
            List<String> texts = waitForTexts("summary", "1 host has outdated virus definitions");
            // After the change none of the 3 protected hosts is recent (0%) and 1 of 3 is outdated
            // (33.3%).
            assertFollowedBy(texts, "0%", "0 hosts have recent virus definitions");
            assertFollowedBy(texts, "33.3%", "1 host has outdated virus definitions");
        } finally {
            // Runs even when an assertion fails, so the changed threshold does not carry into
            // later tests that share the session.
            console.sessionManager.setProperty("fsa.ui.av.virusdb.outdatedAge", "604800");
        }
    }

    @Test
    public void viewingAlertsBySeverityShowsTheMostSevereFirst() throws Exception {
        show(console.domain(""), "Summary");
        clickLater(waitForButton("summary", "View alerts by severity"));
        await("alerts", new Callable<Boolean>() {
            public Boolean call() {
                if (!"alerts".equals(console.guiManager().getCurrentViewId())) {
                    return false;
                }
                List<List<String>> rows = cells("alerts", null);
                // Row 0 is the header, so rows.get(1) is the first data row. The size check
                // ensures there are at least two data rows, so the first and last rows are
                // different ones.
                return rows.size() > 2 && "Security alert".equals(cell(rows, rows.get(1), "Severity"))
                        && "Info".equals(cell(rows, rows.get(rows.size() - 1), "Severity"));
            }
        });
    }

    @Test
    public void theAlertForwardingLinkShowsTheSettingsPageOfTheTable() throws Exception {
        show(console.domain(""), "Alerts");
        clickLater(waitForButton("alerts", "Configure alert forwarding"));
        await("settings", new Callable<Boolean>() {
            public Boolean call() {
                if (!"settings".equals(console.guiManager().getCurrentViewId())) {
                    return false;
                }
                // Passes only once the settings view is current and its Alerts tab is the selected
                // one.
                JTabbedPane pages = tabbedPane(view("settings").getComponent(), "Alerts");
                return "Alerts".equals(pages.getTitleAt(pages.getSelectedIndex()));
            }
        });
    }

    @Test
    public void theStatusPageShowsTheHostsStatusValues() throws Exception {
        show(console.domain(""), "Status");
        // Selects the "Virus protection" page and waits for the header plus 6 host rows.
        List<List<String>> rows = waitForRows("status", "Virus protection", 6);
        List<String> anna = row(rows, "WS-ANNA");
        assertEquals("9.20.0", cell(rows, anna, "Version"));
        // The expected value is the version read from the server, the same one the summary shows.
        assertEquals(todaysVirusDefinitions(), cell(rows, anna, "Virus definitions"));
        assertEquals("3", cell(rows, anna, "Infections"));
        assertEquals("Anti-Virus 9.20 hotfix 1", cell(rows, anna, "Hotfixes"));
        assertEquals("No hotfixes", cell(rows, row(rows, "SRV-FILE01"), "Hotfixes"));
        assertEquals("Not installed", cell(rows, row(rows, "lnx-web01.lab.example"), "Version"));

        // Passing a different page name makes table() switch tabs first, so these rows come from
        // the other page's table.
        rows = waitForRows("status", "Central management", 6);
        assertEquals("8.0.0", cell(rows, row(rows, "SRV-MAIL01"), "Agent version"));
        assertEquals("Older policy", cell(rows, row(rows, "SRV-MAIL01"), "Policy"));
        assertEquals("Latest policy", cell(rows, row(rows, "SRV-FILE01"), "Policy"));
    }

    @Test
    public void aSettingChangedOnTheSettingsPageIsStoredForTheDomain() throws Exception {
        final Domain domain = console.domain("Head office");
        show(domain, "Settings");
        selectTab(view("settings").getComponent(), "Real-time scanning");
        final AbstractButton enabled = waitForButton("settings", "Turn on real-time scanning");
        // The checkbox state is read on the event thread before the click, so the expected stored
        // value follows whichever way the domain started.
        final boolean wasSelected = onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return enabled.isSelected();
            }
        });
        clickLater(enabled);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Turning the box off must store "0" and turning it on must store "1". The value
                // is read from the last entry of the domain's policy path, through ownSetting.
                return (wasSelected ? "0" : "1").equals(ownSetting(domain, AV_PRODUCT + ".1.10.1"));
            }
        });
    }

    @Test
    public void theAlertsOfTheSelectedDomainsAreListedAndShowTheirScanningReport() throws Exception {
        show(console.domain("Head office"), "Alerts");
        // The expected row count is the number of alerts the server returns for the same domain.
        List<List<String>> rows = waitForRows("alerts", null, alerts(console.domain("Head office")).size());
        assertEquals("Ben's laptop (ben)", cell(rows, row(rows, "Infection found"), "Source"));
        assertEquals("WS-ANNA", cell(rows, row(rows, "Virus definitions updated"), "Source"));

        // rows includes the header, so count is the number of alerts.
        final int count = rows.size() - 1;
        clickLater(waitForButton("alerts", "Select All"));
        await("alerts", new Callable<Boolean>() {
            public Boolean call() {
                // After Select All, the status label must show the total and the selected count as
                // the same number.
                return texts(view("alerts").getComponent()).contains("Alerts: " + count + " (selected: " + count + ")");
            }
        });

        select("alerts", "Infection found");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Selecting the alert must bring its scanning report details into the view, and
                // the file name is looked for among those texts.
                return texts(view("alerts").getComponent()).toString().contains("invoice.pdf.exe");
            }
        });
    }

    @Test
    public void theAlertFilterHidesOlderAlerts() throws Exception {
        show(console.domain(""), "Alerts");
        // Counted across all domains, so that the unfiltered table can be recognised again after
        // the reset below.
        int all = alerts(console.domain("")).size();
        waitForRows("alerts", null, all);
        try {
            setFilterDays("2");
            await("alerts", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    List<String> shown = columnOf(cells("alerts", null), "Description");
                    // The non-empty check stops a table that is still reloading from passing. The
                    // older "Infection found" alert must be gone while the newer "Policy file
                    // rejected" alert stays.
                    return !shown.isEmpty() && !shown.contains("Infection found") && shown.contains("Policy file rejected");
                }
            });
            assertTrue(texts(view("alerts").getComponent()).contains("Alerts of the last 2 days are shown."));
        } finally {
            console.sessionManager.setProperty("fsa.alert.filter.maxAge", "2592000000");
        }
        // Waiting for the full count again shows that the reset took effect, and leaves the view
        // unfiltered for later tests.
        waitForRows("alerts", null, all);
    }

    @Test
    public void acknowledgedAndDeletedAlertsAreChangedOnTheServer() throws Exception {
        show(console.domain("Servers"), "Alerts");
        waitForRows("alerts", null, alerts(console.domain("Servers")).size());
        select("alerts", "Policy file rejected");
        clickLater(waitForButton("alerts", "Acknowledge"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The alert is matched by its OID. Both the server's ack flag and the table's
                // "Ack" cell must show the change before the wait ends.
                return find(alerts(console.domain("Servers")), "1.3.6.1.4.1.2213.11.0.3").isAck()
                        && "Acknowledged".equals(cell(cells("alerts", null), row(cells("alerts", null), "Policy file rejected"), "Ack"));
            }
        });

        // Counted after the acknowledge step, so the deletion is measured on its own.
        final int before = alerts(console.domain("Servers")).size();
        select("alerts", "Firewall stopped");
        clickLater(waitForButton("alerts", "Delete"));
        // Clicks "Yes" if a confirmation box appears within two seconds, and otherwise does
        // nothing.
        answerIfAsked("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // cells counts the header too, so a size equal to before means before - 1 data
                // rows, matching the server's count.
                return alerts(console.domain("Servers")).size() == before - 1 && cells("alerts", null).size() == before;
            }
        });
        // find returns null once no alert with that OID is left on the server.
        assertEquals(null, find(alerts(console.domain("Servers")), "1.3.6.1.4.1.2213.25.0.1"));
    }

    @Test
    public void aScanningReportIsShownAcknowledgedAndDeleted() throws Exception {
        show(console.domain(""), "Scanning Reports");
        waitForRows("reports", null, reports(console.domain("")).size());
        // The Java escape makes the row text "Scanning of D:\Shares skipped 3 files".
        select("reports", "Scanning of D:\\Shares skipped 3 files");
        await("reports", new Callable<Boolean>() {
            public Boolean call() {
                return texts(view("reports").getComponent()).toString().contains("3 files were skipped because they were locked");
            }
        });
        clickLater(waitForButton("reports", "View in web browser"));
        final File page = new File(console.home, "lib/reporting/scanning-report.html");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls until the file exists and its UTF-8 text contains the report detail, since
                // the file is written after the click.
                return page.exists() && new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("were locked");
            }
        });

        clickLater(waitForButton("reports", "Acknowledge"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // For scanning reports, find matches on the description and not on the OID.
                return find(reports(console.domain("")), "Scanning of D:\\Shares skipped 3 files").isAck();
            }
        });
        final int before = reports(console.domain("")).size();
        clickLater(waitForButton("reports", "Delete"));
        answerIfAsked("Yes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // As with alerts: one report fewer on the server, and header plus before - 1 rows
                // in the table.
                return reports(console.domain("")).size() == before - 1 && cells("reports", null).size() == before;
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    /** Switches to the standard mode when another one shows. */
    private static void standardMode() throws Exception {
        // A registered "summary" view marks the standard mode. If it is absent, the menu switches
        // modes and the wait lasts until that view is registered.
        if (console.guiManager().getViewById("summary") == null) {
            console.chooseMenuItem("View.Mode.standard");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return console.guiManager().getViewById("summary") != null;
                }
            });
        }
    }

    /** Waits for the condition; on time-out the failure tells what the view shows. */
    private static void await(final String viewId, Callable<Boolean> condition) {
        // When the wait times out, the AssertionError is rethrown with a snapshot of the view's
        // texts and table cells appended, so the failure shows what was on screen.
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            String shown;
            try {
                shown = onEventThread(new Callable<String>() {
                    public String call() {
                        // Table cells are added only when the view contains an items table; a view
                        // without one reports just its texts.
                        List<ItemsTable> tables = all(view(viewId).getComponent(), ItemsTable.class);
                        return texts(view(viewId).getComponent()) + (tables.isEmpty() ? "" : " " + cells(viewId, null));
                    }
                });
            } catch (Exception e2) {
                shown = e2.toString();
            }
            // The original error is kept as the cause, so its stack trace stays available.
            throw new AssertionError(e.getMessage() + "; " + viewId + " shows " + shown, e);
        }
    }

    private static FspmcView view(String id) {
        // Returns null when no view with the id is registered, which standardMode relies on.
        return console.guiManager().getViewById(id);
    }

    /** Selects the domain (or host) in the domain tree and the view's tab, as the user does. */
    private static void show(final Domain domain, final String tab) throws Exception {
        // The mode comes first, because the tab lookup searches the main window of the standard
        // mode; then the domain is selected, then the tab.
        standardMode();
        console.select(domain);
        onEventThread(new Callable<Void>() {
            public Void call() {
                selectTab(console.guiManager().getMainWindow(), tab);
                return null;
            }
        });
    }

    private static void selectTab(Container container, String title) {
        JTabbedPane pane = tabbedPane(container, title);
        pane.setSelectedIndex(pane.indexOfTab(title));
    }

    private static JTabbedPane tabbedPane(Container container, String title) {
        // Every tab title seen is collected only to build the failure message.
        List<String> titles = new ArrayList<String>();
        List<JTabbedPane> panes = all(container, JTabbedPane.class);
        // The container itself is searched first when it is a tabbed pane, ahead of the panes
        // nested inside it.
        if (container instanceof JTabbedPane) {
            panes.add(0, (JTabbedPane) container);
        }
        for (JTabbedPane pane : panes) {
            // The first pane, in search order, that has a tab with this exact title is returned.
            if (pane.indexOfTab(title) >= 0) {
                return pane;
            }
            for (int i = 0; i < pane.getTabCount(); i++) {
                titles.add(pane.getTitleAt(i));
            }
        }
        throw new AssertionError("no tab " + title + " among " + titles);
    }

    /** The texts of the showing labels, buttons and text components, in component order. */
    private static List<String> texts(Container container) {
        List<String> texts = new ArrayList<String>();
        collectTexts(container, texts);
        return texts;
    }

    private static void collectTexts(Container container, List<String> texts) {
        for (Component component : container.getComponents()) {
            // Skipping an invisible component also skips its whole subtree, because the recursion
            // below is never reached.
            if (!component.isVisible()) {
                continue;
            }
            String text = null;
            if (component instanceof JLabel) {
                text = ((JLabel) component).getText();
            } else if (component instanceof AbstractButton) {
                text = ((AbstractButton) component).getText();
            } else if (component instanceof JTextComponent) {
                text = ((JTextComponent) component).getText();
            }
            if (text != null && text.trim().length() > 0) {
                // Whitespace runs are collapsed and the ends trimmed, so a label wrapped as
                // "Selected  domains:\n6 hosts" compares as "Selected domains: 6 hosts". Blank
                // texts are dropped.
                texts.add(text.trim().replaceAll("\\s+", " "));
            }
            // A component's own text is added before its children's texts, giving a depth-first
            // order that assertFollowedBy depends on.
            if (component instanceof Container) {
                collectTexts((Container) component, texts);
            }
        }
    }

    private static List<String> waitForTexts(final String viewId, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Needs an exact match with one collected entry, not a substring of it.
                return texts(view(viewId).getComponent()).contains(text);
            }
        });
        try {
            return onEventThread(new Callable<List<String>>() {
                public List<String> call() {
                    return texts(view(viewId).getComponent());
                }
            });
        } catch (Exception e) {
            // Checked exceptions from the event-thread call are turned into test failures.
            throw new AssertionError(e);
        }
    }

    private static void assertFollowedBy(List<String> texts, String first, String second) {
        // Only adjacent pairs are compared. A list with fewer than two entries never matches and
        // fails.
        for (int i = 0; i + 1 < texts.size(); i++) {
            if (texts.get(i).equals(first) && texts.get(i + 1).equals(second)) {
                return;
            }
        }
        throw new AssertionError("no \"" + first + "\" before \"" + second + "\" in " + texts);
    }

    private static AbstractButton waitForButton(final String viewId, final String text) {
        // The one-element array carries the found button out of the anonymous callable.
        final AbstractButton[] found = new AbstractButton[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (AbstractButton each : all(view(viewId).getComponent(), AbstractButton.class)) {
                    // The button must have exactly this text and be both showing and enabled. A
                    // disabled button keeps the wait going.
                    if (text.equals(each.getText()) && each.isShowing() && each.isEnabled()) {
                        found[0] = each;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The showing items table of the view (on the page of the tab when given). */
    private static ItemsTable<?> table(String viewId, String page) {
        JComponent component = view(viewId).getComponent();
        // The page's tab is selected first so that the table on that page becomes the showing one.
        if (page != null) {
            selectTab(component, page);
        }
        for (ItemsTable<?> table : all(component, ItemsTable.class)) {
            // Tables on tabs that are not selected are not showing, so the first showing table in
            // component order is the one returned.
            if (table.isShowing()) {
                return table;
            }
        }
        throw new AssertionError("no table in " + viewId);
    }

    /** The header and the rows of the table as shown (the text of each cell's renderer). */
    private static List<List<String>> rows(final String viewId, final String page) throws Exception {
        return onEventThread(new Callable<List<List<String>>>() {
            public List<List<String>> call() {
                return cells(viewId, page);
            }
        });
    }

    /** As rows, on the event thread. */
    private static List<List<String>> cells(String viewId, String page) {
        JTable table = table(viewId, page);
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> header = new ArrayList<String>();
        // Column names come from the table view, so they follow the current column order; cell()
        // looks columns up by these names.
        for (int column = 0; column < table.getColumnCount(); column++) {
            header.add(table.getColumnName(column));
        }
        rows.add(header);
        for (int row = 0; row < table.getRowCount(); row++) {
            List<String> cells = new ArrayList<String>();
            for (int column = 0; column < table.getColumnCount(); column++) {
                // The renderer is prepared the way painting does, so the text is the displayed
                // one, such as "Acknowledged", and not the raw model value.
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                String text = cell instanceof JLabel ? ((JLabel) cell).getText()
                        : cell instanceof AbstractButton ? ((AbstractButton) cell).getText() : String.valueOf(table.getValueAt(row, column));
                // A null renderer text becomes "". Entry i + 1 of the returned list is view row i,
                // because entry 0 is the header.
                cells.add(text != null ? text.trim() : "");
            }
            rows.add(cells);
        }
        return rows;
    }

    private static List<List<String>> waitForRows(final String viewId, final String page, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    // Wants count + 1 lists because of the header; for example 6 hosts give 7
                    // lists.
                    return cells(viewId, page).size() == count + 1;
                } catch (AssertionError notYetShown) {
                    return false;
                }
            }
        });
        try {
            return rows(viewId, page);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> row(List<List<String>> rows, String text) {
        // The header is skipped. The first data row with a cell exactly equal to the text is
        // returned.
        for (List<String> row : rows.subList(1, rows.size())) {
            if (row.contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    private static String cell(List<List<String>> rows, List<String> row, String column) {
        // The column is found by its header name, so a renamed column fails with the list of names
        // that exist.
        int index = rows.get(0).indexOf(column);
        if (index < 0) {
            throw new AssertionError("no column " + column + " in " + rows.get(0));
        }
        return row.get(index);
    }

    private static List<String> columnOf(List<List<String>> rows, String column) {
        List<String> cells = new ArrayList<String>();
        for (List<String> row : rows.subList(1, rows.size())) {
            cells.add(cell(rows, row, column));
        }
        return cells;
    }

    private static <T> List<T> reversed(List<T> list) {
        // Reverses a copy, so the list passed in is left unchanged.
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** Selects the row with the text in the view's table, as a click does. */
    private static void select(final String viewId, final String text) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() throws Exception {
                JTable table = table(viewId, null);
                List<List<String>> rows = cells(viewId, null);
                // Indexes into the data rows only, which lines up with the table's view row
                // numbers. When two rows are identical, the first one is selected.
                int index = rows.subList(1, rows.size()).indexOf(row(rows, text));
                table.setRowSelectionInterval(index, index);
                return null;
            }
        });
    }

    /** Sets the alert filter to the number of days on the preferences page, as the user does. */
    private static void setFilterDays(final String days) throws Exception {
        clickLater(waitForButton("alerts", "Configure filtering"));
        final PreferencesDialog dialog = ConsoleDriver.waitForWindow(PreferencesDialog.class);
        onEventThread(new Callable<Void>() {
            public Void call() {
                JTabbedPane pages = tabbedPane(dialog, "Communication");
                // The Communication page is selected before its fields are looked up, because the
                // lookup reads the selected component.
                pages.setSelectedIndex(pages.indexOfTab("Communication"));
                // The alerts' maximum age comes first on the page, the scanning reports' second.
                all((Container) pages.getSelectedComponent(), FTextField.class).get(0).setText(days);
                clickLater(button(dialog, "OK"));
                return null;
            }
        });
    }

    /** Presses the button of the confirmation box if one comes. */
    private static void answerIfAsked(final String text) throws Exception {
        // Polls every 100 ms for up to two seconds. If no option pane appears, it returns without
        // failing.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Boolean answered = onEventThread(new Callable<Boolean>() {
                public Boolean call() {
                    for (Window window : Window.getWindows()) {
                        // The first showing window that contains a JOptionPane is taken as the
                        // confirmation box.
                        if (window.isShowing() && !all(window, JOptionPane.class).isEmpty()) {
                            clickLater(button(window, text));
                            return true;
                        }
                    }
                    return false;
                }
            });
            if (answered) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private static String ownSetting(Domain domain, String oid) {
        List<DomainPolicies.DomainSettings> path = console.context.getBean(Policies.class).getDomainPolicies(domain.getId()).getPath();
        // Reads the leaf setting from the last entry of the domain's policy path. The result can
        // be null when that entry has no such leaf.
        return path.get(path.size() - 1).getLeafSetting(oid);
    }

    private static long alertCount(boolean unacknowledgedOnly, String severity) {
        // Counts alerts of the root domain, with -1 passed as the call's second argument.
        // Severities missing from the map count as 0 below.
        Long count = console.context.getBean(HostMessages.class).getAlertCountBySeverities(unacknowledgedOnly, -1,
                new long[] {console.domain("").getId()}).get(com.telteno.fspms.api.hostmessage.Severity.valueOf(severity));
        return count != null ? count.longValue() : 0;
    }

    private static List<Alert> alerts(Domain domain) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server writes the alerts as serialized objects into the byte stream, which read then
        // turns back into a list.
        console.context.getBean(HostMessages.class).getAlerts(-1, new long[] {domain.getId()}, out);
        return read(out);
    }

    private static List<ScanningReport> reports(Domain domain) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        console.context.getBean(HostMessages.class).getScanningReports(-1, new long[] {domain.getId()}, out);
        return read(out);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> read(ByteArrayOutputStream out) throws Exception {
        List<T> messages = new ArrayList<T>();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Reads until a null object appears. If the written stream did not end with a null,
        // readObject would throw EOFException.
        for (Object each = in.readObject(); each != null; each = in.readObject()) {
            messages.add((T) each);
        }
        return messages;
    }

    /** The message with the OID (alerts) or description (scanning reports), or null. */
    private static <T extends HostMessage> T find(List<T> messages, String key) {
        for (T message : messages) {
            // && binds tighter than ||, so alerts match by OID and scanning reports match by
            // description.
            if (key.equals(message.getOid()) && message instanceof Alert
                    || message instanceof ScanningReport && key.equals(((ScanningReport) message).getDescription())) {
                return message;
            }
        }
        return null;
    }

    private static String todaysVirusDefinitions() throws Exception {
        // The same first update entry the summary test reads, so both tests expect the server's
        // current version.
        return console.context.getBean(AuaApi.class).getUpdates().get(0).getDbUpdateVersion();
    }
}
