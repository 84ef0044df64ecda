/*
 * Drives the console's installation view through its Swing components and checks each outcome both
 * on screen and through the PolicyBasedInstallations bean from the console's context. Each test
 * first selects a domain and the Installation tab with showInstallationView. It then starts an
 * operation through the package chooser and waits for the operation's row, found by its name in
 * model column 1 of the operations table. Helpers that read or change components run on the event
 * thread through onEventThread or invokeLater. Checks that depend on the view catching up poll
 * with waitFor. Cell text is read through the model's properties, so it matches what the user
 * sees.
 */
package com.telteno.fspmc.ui.installation;

import static com.telteno.fspmc.ConsoleDriver.all;
import static com.telteno.fspmc.ConsoleDriver.button;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ConsoleDriver.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.editor.policy.TableEditorComponent;
import com.telteno.fspmc.ui.installation.packages.InstallationPackageChooser;
import com.telteno.fspmc.ui.installation.status.OperationStatusDialog;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.OperationStatusInfo;
import com.telteno.fspms.api.installation.OperationStatusSummary;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.ProductVersion;

/**
 * The installation view against the stand-in management server: policy-based installation
 * operations of a domain, started from the installed products or the Install button, and their
 * status per domain and per host.
 */
public class InstallationOperationsTest extends ConsoleDriver.LoggedInTest {

    /**
     * The upgrade link sits in model column 4 of the installed product's row. Choosing the 9.30
     * package must give an UPGRADE operation whose target is the installed 9.10.0.
     */
    @Test
    public void theUpgradeLinkOfAnInstalledVersionAddsAnUpgradeOperationToTheDomain() throws Exception {
        final Domain root = console.domain("");
        showInstallationView(root);
        clickLink(installedProductsTable(), "Anti-Virus", "9.10.0", 4);
        InstallationPackageChooser chooser = waitForWindow(InstallationPackageChooser.class);
        selectPackage(chooser, "anti-virus-9.30.jar");
        clickLater(chooser.getOkButton());
        // The console builds the row name from the operation type, the product, both versions and
        // the domain's name. Once the row shows, the operation exists, so the bean can be queried.
        waitForOperationRow("Upgrade Anti-Virus 9.10.0 to version 9.30.0 in domain Policy domains");
        OperationStatusInfo info = null;
        // Scans every summary of the root domain. If no summary is an UPGRADE, info stays null and
        // the assertion fails. If several are, the last one in the map's iteration order wins.
        for (OperationStatusSummary summary : installations().getOperationsStatusSummary(root.getId()).values()) {
            if (summary.getOperationStatusInfo().getOperationType() == InstallationOperationType.UPGRADE) {
                info = summary.getOperationStatusInfo();
            }
        }
        assertNotNull(info);
        assertEquals("anti-virus-9.30.jar", info.getPackageName());
        // The target product version is the installed version being upgraded, while the package
        // name carries the new one.
        assertEquals("9.10.0", info.getTargetProductVersion().getVersion().toString());
    }

