/*
 * Exercises the installation packages dialog opened from the Tools menu and checks each action
 * against the InstallationPackages bean from the console's context. Test packages are zip files
 * written into a temporary folder created once per class. Each holds the header that header()
 * builds as package.hdr, followed by the given entries. Packages reach the server either through
 * the dialog's Import..., which asks about the missing signature, or directly through the bean
 * with importPackage. In the second case the tests poll until the dialog lists them. Exported
 * files are read back with entries() and checked by entry name and content. The last test packs
 * RecordingWizard's own class file as the package's wizard, so export runs it.
 */
package com.telteno.fspmc.ui.installation;

import static com.telteno.fspmc.ConsoleDriver.all;
import static com.telteno.fspmc.ConsoleDriver.answer;
import static com.telteno.fspmc.ConsoleDriver.button;
import static com.telteno.fspmc.ConsoleDriver.chooseFile;
import static com.telteno.fspmc.ConsoleDriver.clickLater;
import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ConsoleDriver.waitFor;
import static com.telteno.fspmc.ConsoleDriver.waitForWindow;
import static com.telteno.fspmc.ConsoleDriver.waitUntilClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fsa.extension.AbstractInstallationExtension;
import com.telteno.fsa.product.InstallationOperation;
import com.telteno.fsa.product.ProductComponent;
import com.telteno.fsa.product.ProductVersion;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspmc.ui.installation.packages.InstallationPackagesDialog;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackages;

/**
 * The installation packages dialog (Tools > Installation packages) against the stand-in
 * management server: listing, importing, deleting and exporting packages, and the remote
 * installation wizard a package brings, which configures the exported package.
 */
public class InstallationPackagesTest extends ConsoleDriver.LoggedInTest {

    /**
     * Shared by all tests, both for the package files they write and for exported files. Set once
     * before any test runs.
     */
    private static File folder;

    @BeforeClass
    public static void makeFolder() throws Exception {
        folder = java.nio.file.Files.createTempDirectory("packages").toFile();
    }

