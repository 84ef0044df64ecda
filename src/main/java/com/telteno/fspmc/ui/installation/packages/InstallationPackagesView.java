/*
 * Shows the installation packages that fit one installation action in a Swing panel: a table of
 * package names on the left of a split pane, the selected package's description on the right, and
 * an import button and status bar below. The constructor builds the panels, registers listeners
 * and calls refresh, which loads all packages, keeps those suited to the action's operation type
 * and target product version, and passes them to fill. Importing picks files, checks that each
 * opens as a zip, asks about unsigned or already present packages, then uploads them one by one
 * while the status bar counts bytes read. At the end the table is refilled with the new packages
 * selected. The divider position and table layout are read from the session manager at start and
 * written back in dispose, which also unregisters the update listener.
 */
package com.telteno.fspmc.ui.installation.packages;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.CountingInputStream;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspmc.ui.installation.InstallationPackageUpdateListener;
import com.telteno.fspmc.ui.installation.InstallationPackageUpdateNotifier;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageAlreadyExistsException;
import com.telteno.fspms.api.installation.InstallationPackageImportFailureException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.Product;
import com.telteno.fspms.api.installation.ProductVersion;
import com.telteno.fspms.api.installation.UpgradeConstraint;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.springframework.remoting.RemoteAccessException;

public final class InstallationPackagesView {

    /**
     * Shared by every view; it is offered in the file chooser beside the accept-all filter and
     * preselected there.
     */
    private static final ExtensionFileFilter importPackageFileFilter = new ExtensionFileFilter(
        Arrays.asList(".jar", ".fsfix"), ResourceUtils.getResourceString("importFiles"));

    private final FsaPrivateApi fspmc;
    private final InstallationPackages installationPackages;
    private final String dialogPropertiesPrefix;
    private final InstallationPackageAction packageAction;

    private final FPanel mainPanel;
    private final FPanel filterPanel;
    private final FSplitPane splitPane;

    /**
     * Ids waiting to be selected by the next fill; fill clears this after one use, so later
     * refreshes from update notices keep the user's own selection.
     */
    private List<Long> packageIdsToSelect;
    private FTextArea2 detailsField;
    private ItemsTable<InstallationPackage> packagesTable;
    private StatusBarMonitor statusBarMonitor;
    private FPanel packagesButtonPanel;
    private FButton importButton;
    /**
     * Kept so that dispose can unregister the same instance from the notifier; it stays null until
     * addListeners has run.
     */
    private InstallationPackageUpdateListener installationPackageUpdateListener;

    /**
     * The order of the steps matters: the filter panel must exist before createFilterDescription
     * adds to it, the table before createPackagesPane wraps it, the details field and import
     * button before addListeners and refresh use them. The divider location comes from the session
     * property that dispose writes under the same prefix.
     */
    public InstallationPackagesView(FspmcApi fspmc, String dialogPropertiesPrefix,
        boolean multipleSelection, InstallationPackageAction packageAction) {
        this.fspmc = fspmc;
        this.dialogPropertiesPrefix = dialogPropertiesPrefix;
        this.packageAction = packageAction;
        this.installationPackages = fspmc.getBeanFactory().getBean(InstallationPackages.class);

        filterPanel = new FPanel(new FGridBagLayout());
        createFilterDescription(packageAction);

        splitPane = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true);
        splitPane.setResizeWeight(0.5);
        splitPane.setDividerSize(6);
        splitPane.setRequestFocusEnabled(false);
        splitPane.setBorder(BorderFactory.createLineBorder(Style.BORDER_COLOR));

        createPackagesTable(fspmc, dialogPropertiesPrefix, multipleSelection);
        splitPane.setLeftComponent(createPackagesPane());
        splitPane.setRightComponent(createPackageDetailsScrollPane());
        splitPane.setDividerLocation(
            fspmc.getSessionManager().getIntProperty(dialogPropertiesPrefix + ".proportion"));