    @Test
    public void aDistributedInstallationShowsItsStatusPerDomainAndPerHost() throws Exception {
        Domain linuxServers = console.domain("Servers/Linux servers");
        showInstallationView(linuxServers);
        // The editor's Install... button opens the same chooser without starting from an installed
        // product's row.
        clickLater(button(editor(), "Install..."));
        InstallationPackageChooser chooser = waitForWindow(InstallationPackageChooser.class);
        selectPackage(chooser, "anti-virus-9.30.jar");
        clickLater(chooser.getOkButton());
        String name = "Install Anti-Virus 9.30.0 to domain Linux servers";
        waitForOperationRow(name);
        // Distribution must report success in the message the console shows, before the status
        // column is watched.
        console.chooseMenuItem("File.Distribute");
        assertTrue(console.closeMessage().contains("distributed"));

        // The row is looked up again because it is a view index, and the table can change after
        // distribution.
        final int row = waitForOperationRow(name);
        // Column 2 holds the domain's summary of host results. Polling ends once one host reports
        // success while another is still in progress.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Succeeded: 1, failed: 0, in progress: 1".equals(text(operationsTable(), row, 2));
            }
        });
        // Clicking the status cell opens the per-host status dialog.
        clickCell(operationsTable(), row, 2);
        final OperationStatusDialog dialog = waitForWindow(OperationStatusDialog.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog's first ItemsTable lists hosts, with the name in column 0 and the
                // status in column 1. The check returns false until the host's row appears, so
                // waitFor keeps polling.
                ItemsTable<?> hosts = all(dialog, ItemsTable.class).get(0);
                for (int i = 0; i < hosts.getRowCount(); i++) {
                    if ("lnx-web01.lab.example".equals(text(hosts, i, 0))) {
                        return "Succeeded".equals(text(hosts, i, 1));
                    }
                }
                return false;
            }
        });
        clickLater(button(dialog, "Close"));

        // Selecting the host itself as the domain shows the same operation, with that host's own
        // status in column 2 instead of a summary.
        showInstallationView(console.domain("Servers/Linux servers/lnx-web01.lab.example"));
        final int hostRow = waitForOperationRow(name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Succeeded".equals(text(operationsTable(), hostRow, 2));
            }
        });
    }

    // ---- helpers

    private static PolicyBasedInstallations installations() {
        // The server-side installations bean, used to check what the GUI's actions produced.
        return console.context.getBean(PolicyBasedInstallations.class);
    }

    /** Selects the domain and the tab of the view with the title, as a click on it does. */
    private static void showView(final String title) throws Exception {
        // Only a showing tabbed pane counts, because a hidden pane may carry a tab with the same
        // title.
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (JTabbedPane tabs : all(console.guiManager().getMainWindow(), JTabbedPane.class)) {
                    int index = tabs.indexOfTab(title);
                    if (index >= 0 && tabs.isShowing()) {
                        tabs.setSelectedIndex(index);
                        return null;
                    }
                }
                throw new AssertionError("no view " + title);
            }
        });
    }

    /**
     * Selects the domain before the tab, so the view opens for that domain. editor() throws
     * AssertionError while no editor shows yet, so that error is caught and read as "not yet" and
     * the wait goes on.
     */
    private static void showInstallationView(final Domain domain) throws Exception {
        console.select(domain);
        showView("Installation");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return editor().getTableComponent().isShowing();
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        });
    }

    /** The policy table editor that shows; on the event thread. */
    private static TableEditorComponent editor() {
        // The main window can hold several table editors; the first one that is showing is taken.
        for (TableEditorComponent editor : all(console.guiManager().getMainWindow(), TableEditorComponent.class)) {
            if (editor.isShowing()) {
                return editor;
            }
        }
        throw new AssertionError("no table editor");
    }

    private static ItemsTable<PolicyTableRow> operationsTable() {
        return editor().getTableComponent();
    }

    /**
     * The installed products table is picked out by its component name, among the tables inside
     * the showing editor.
     */
    private static ItemsTable<?> installedProductsTable() throws Exception {
        return onEventThread(new Callable<ItemsTable<?>>() {
            public ItemsTable<?> call() {
                for (ItemsTable<?> table : all(editor(), ItemsTable.class)) {
                    if ("installedProductsTable".equals(table.getName())) {
                        return table;
                    }
                }
                throw new AssertionError("no installed products table");
            }
        });
    }

    /** The text the table shows in the cell of the view row and model column. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String text(ItemsTable table, int row, int column) {
        // The column indexes the model's property list directly, while the view row is converted
        // to a model row. For example, if sorting puts model row 3 at view row 0, text(table, 0,
        // c) reads item 3.
        List<ItemProperty> properties = table.getModel().getProperties();
        return properties.get(column).getVisualValueRepresentation(
            table.getModel().getItem(table.convertRowIndexToModel(row)));
    }

    /** Waits for the operations table to show the row of the operation name; gives its view row. */
    private static int waitForOperationRow(final String name) {
        // A one-element array lets the anonymous Callable hand the matched row back to this
        // method. The value is a view row, which text converts.
        final int[] found = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ItemsTable<PolicyTableRow> table = operationsTable();
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (name.equals(text(table, row, 1))) {
                        found[0] = row;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Clicks the link in the model column of the installed product's row. */
    private static void clickLink(final ItemsTable<?> table, final String product, final String version,
            final int column) throws Exception {
        // Searches model rows by product name and version text, skipping items without a version.
        // It returns the view row because clickCell expects view coordinates.
        int row = onEventThread(new Callable<Integer>() {
            public Integer call() {
                for (int i = 0; i < table.getModel().getRowCount(); i++) {
                    ProductVersion item = (ProductVersion) table.getModel().getItem(i);
                    if (product.equals(item.getProduct().getName()) && item.getVersion() != null
                            && version.equals(item.getVersion().toString())) {
                        return Integer.valueOf(table.convertRowIndexToView(i));
                    }
                }
                throw new AssertionError("no row " + product + " " + version);
            }
        }).intValue();
        clickCell(table, row, column);
    }

    /** Clicks the cell of the view row and model column with the mouse, later on the event thread. */
    private static void clickCell(final ItemsTable<?> table, final int row, final int column) {
        // invokeLater returns at once, so the test thread is free to wait for the window the click
        // opens. The event is dispatched straight to the table at the cell's centre. For example,
        // a cell at x 200 with width 80 is clicked at x 240. The model column is first converted
        // to its view position.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Rectangle cell = table.getCellRect(row, table.convertColumnIndexToView(column), true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false,
                    MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Finds the chooser's table named packagesTable and compares each view row's package,
     * converted to its model row, by name. It then selects that view row, as a user's click does.
     */
    @SuppressWarnings("unchecked")
    private static void selectPackage(final Container chooser, final String name) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                for (ItemsTable<?> table : all(chooser, ItemsTable.class)) {
                    if ("packagesTable".equals(table.getName())) {
                        for (int row = 0; row < table.getRowCount(); row++) {
                            InstallationPackage listed = ((ItemsTable<InstallationPackage>) table).getModel()
                                .getItem(table.convertRowIndexToModel(row));
                            if (name.equals(listed.getName())) {
                                table.setRowSelectionInterval(row, row);
                                return null;
                            }
                        }
                    }
                }
                throw new AssertionError("no package " + name);
            }
        });
    }
}