    /**
     * Every package the server holds must be listed, though the list may hold more.
     */
    @Test
    public void theListShowsTheServersPackagesAndTheDetailsOfTheSelectedOne() throws Exception {
        InstallationPackagesDialog dialog = openDialog();
        List<String> shown = new ArrayList<String>();
        for (InstallationPackage shownPackage : items(dialog)) {
            shown.add(shownPackage.getName());
        }
        for (InstallationPackage serverPackage : packages().getPackages()) {
            assertTrue(shown + " lacks " + serverPackage.getName(), shown.contains(serverPackage.getName()));
        }
        // select returns the selected item, whose description must then appear in one of the
        // dialog's text components.
        final InstallationPackage selected = select(dialog, "anti-virus-9.30.jar");
        final InstallationPackagesDialog shownDialog = dialog;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JTextComponent field : all(shownDialog, JTextComponent.class)) {
                    if (selected.getDescription().equals(field.getText())) {
                        return true;
                    }
                }
                return false;
            }
        });
        close(dialog);
    }

    @Test
    public void importStoresTheChosenFileOnTheServerAndSelectsIt() throws Exception {
        // The header has an empty tail and the map is empty, so the file holds only package.hdr.
        File file = packageFile("web-filter-2.0.jar", header("Web filter 2.0", "webfilter", "1.3.6.1.4.1.2213.45",
            "Web Filter", "2.0.0", ""), new LinkedHashMap<String, byte[]>());
        final InstallationPackagesDialog dialog = openDialog();
        clickLater(button(dialog, "Import..."));
        chooseFile(file);
        // The import asks to confirm a package that is not signed. Answering Yes lets it go on.
        assertTrue(answer("Yes").contains("not signed"));
        // After import, the dialog selects the new package.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                InstallationPackage selected = packagesTable(dialog).getSelectedItem();
                return selected != null && "web-filter-2.0.jar".equals(selected.getName());
            }
        });
        // The server takes the description and product OID from the header's keys.
        InstallationPackage imported = serverPackage("web-filter-2.0.jar");
        assertEquals("Web filter 2.0", imported.getDescription());
        assertEquals("1.3.6.1.4.1.2213.45", imported.getProductOid());
        close(dialog);
    }

    @Test
    public void deleteRemovesTheSelectedPackageFromTheServer() throws Exception {
        // The package is imported straight through the bean, so the dialog has to be polled until
        // it lists it.
        importPackage(packageFile("old-agent-1.0.jar", header("Old agent", "agent", "1.3.6.1.4.1.2213.11",
            "Management Agent", "1.0.0", ""), new LinkedHashMap<String, byte[]>()));
        final InstallationPackagesDialog dialog = openDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(dialog, "old-agent-1.0.jar") != null;
            }
        });
        select(dialog, "old-agent-1.0.jar");
        clickLater(button(dialog, "Delete"));
        // The message shown after Delete must mention the deletion before the list is checked.
        assertTrue(console.closeMessage().contains("Delete"));
        // The row must leave the table before the server is checked for the package.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(dialog, "old-agent-1.0.jar") == null;
            }
        });
        assertNull(serverPackage("old-agent-1.0.jar"));
        close(dialog);
    }

    @Test
    public void exportWritesThePackageWithTheBasePolicyOfTheChosenDomain() throws Exception {
        InstallationPackagesDialog dialog = openDialog();
        select(dialog, "anti-virus-9.30.jar");
        clickLater(button(dialog, "Export..."));
        File exported = new File(folder, "anti-virus-servers.jar");
        chooseFile(exported);
        WizardDialog wizard = waitForWindow(WizardDialog.class);
        // Choosing this option opens a domain chooser. Export only becomes enabled once a domain
        // is chosen.
        clickLater(radioButton(wizard, "Place the hosts in this domain:"));
        SelectDomainDialog domains = waitForWindow(SelectDomainDialog.class);
        selectTreeRow(domains, "Servers");
        clickLater(domains.getOkButton());
        final WizardDialog shownWizard = wizard;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button(shownWizard, "Export").isEnabled();
            }
        });
        // The domain field is wide enough to show the chosen domain.
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Takes the first text field in the wizard. It must show the chosen domain at
                // least as wide as its preferred width.
                JTextComponent field = ConsoleDriver.find(shownWizard, javax.swing.JTextField.class);
                return "Servers".equals(field.getText()) && field.getWidth() >= field.getPreferredSize().width;
            }
        }));
        clickLater(button(wizard, "Export"));
        // The message must name the absolute path the export was written to.
        assertTrue(console.closeMessage().contains(exported.getAbsolutePath()));
        Map<String, byte[]> entries = entries(exported);
        assertTrue(entries.keySet().toString(), entries.containsKey("package.hdr"));
        assertTrue(entries.keySet().toString(), entries.containsKey("readme.txt"));
        // The exported base policy entry, read as UTF-8, must contain the quoted signature key.
        String basePolicy = new String(entries.get("admin.bpf"), StandardCharsets.UTF_8);
        assertTrue(basePolicy, basePolicy.contains("\"signature\""));
        close(dialog);
    }

    @Test
    public void theWizardAPackageBringsConfiguresItsExport() throws Exception {
        Map<String, byte[]> content = new LinkedHashMap<String, byte[]>();
        content.put("mail/mailscan.bin", new byte[] {1, 2, 3});
        content.put("realtime/rtscan.bin", new byte[] {4, 5, 6});
        // The package carries two component files and the wizard archive. The header's extra keys
        // point to these entries and name RecordingWizard as the installation wizard.
        content.put("riws/wizard.pack.gz", riws(RecordingWizard.class));
        importPackage(packageFile("anti-virus-9.40.jar", header("Anti-Virus 9.40", "antivirus", "1.3.6.1.4.1.2213.12",
            "Anti-Virus", "9.40.0", "PackageId=antivirus-9.40.0\nRiws=riws/wizard.pack.gz\nInstallationWizard="
                + RecordingWizard.class.getName() + "\nComponents=mail:mail/mailscan.bin;realtime:realtime/rtscan.bin\n\n"
                + "[antivirus]\nInstallDirectory=/opt/anti-virus\n"), content));
        final InstallationPackagesDialog dialog = openDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(dialog, "anti-virus-9.40.jar") != null;
            }
        });
        select(dialog, "anti-virus-9.40.jar");
        clickLater(button(dialog, "Export..."));
        File exported = new File(folder, "anti-virus-9.40-configured.jar");
        chooseFile(exported);
        assertTrue(console.closeMessage().contains(exported.getAbsolutePath()));
        Map<String, byte[]> entries = entries(exported);
        // Exactly the text RecordingWizard writes: the install directory /opt/anti-virus from the
        // header's section, then PackageId antivirus-9.40.0.
        assertEquals("InstallDirectory=/opt/anti-virus\nPackageId=antivirus-9.40.0\n",
            new String(entries.get("install.ini"), StandardCharsets.UTF_8));
        // The mail component's file is dropped because the wizard asked to remove it; the realtime
        // component stays.
        assertFalse(entries.keySet().toString(), entries.containsKey("mail/mailscan.bin"));
        assertTrue(entries.keySet().toString(), entries.containsKey("realtime/rtscan.bin"));
        close(dialog);
    }

    /**
     * A remote installation wizard as a package brings it: it writes the product's install
     * directory from the package header into a new file of the package and leaves out the mail
     * component.
     */
    public static final class RecordingWizard extends AbstractInstallationExtension {

        /**
         * Takes the first product to install. An operation with none would make next() throw
         * NoSuchElementException.
         */
        @Override
        public boolean installationOperationStarted(InstallationOperation operation) {
            ProductVersion product = operation.getProductsToInstall().iterator().next();
            String text = "InstallDirectory=" + product.getProperty("InstallDirectory") + "\nPackageId="
                + operation.getPackageID() + "\n";
            operation.addFile("install.ini", text.getBytes(StandardCharsets.UTF_8));
            // Collects every available component named mail and hands the list over as the
            // components to remove. If there is none, the list is empty.
            List<ProductComponent> removed = new ArrayList<ProductComponent>();
            for (ProductComponent component : product.getAvailableProductComponents()) {
                if ("mail".equals(component.getName())) {
                    removed.add(component);
                }
            }
            operation.setProductComponentsToRemove(removed);
            return true;
        }
    }

    // ---- helpers

    private static InstallationPackages packages() {
        // The server-side packages bean, used both to import directly and to verify the dialog's
        // actions.
        return console.context.getBean(InstallationPackages.class);
    }

    /**
     * Linear search by exact name. The null result for a missing package is what the delete test
     * asserts.
     */
    private static InstallationPackage serverPackage(String name) {
        for (InstallationPackage serverPackage : packages().getPackages()) {
            if (serverPackage.getName().equals(name)) {
                return serverPackage;
            }
        }
        return null;
    }

    /**
     * The stream is closed in finally, even if the import throws.
     */
    private static void importPackage(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            packages().importPackage(in, file.getName(), false);
        } finally {
            in.close();
        }
    }

    /**
     * Builds the [Package] section one key per line. The more argument is appended raw after the
     * version line, so it can add keys and further sections. With an empty tail the text ends with
     * "ProductVersion=1.0.0\n".
     */
    private static String header(String description, String code, String oid, String name, String version,
            String more) {
        return "[Package]\nDescription=" + description + "\nProductCode=" + code + "\nProductOid=" + oid
            + "\nProductName=" + name + "\nProductVersion=" + version + "\n" + more;
    }

    /** A package file in the stand-in's format: the header as package.hdr and the entries. */
    private static File packageFile(String name, String header, Map<String, byte[]> content) throws IOException {
        // Writes package.hdr first, then the entries in the map's iteration order; the tests pass
        // LinkedHashMaps, so that is insertion order. A file of the same name in the folder is
        // overwritten.
        File file = new File(folder, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        try {
            zip.putNextEntry(new ZipEntry("package.hdr"));
            zip.write(header.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> entry : content.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        } finally {
            zip.close();
        }
        return file;
    }

    /**
     * The remote installation wizard archive holding the class: a gzipped JAR, which a Pack200
     * unpacker passes through as it is.
     */
    private static byte[] riws(Class<?> wizard) throws IOException {
        // Resource path of the class. For the nested wizard this gives
        // com/telteno/fspmc/ui/installation/InstallationPackagesTest$RecordingWizard.class.
        String entry = wizard.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the JAR stream also finishes the gzip stream, so the bytes are only complete
        // after jar.close(). That is why toByteArray comes after it.
        JarOutputStream jar = new JarOutputStream(new GZIPOutputStream(packed));
        jar.putNextEntry(new ZipEntry(entry));
        // Read from the loader that loaded the class. A missing resource gives null, and
        // in.readAllBytes() then throws NullPointerException.
        InputStream in = wizard.getClassLoader().getResourceAsStream(entry);
        try {
            jar.write(in.readAllBytes());
        } finally {
            in.close();
        }
        jar.close();
        return packed.toByteArray();
    }

    /**
     * Reads each entry up to the next one and keeps the names in archive order. A name repeated in
     * the archive keeps its last content.
     */
    private static Map<String, byte[]> entries(File file) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        } finally {
            zip.close();
        }
        return entries;
    }

    /**
     * Opens the dialog through the menu item's path and waits until its window appears.
     */
    private static InstallationPackagesDialog openDialog() throws Exception {
        console.chooseMenuItem("Tools.InstPack");
        return waitForWindow(InstallationPackagesDialog.class);
    }

    /**
     * Waits until the window is gone, so the next test opens a fresh dialog.
     */
    private static void close(final InstallationPackagesDialog dialog) {
        clickLater(button(dialog, "Close"));
        waitUntilClosed(dialog);
    }

    @SuppressWarnings("unchecked")
    private static ItemsTable<InstallationPackage> packagesTable(InstallationPackagesDialog dialog) {
        // The table is picked out by its component name. If no table has that name, an
        // AssertionError is thrown.
        for (ItemsTable<?> table : all(dialog, ItemsTable.class)) {
            if ("packagesTable".equals(table.getName())) {
                return (ItemsTable<InstallationPackage>) table;
            }
        }
        throw new AssertionError("no packages table");
    }

    /**
     * Copies the model's items on the event thread, so the test thread iterates a snapshot.
     */
    private static List<InstallationPackage> items(final InstallationPackagesDialog dialog) throws Exception {
        return onEventThread(new Callable<List<InstallationPackage>>() {
            public List<InstallationPackage> call() {
                return new ArrayList<InstallationPackage>(packagesTable(dialog).getModel().getItems());
            }
        });
    }

    /** The listed package of the name, or null; on the event thread. */
    private static InstallationPackage find(InstallationPackagesDialog dialog, String name) {
        for (InstallationPackage listed : packagesTable(dialog).getModel().getItems()) {
            if (listed.getName().equals(name)) {
                return listed;
            }
        }
        return null;
    }

    /** Selects the listed package of the name as a click on its row does. */
    private static InstallationPackage select(final InstallationPackagesDialog dialog, final String name)
            throws Exception {
        // Matches the name against view column 0 and selects that view row. It then returns the
        // item the table reports as selected.
        return onEventThread(new Callable<InstallationPackage>() {
            public InstallationPackage call() {
                ItemsTable<InstallationPackage> table = packagesTable(dialog);
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (name.equals(table.getValueAt(row, 0))) {
                        table.setRowSelectionInterval(row, row);
                        return table.getSelectedItem();
                    }
                }
                throw new AssertionError("no package " + name);
            }
        });
    }

    /**
     * Matches the radio button's exact label.
     */
    private static AbstractButton radioButton(final Window window, final String text) throws Exception {
        return onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (JRadioButton radio : all(window, JRadioButton.class)) {
                    if (text.equals(radio.getText())) {
                        return radio;
                    }
                }
                throw new AssertionError("no radio button " + text);
            }
        });
    }

    /** Selects the row of the tree in the window whose node has the name, expanding the tree. */
    private static void selectTreeRow(final Window window, final String name) throws Exception {
        // Expands before searching, because collapsed nodes have no rows. getRowCount is read on
        // each pass, so rows revealed by an expansion are expanded in turn. For example, expanding
        // the root at row 0 shows Servers at row 1, which the same loop then expands. Nodes are
        // matched by their toString text.
        onEventThread(new Callable<Void>() {
            public Void call() {
                JTree tree = all(window, JTree.class).get(0);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    tree.expandRow(row);
                }
                for (int row = 0; row < tree.getRowCount(); row++) {
                    if (name.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                        tree.setSelectionRow(row);
                        return null;
                    }
                }
                throw new AssertionError("no tree row " + name);
            }
        });
    }
}