        createPackagesButtonPanel(fspmc);

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.add(filterPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 8, 0));
        mainPanel.add(splitPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        mainPanel.add(packagesButtonPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));

        addListeners();

        refresh();
    }

    public Component getUiContent() {
        return mainPanel;
    }

    /**
     * Writes back the table layout and divider location under the keys that createPackagesTable
     * and the constructor read, so the next view opened with the same prefix looks the same.
     */
    public void dispose() {
        packagesTable.saveUiState(fspmc.getSessionManager(),
            dialogPropertiesPrefix + ".packagesTable");
        fspmc.getSessionManager().setIntProperty(dialogPropertiesPrefix + ".proportion",
            splitPane.getDividerLocation());

        if (installationPackageUpdateListener != null) {
            fspmc.getBeanFactory().getBean(InstallationPackageUpdateNotifier.class)
                .removeInstallationPackageUpdateListener(installationPackageUpdateListener);
        }
    }

    public ItemsTable<InstallationPackage> getPackagesTable() {
        return packagesTable;
    }

    public FButton getImportButton() {
        return importButton;
    }

    /**
     * Replaces the table contents, then turns any pending ids into placeholder packages built from
     * the id alone and hands them to setSelectedItems. The details pane is updated last so it
     * matches whatever selection the fill and reselection leave.
     */
    void fill(List<InstallationPackage> packages) {
        packagesTable.fill(packages);
        if (packageIdsToSelect != null) {
            List<InstallationPackage> packagesToSelect =
                new ArrayList<InstallationPackage>(packageIdsToSelect.size());
            for (Long packageId : packageIdsToSelect) {
                packagesToSelect.add(new InstallationPackage(packageId.longValue()));
            }
            packagesTable.setSelectedItems(packagesToSelect);
            packageIdsToSelect = null;
        }
        updatePackageDetails();
    }

    void setPackageIdsToSelect(List<Long> packageIdsToSelect) {
        this.packageIdsToSelect = packageIdsToSelect;
    }

    FPanel getInstallationPackageButtonsPanel() {
        return packagesButtonPanel;
    }

    StatusBarMonitor getInstallationPackageStatusBarMonitor() {
        return statusBarMonitor;
    }

    /**
     * The label appears only when the action names a target product version; for a hotfix action a
     * second line is appended after a newline, which MultiLineLabel shows as its own row. Without
     * a target version the whole filter panel is hidden, so its grid row takes no height.
     */
    private void createFilterDescription(InstallationPackageAction packageAction) {
        ProductVersion productVersion = packageAction.getTargetProductVersion();
        if (productVersion != null) {
            String filterDescription =
                ResourceUtils.getResourceString("filter.product",
                    new Object[] { productVersion.getProduct().getName(),
                        productVersion.getVersion() });
            if (packageAction.getOperationType() == InstallationOperationType.HOTFIX) {
                filterDescription += "\n" + ResourceUtils.getResourceString("filter.hotfixes");
            }
            filterPanel.add(new MultiLineLabel(filterDescription), FGridBagLayout
                .getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        } else {
            filterPanel.setVisible(false);
        }
    }

    /**
     * The table has a single column that shows each package's name. Its saved column layout is
     * restored here, after the columns exist and under the key that dispose writes.
     */
    private void createPackagesTable(FsaPrivateApi fsa, String dialogPropertiesPrefix,
        boolean multipleSelection) {
        //noinspection unchecked
        packagesTable =
            new ItemsTable<InstallationPackage>("packagesTable",
                Arrays
                    .asList(new AbstractItemProperty<InstallationPackage>(ResourceUtils
                        .getResourceString("name"), "name") {
                        public Object getValue(InstallationPackage installationPackage) {
                            return installationPackage.getName();
                        }
                    }));

        packagesTable.setPropertiesStore(fsa.getSessionManager());
        packagesTable.setName("packagesTable");
        packagesTable.setSortingEnabled(true);
        packagesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With single selection only one package can be chosen; with multiple selection the user
        // may pick several, for example to act on them together.
        packagesTable.getSelectionModel().setSelectionMode(
            multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                ListSelectionModel.SINGLE_SELECTION);

        packagesTable.restoreUiState(fsa.getSessionManager(),
            dialogPropertiesPrefix + ".packagesTable");
    }

    private FPanel createPackagesPane() {
        FScrollPane scrollPane = new FScrollPane(packagesTable);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        FPanel packagesPanel = new FPanel(new FGridBagLayout());
        packagesPanel.add(scrollPane, FGridBagLayout
            .getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        // A zero minimum size lets the split pane divider be dragged over this side; JSplitPane
        // will not shrink a side below its minimum size.
        packagesPanel.setMinimumSize(new Dimension(0, 0));

        return packagesPanel;
    }

    /**
     * Builds the right side of the split pane: a heading over a read-only text area, inside a
     * scroll pane. The text area does not wrap lines, so long description lines scroll sideways.
     * Zero minimum and preferred sizes keep the split pane from sizing this side by its text, so
     * the stored divider location and the resize weight decide the widths.
     */
    private FScrollPane createPackageDetailsScrollPane() {
        detailsField = new FTextArea2();
        detailsField.setLineWrap(false);
        detailsField.setWrapStyleWord(true);
        detailsField.setEditable(false);
        detailsField.setBorder(BorderFactory.createEmptyBorder());

        Dimension zeroSize = new Dimension(0, 0);

        FLabel detailsHeading = UiUtils
            .createHeading2Label(ResourceUtils.getResourceString("packageDetail"));

        FPanel detailsPanel = new FPanel(new FGridBagLayout());
        detailsPanel.add(detailsHeading, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 10, 16, 0, 0));
        detailsPanel.add(detailsField, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 16, 0, 0));
        detailsPanel.setMinimumSize(zeroSize);
        detailsPanel.setRequestFocusEnabled(false);

        FScrollPane detailsScrollPane = new FScrollPane(detailsPanel);
        detailsScrollPane.setBorder(BorderFactory.createEmptyBorder());
        detailsScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        detailsScrollPane.setRequestFocusEnabled(false);
        detailsScrollPane.setMinimumSize(zeroSize);
        detailsScrollPane.setPreferredSize(zeroSize);

        return detailsScrollPane;
    }

    /**
     * In read-only mode the import button is created but never given text or added to the panel,
     * so the user cannot reach it; it still exists so that addListeners can attach to it. The
     * status bar goes on the second row either way.
     */
    private void createPackagesButtonPanel(FsaPrivateApi fsa) {
        importButton = new FButton();

        packagesButtonPanel = new FPanel(new FGridBagLayout());
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            UiResourceUtils.setTextAndMnemonicFromResources(importButton, "importButton");
            importButton.setIcon(Style.getCommonButtonIcon("add"));

            packagesButtonPanel.add(importButton,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0,
                    0));
            // The strut in column 9 takes all spare width (weight 1.0), which keeps the import
            // button pushed to the left edge.
            packagesButtonPanel.add(UiUtils.createStrut(),
                FGridBagLayout.getSharedConstraints(9, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0,
                    0));
        }

        FPanel statusBar = new FPanel();
        statusBar.setOpaque(false);
        statusBarMonitor = new StatusBarMonitor(statusBar, packagesButtonPanel);
        // Spanning ten columns places the status bar under the full button row, including the
        // strut column.
        packagesButtonPanel.add(statusBar, FGridBagLayout.getSharedConstraints(0, 1, 10, 1, 1.0,
            0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
    }

    /**
     * Three listeners: selection changes refresh the details text, the button starts an import,
     * and package update notices trigger a reload.
     */
    private void addListeners() {
        packagesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                InstallationPackagesView.this.updatePackageDetails();
            }
        });
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InstallationPackagesView.this.importPackages();
            }
        });
        fspmc.getBeanFactory().getBean(InstallationPackageUpdateNotifier.class)
            .addInstallationPackageUpdateListener(
                this.installationPackageUpdateListener = new InstallationPackageUpdateListener() {
                    public void installationPackagesUpdated() {
                        // The reload is passed to invokeInEdt because it touches Swing components,
                        // which must be changed on the event dispatch thread.
                        EventQueueUtilities.invokeInEdt(new Runnable() {
                            public void run() {
                                InstallationPackagesView.this.refresh();
                            }
                        });
                    }
                });
    }

    /**
     * With nothing selected the details pane is cleared to an empty string rather than keeping the
     * old text.
     */
    private void updatePackageDetails() {
        InstallationPackage selectedPackage = packagesTable.getSelectedItem();
        String packageDetails = (selectedPackage == null) ? "" :
            selectedPackage.getDescription();
        setPackageDetails(packageDetails);
    }

    /**
     * A new document is built for every change instead of editing the old one, so earlier text and
     * styles never carry over. Inserting at offset 0 into an empty document cannot fail, so the
     * BadLocationException is only rethrown unchecked. Resetting the caret to 0 shows the start of
     * the text.
     */
    private void setPackageDetails(String detailedDescription) {
        Document document = new DefaultStyledDocument();
        try {
            MutableAttributeSet attrSet = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrSet, "sansserif");
            document.insertString(0, detailedDescription, attrSet);
            detailsField.setDocument(document);
            detailsField.setCaretPosition(0);
        } catch (BadLocationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Does nothing if the chooser is cancelled or no file passes the checks. The first file's name
     * labels the progress, and importPackage updates the message for each later file. The success
     * flag decides how the progress ends: finished after a normal run, cancelled if an unchecked
     * exception escapes importPackage, which also skips the remaining files.
     */
    private void importPackages() {
        File[] files = getImportFiles();
        if (files == null) {
            return;
        }

        final Map<File, Boolean> filesToImport = checkPackageFiles(files);
        if (filesToImport.size() > 0) {
            List<Long> packageIdsToSelect = new ArrayList<Long>(filesToImport.size());
            // The progress total is the summed file sizes, matching the byte counts that
            // importPackage reports as each stream is read.
            final int totalLength = getTotalLength(filesToImport.keySet());
            String fileFileName = filesToImport.keySet().iterator().next().getName();
            final Object progressId =
                statusBarMonitor.startProgress(ResourceUtils.getResourceString("importingPackage",
                    new Object[] { fileFileName }), totalLength);
            boolean success = false;
            try {
                for (Map.Entry<File, Boolean> file : filesToImport.entrySet()) {
                    importPackage(progressId, file.getKey(), file.getValue(),
                        packageIdsToSelect);
                }
                if (!packageIdsToSelect.isEmpty()) {
                    setPackageIdsToSelect(packageIdsToSelect);
                    // The update notice of each import refreshed the list at once, on this
                    // thread; one more fill selects the imported packages.
                    refresh();
                }
                success = true;
            } finally {
                if (success) {
                    statusBarMonitor.finishProgress(progressId);
                } else {
                    statusBarMonitor.cancelProgress(progressId);
                }
            }
        }
    }

    /**
     * Loads every package, then narrows the list by operation type: HOTFIX builds a new list,
     * UPGRADE, REPAIR and UNINSTALL remove entries from the loaded list itself, and any other type
     * shows everything. The result goes through fill, which also applies any pending selection.
     */
    private void refresh() {
        List<InstallationPackage> packages = installationPackages.getPackages();
        switch (packageAction.getOperationType()) {
            case HOTFIX:
                packages = filterHotfixes(packages);
                break;
            case UPGRADE:
            case REPAIR:
            case UNINSTALL:
                filterUpgradesOrRepairsOrUninstallations(packages);
                break;
        }
        fill(packages);
    }

    /**
     * Returns an empty list when the action has no target product version. A package is kept only
     * if it is a hotfix whose minimum and maximum versions are both present and valid, whose
     * target product, found by version OID, is the very same Product object as the action's, and
     * whose range holds the target version with both ends included. Example: target 5.2 with range
     * 5.0 to 5.2 is kept; with range 5.0 to 5.1 it is dropped.
     */
    private List<InstallationPackage> filterHotfixes(List<InstallationPackage> packages) {
        if (packageAction.getTargetProductVersion() == null) {
            return Collections.emptyList();
        }

        FscVersion filterProductVersion = packageAction.getTargetProductVersion().getVersion();

        List<InstallationPackage> hotfixes = new ArrayList<InstallationPackage>();
        for (InstallationPackage aPackage : packages) {
            if (aPackage.isHotfix() &&
                aPackage.getHotfixDescription().getMinVersion() != null &&
                FscVersion.isValidFscVersion(aPackage.getHotfixDescription().getMinVersion()) &&
                aPackage.getHotfixDescription().getMaxVersion() != null &&
                FscVersion.isValidFscVersion(aPackage.getHotfixDescription().getMaxVersion())) {
                FscVersion minVersion =
                    FscVersion.parseFscVersion(aPackage.getHotfixDescription().getMinVersion());
                FscVersion maxVersion =
                    FscVersion.parseFscVersion(aPackage.getHotfixDescription().getMaxVersion());
                // The OID passed to the lookup is the hotfix's target OID with the fixed suffix
                // ".2.1" appended.
                Product packageTargetProduct =
                    Product.getProductByVersionOid(aPackage.getHotfixDescription().getTargetOid() +
                        ".2.1");
                if (packageAction.getTargetProductVersion().getProduct() == packageTargetProduct &&
                    filterProductVersion.compareTo(minVersion) >= 0 &&
                    filterProductVersion.compareTo(maxVersion) <= 0) {
                    hotfixes.add(aPackage);
                }
            }
        }
        return hotfixes;
    }

    /**
     * Hotfixes are always removed. When the action has no target product version, nothing else is
     * removed. Otherwise a package is removed when it fails the repair or uninstall match, or, for
     * UPGRADE, when UpgradeConstraint rejects upgrading the installed version to it. Removal goes
     * through the iterator, so the loop never touches the list directly while walking it.
     */
    private void filterUpgradesOrRepairsOrUninstallations(List<InstallationPackage> packages) {
        for (Iterator<InstallationPackage> i = packages.iterator(); i.hasNext(); ) {
            InstallationPackage aPackage = i.next();
            if (aPackage.isHotfix()) {
                i.remove();
            } else if (packageAction.getTargetProductVersion() != null) {
                ProductVersion installedProductVersion =
                    packageAction.getTargetProductVersion();
                Product targetProduct = aPackage.getTargetProduct();
                Product installedProduct = packageAction.getTargetProductVersion().getProduct();
                if (notSuitableForRepairUninstall(aPackage, installedProductVersion,
                    targetProduct, installedProduct) ||
                    (packageAction.getOperationType() == InstallationOperationType.UPGRADE &&
                        !UpgradeConstraint.canBeUpgraded(installedProductVersion, aPackage))) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Always false for operations other than REPAIR and UNINSTALL. For those two it is true unless
     * the package targets the same Product object and exactly the same version. Example: with
     * product X 3.1 installed, a package for X 3.1 stays, while one for X 3.2 or for another
     * product is dropped.
     */
    private boolean notSuitableForRepairUninstall(InstallationPackage aPackage,
        ProductVersion installedProductVersion, Product targetProduct, Product installedProduct) {
        return (packageAction.getOperationType() == InstallationOperationType.REPAIR ||
            packageAction.getOperationType() == InstallationOperationType.UNINSTALL) &&
            (installedProduct != targetProduct ||
             installedProductVersion.getVersion().compareTo(aPackage.getProductVersion()) != 0);
    }

    /**
     * Returns the files to import, in the order chosen, each mapped to whether it should replace
     * an existing package. Files that are not valid zips, or whose replacement the user declines,
     * are left out. The map is sized at one and a half times the file count, which keeps it below
     * the default load factor. Only packages shown in the table are checked, so a same-named
     * package hidden by the filter is caught later by InstallationPackageAlreadyExistsException in
     * importPackage.
     */
    private Map<File, Boolean> checkPackageFiles(File[] files) {
        Map<File, Boolean> filesToImport = new LinkedHashMap<File, Boolean>(
            files.length + files.length / 2);
        for (File file : files) {
            if (isValidZip(file)) {
                String fileName = file.getName();
                boolean replacePackage = false;
                if (packageExists(fileName)) {
                    if (fspmc.getGuiManager().userConfirmed(
                        ResourceUtils.getResourceString("replacePackage?",
                            new Object[] { fileName }), 1)) {
                        replacePackage = true;
                    } else {
                        continue;
                    }
                }
                filesToImport.put(file, replacePackage);
            }
        }
        return filesToImport;
    }

    /**
     * Opening the file as a ZipFile is the validity test. A signed archive passes at once; an
     * unsigned one passes only if the user confirms. ZipException is caught before IOException
     * because it is a subclass, and it gets the invalid-archive message; any other I/O error shows
     * the exception itself. The archive is closed in every case, even on the early returns.
     */
    private boolean isValidZip(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            return isSignedByFsc(zipFile) ||
                fspmc.getGuiManager().userConfirmed(
                    ResourceUtils.getResourceString("importUnsignedPackage?",
                        new Object[] { file.getName() }), 1, 2);
        } catch (ZipException e) {
            fspmc.getGuiManager().showErrorMessage(
                ResourceUtils.getResourceString("cannotImport",
                    new Object[] { file.getName(),
                        ResourceUtils.getResourceString("invalidArchive") }));
            return false;
        } catch (IOException e) {
            fspmc.getGuiManager().showErrorMessage(
                ResourceUtils.getResourceString("cannotImport",
                    new Object[] { file.getName(), e }));
            return false;
        } finally {
            ClosingUtils.closeQuietly(zipFile);
        }
    }

    /**
     * The decision rests on entry names alone: the manifest and both signature entries must be
     * present; their contents are not read here.
     */
    private boolean isSignedByFsc(ZipFile zipFile) {
        return zipFile.getEntry("META-INF/MANIFEST.MF") != null &&
            zipFile.getEntry("META-INF/all.sf") != null &&
            zipFile.getEntry("META-INF/all.dfs") != null;
    }

    /**
     * Sums in a long and caps at Integer.MAX_VALUE. Example: files of 2,000,000,000 and
     * 1,000,000,000 bytes sum to 3,000,000,000, which is above 2,147,483,647, so the progress
     * total is clamped to 2,147,483,647.
     */
    private int getTotalLength(Collection<File> files) {
        long totalLength = 0;
        for (File file : files) {
            totalLength += file.length();
        }
        return (totalLength > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) totalLength;
    }

    /**
     * Each pass of the loop opens a new stream, so a retry uploads the file from its first byte.
     * The only case that loops again is InstallationPackageAlreadyExistsException when the user
     * agrees to replace; the next pass then passes true for replacement. Every error path shows a
     * message and leaves the loop, so one bad file does not stop the others.
     */
    private void importPackage(final Object progressId, final File file,
        boolean replacePackage, List<Long> packageIdsToSelect) {
        final String fileName = file.getName();
        statusBarMonitor.setProgressMessage(progressId,
            ResourceUtils.getResourceString("importingPackage",
                new Object[] { fileName }));
        for (; ; ) {
            InputStream in = null;
            try {
                in =
                    new CountingInputStream(new FileInputStream(file)) {
                        // Reports every chunk read as upload progress, so the bar grows as the
                        // stream is consumed.
                        protected void bytesRead(long readBytesCount) {
                            super.bytesRead(readBytesCount);
                            statusBarMonitor.incProgress(progressId, (int) readBytesCount);
                        }
                    };
                long packageId = installationPackages.importPackage(in, fileName, replacePackage);
                // A result of -1 means a MIB-only package: the user is told, and no id is added
                // for selection.
                if (packageId == -1) {
                    fspmc.getGuiManager().showInfoMessage(
                        ResourceUtils.getResourceString("mibOnlyPackage",
                            new Object[] { fileName }));
                } else {
                    packageIdsToSelect.add(LongUtils.asLong(packageId));
                }
                in.close();
                return;
            } catch (RemoteAccessException e) {
                fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("cannotImport",
                        new Object[] { fileName, e }));
                break;
            } catch (IOException e) {
                fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("cannotImport",
                        new Object[] { fileName, e }));
                break;
            } catch (InstallationPackageImportFailureException e) {
                fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("cannotImport",
                        new Object[] { fileName, e }));
                break;
            } catch (InstallationPackageAlreadyExistsException e) {
                replacePackage = fspmc.getGuiManager().userConfirmed(
                    ResourceUtils.getResourceString("replacePackage?",
                        new Object[]{fileName}),
                    1);
                if (replacePackage) {
                    // rollback progress made so far for this package
                    statusBarMonitor.incProgress(progressId, (int) -file.length());
                } else {
                    return;
                }
            } finally {
                // The stream is closed on every path, including retries and errors; the close in
                // the try block is repeated here harmlessly.
                ClosingUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Compares names ignoring case, so "Fix.jar" matches an existing "fix.jar". Only the items in
     * the table model are searched.
     */
    private boolean packageExists(String name) {
        for (InstallationPackage installationPackage : packagesTable.getModel().getItems()) {
            if (installationPackage.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts in the last import directory saved in the session, or "/" when none is stored. The
     * directory is saved only when the user approves with at least one file chosen. Returns null
     * after a cancel or an empty choice, which importPackages treats as nothing to do.
     */
    private File[] getImportFiles() {
        FFileChooser chooser = new FFileChooser(dialogPropertiesPrefix + "FileChooser",
            new File(fspmc.getSessionManager().getProperty(
                "fsa.product.installationPackagesView.import.dir",
                "/"))
        );
        chooser.setDialogType(FFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle(ResourceUtils.getResourceString("importPackage.title"));
        chooser.setApproveButtonText(ResourceUtils.getResourceString("importPackage.approveButton"));
        chooser.setApproveButtonMnemonic(
            UiResourceUtils.getMnemonicFromResources("importPackage.approveButton.mnemonic"));
        chooser.setApproveButtonToolTipText(
            ResourceUtils.getResourceString("importPackage.approveButton.tooltip"));
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.addChoosableFileFilter(importPackageFileFilter);
        chooser.setFileFilter(importPackageFileFilter);
        chooser.setMultiSelectionEnabled(true);

        chooser.setVisible(true);
        if (chooser.showDialog(mainPanel, null) == FFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = chooser.getSelectedFiles();
            if (selectedFiles != null && selectedFiles.length != 0) {
                fspmc.getSessionManager().setProperty(
                    "fsa.product.installationPackagesView.import.dir",
                    chooser.getCurrentDirectory().getAbsolutePath());
                return selectedFiles;
            }
        }

        return null;
    }

}
