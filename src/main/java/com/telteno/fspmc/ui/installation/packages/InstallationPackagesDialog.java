/*
 * Lists installation packages through the shared InstallationPackagesDialogController and adds
 * export and delete actions to them. The Export and Delete buttons are placed in the controller's
 * button panel only when the session is not read-only, and the table selection drives their
 * enabled state. An export asks for a target file, may run InstallationPackageExportWizard to pick
 * a domain, builds a config with InstallationPackageConfigurator, and then writes the package as
 * MSI or JAR. While it writes, the controller's status bar monitor shows progress. A delete
 * confirms once, then deletes each selected package and offers removal together with its usages
 * when a package is still in use.
 */
package com.telteno.fspmc.ui.installation.packages;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.CountingOutputStream;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.NewerPmcRequiredException;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.msi.MsiException;
import com.telteno.fspmc.msi.MsiPackageExporter;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspmc.ui.installation.config.InstallationPackageConfigurator;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageIsInUseException;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.remoting.RemoteAccessException;

public final class InstallationPackagesDialog extends ClosablePlainDialog {
    
    private static final String DIALOG_PROPERTIES_PREFIX = "fsa.product.installationPackagesDialog";
    
    private final ExtensionFileFilter jarFileFilter = new ExtensionFileFilter(".jar", ResourceUtils.getResourceString("jarFiles"));
    private final ExtensionFileFilter msiFileFilter = new ExtensionFileFilter(".msi", ResourceUtils.getResourceString("msiFiles"));
    /**
     * Filled once by initFileFilters; getExportFile walks it in order both to offer filters and to
     * strip known extensions from the suggested name, so MSI, when present, is checked first.
     */
    private List<ExtensionFileFilter> availableFilters;
    
    private final FButton deleteButton = new FButton();
    private final FButton exportButton = new FButton();
    
    private final FspmcApi fspmc;
    private final InstallationPackagesDialogController dialogController;
    private final InstallationPackages installationPackages;
    private final MsiPackageExporter msiPackageExporter;
    
    private final InstallationPackageConfigurator packageConfigurator;
    
    public InstallationPackagesDialog(FspmcApi fspmc, Component parent) {
        super(DIALOG_PROPERTIES_PREFIX, parent, ResourceUtils.getResourceString("title"));
        this.fspmc = fspmc;
        
        dialogController = new InstallationPackagesDialogController(this, DIALOG_PROPERTIES_PREFIX, fspmc, true, InstallationPackageAction.INSTALL_TO_ALL);
        
        installationPackages = fspmc.getBeanFactory().getBean(InstallationPackages.class);
        msiPackageExporter = fspmc.getBeanFactory().getBean(MsiPackageExporter.class);
        packageConfigurator = fspmc.getBeanFactory().getBean(InstallationPackageConfigurator.class);
        
        // In read-only mode the buttons are never added to the panel, so they stay invisible,
        // although updateButtons still sets their state.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            UiResourceUtils.setTextAndMnemonicFromResources(deleteButton, "deleteButton");
            UiResourceUtils.setTextAndMnemonicFromResources(exportButton, "exportButton");
            deleteButton.setIcon(Style.getCommonButtonIcon("delete"));
            exportButton.setIcon(Style.getCommonButtonIcon("save"));
            
            dialogController.getInstallationPackageButtonsPanel().add(exportButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
            dialogController.getInstallationPackageButtonsPanel().add(deleteButton, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        }
        
        addDelKeyListener();
        addButtonListeners();
        addSelectionListener();
        
        // Must run before any export, because getExportFile iterates availableFilters.
        initFileFilters();
    }

    private void initFileFilters() {
        availableFilters = new ArrayList<ExtensionFileFilter>();
        // MSI export is offered only on Windows; JAR is available on every platform.
        if (Platform.currentPlatform().isWindows()) {
            availableFilters.add(msiFileFilter);
        }
        
        availableFilters.add(jarFileFilter);
    }

    private void addDelKeyListener() {
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            // The Delete key triggers deletion only while the table has focus, and is registered
            // only when the session can write.
            dialogController.getPackagesTable().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deletePackages();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
        }
    }

    private void addButtonListeners() {
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                exportPackage();
            }
        });
        
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deletePackages();
            }
        });
    }

    private void addSelectionListener() {
        dialogController.getPackagesTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });

        // Sets the initial button state before any selection event has fired.
        updateButtons();
    }

    private void updateButtons() {
        int selectedPackageCount = dialogController.getPackagesTable().getSelectedRowCount();
        // Delete needs at least one selected row and a writable session.
        deleteButton.setEnabled(selectedPackageCount > 0 && !fspmc.getSessionManager().isReadOnlyMode());
        // Export needs exactly one selected row, because exportPackage reads a single item through
        // getSelectedItem.
        exportButton.setEnabled(selectedPackageCount == 1);
    }

    @Override
    public void dispose() {
        super.dispose();
        dialogController.dispose();
    }
    
    /**
     * The success and canceled flags steer the finally block: success finishes the progress bar
     * and reports the file's path, while any other outcome cancels the progress, and a failed run
     * that was not canceled also deletes the target file.
     */
    private void exportPackage() {
        InstallationPackage installationPackage = (InstallationPackage) dialogController.getPackagesTable().getSelectedItem();
        String packageName = installationPackage.getName();
        
        File exportFile = getExportFile(packageName);
        // Cancelling the file chooser returns before any work starts, so no file is touched.
        if (exportFile == null) return;
        
        Object progressId = null;
        boolean success = false;
        boolean canceled = false;
        try {
            
            Long domainIdForBasePolicyFile = null;
            
            // The format depends only on the file name's suffix, compared in lower case: "Pkg.MSI"
            // gives an MSI export and any other name gives a JAR export.
            boolean msiExport = StringUtils.toLowerCase(exportFile.getName()).endsWith(".msi");
            
            // The domain wizard runs only for packages that support an anonymous policy file;
            // otherwise the domain id stays null.
            if (installationPackage.isAnonymousPolicyFileSupported()) {

                InstallationPackageExportWizard wizard = new InstallationPackageExportWizard(fspmc, installationPackage);
                wizard.start();
                
                // Closing the wizard without finishing counts as a cancel, which skips
                // configuration and leaves the chosen file in place.
                canceled = !wizard.isFinished();
                
                // A finished wizard can still yield no domain, in which case null is passed on as
                // the domain id.
                if (!canceled && wizard.getDomain() != null) {
                    domainIdForBasePolicyFile = wizard.getDomain().getId();
                }
            }
            
            if (!canceled) {
                // A null config means the user abandoned configuration, and that is treated as a
                // cancel, not a failure.
                InstallationPackageConfig config = packageConfigurator.configurePackage(installationPackage, false, msiExport, domainIdForBasePolicyFile, InstallationOperationType.INSTALL);
                if (config != null) {
                    
                    // Progress is measured against the package size narrowed to int, and the
                    // exporters update it through the same progressId.
                    progressId = dialogController.getInstallationPackageStatusBarMonitor().startProgress(ResourceUtils.getResourceString("exportingPackage", new Object[]{packageName}), (int) installationPackage.getPackageSize());
    
                    if (msiExport) {
                        msiPackageExporter.exportMsiPackage(installationPackage,
                                                            config,
                                                            exportFile,
                                                            dialogController.getInstallationPackageStatusBarMonitor(),
                                                            progressId);
                    } else {
                        exportJarPackage(config, exportFile, progressId);
                    }
    
                    // Reached only when the exporter returns without throwing.
                    success = true;
                } else {
                    canceled = true;
                }
            }

        } catch (IOException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, e}));
        } catch (MsiException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, e}));
        } catch (RemoteAccessException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, e}));
        } catch (InstallationPackageNotFoundException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, ResourceUtils.getResourceString("packageNotFound")}));
        } catch (NewerPmcRequiredException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, ResourceUtils.getResourceString("newerPmcRequired", new Object[]{e})}));
        } catch (RuntimeException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, e}));
        } catch (PolicyFileGenerationException e) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPackage", new Object[]{packageName, e}));
        } finally {
            if (success) {
                dialogController.getInstallationPackageStatusBarMonitor().finishProgress(progressId);
                fspmc.getGuiManager().showInfoMessage(ResourceUtils.getResourceString("packageExportedTo", new Object[]{exportFile.getAbsolutePath()}));
            } else {
                if (!canceled) {
                    // Removes a partially written file after a failure. A canceled run skips this,
                    // so an existing file chosen for replacement is left unchanged.
                    exportFile.delete();
                }
                
                // Also runs when an error or cancel came before startProgress, in which case
                // progressId is still null.
                dialogController.getInstallationPackageStatusBarMonitor().cancelProgress(progressId);
            }
        }
    }
    
    /**
     * Writes the JAR through a CountingOutputStream whose dataIsMoving hook sends the byte count
     * it reports to the status bar monitor. The explicit close lets close errors surface as
     * IOException, and closeQuietly in finally covers the paths where the export threw first.
     */
    private void exportJarPackage(final InstallationPackageConfig config, File exportFile, final Object progressId) throws InstallationPackageNotFoundException, IOException, PolicyFileGenerationException {
        OutputStream out = null;
        try {
            out = new CountingOutputStream(new FileOutputStream(exportFile)) {
                @Override
                protected void dataIsMoving(int totalReadData) {
                    dialogController.getInstallationPackageStatusBarMonitor().setProgress(progressId, totalReadData);
                }
            };
            
            installationPackages.exportPackage(config, out);
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    private File getExportFile(String packageName) {
        // Starts from the last export directory stored in the session, or "/" if none has been
        // stored.
        String exportDir = fspmc.getSessionManager().getProperty(DIALOG_PROPERTIES_PREFIX + ".export.dir", "/");
        FFileChooser chooser = new FFileChooser(DIALOG_PROPERTIES_PREFIX + "ExportFileChooser", new File(exportDir));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(ResourceUtils.getResourceString("exportPackage.title"));
        chooser.setApproveButtonText(ResourceUtils.getResourceString("exportPackage.approveButton"));
        chooser.setApproveButtonMnemonic(UiResourceUtils.getMnemonicFromResources("exportPackage.approveButton.mnemonic"));
        chooser.setApproveButtonToolTipText(ResourceUtils.getResourceString("exportPackage.approveButton.tooltip"));
        chooser.setConfirmReplacement(true);
        
        String name = packageName;
        // Adds each filter to the chooser and strips a matching extension from the suggested name.
        // The match is case-insensitive but the original letters are kept, so "Client.JAR" becomes
        // "Client" and then "Client-exported".
        for (ExtensionFileFilter filter: availableFilters) {
            chooser.addChoosableFileFilter(filter);
            
            String extension = filter.getExtension();
            if (StringUtils.toLowerCase(name).endsWith(extension)) {
                name = name.substring(0, name.length() - extension.length());
            }    
        }
        
        name = name + "-exported";
        
        // The default filter matches what initFileFilters offers: MSI on Windows, JAR elsewhere.
        if (Platform.currentPlatform().isWindows()) {
            chooser.setFileFilter(msiFileFilter);
        } else {
            chooser.setFileFilter(jarFileFilter);
        }
        
        // Without an all-files option, every choice goes through one of the extension filters.
        chooser.setAcceptAllFileFilterUsed(false);
        
        if (exportDir != null && exportDir.trim().length() > 0) {
            File exportDirFile = new File(exportDir);
            
            // The stored directory is used only if it still exists as a directory; otherwise only
            // the bare name is preselected.
            if (exportDirFile.exists() && exportDirFile.isDirectory()) {
                chooser.setSelectedFile(new File(exportDir, name));
            } else {
                chooser.setSelectedFile(new File(name));    
            }
        } else {
            chooser.setSelectedFile(new File(name));
        }
        
        if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFileWithExtension();
            if (selectedFile != null) {
                // The directory is remembered only when a file is actually returned, and later
                // exports then open in it.
                fspmc.getSessionManager().setProperty(DIALOG_PROPERTIES_PREFIX + ".export.dir", chooser.getCurrentDirectory().getAbsolutePath());
                return selectedFile;
            }
        }
        
        // Null tells exportPackage that the user canceled.
        return null;
    }
    
    private void deletePackages() {
        // The selected row count is boxed for the confirmation message, and a single confirmation
        // covers every selected package.
        Integer selectedPackageCount = IntegerUtils.asInteger(dialogController.getPackagesTable().getSelectedRowCount());
        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("deletePackages?", new Object[]{selectedPackageCount}))) {
            dialogController.getInstallationPackageStatusBarMonitor().showStatus(ResourceUtils.getResourceString("deletingPackages"));
            
            try {
                // The selection is read after the user confirms, and each package is deleted on
                // its own, so one failure does not stop the rest.
                List<InstallationPackage> selectedPackages = dialogController.getPackagesTable().getSelectedItems();
                
                for (InstallationPackage installationPackage: selectedPackages) {
                    deletePackage(installationPackage);
                }
            } finally {
                // Clears the status text even if a deletion throws something not handled in
                // deletePackage.
                dialogController.getInstallationPackageStatusBarMonitor().showStatus(null);
            }
        }
    }

    /**
     * A remote failure produces an error message for this package only. A package still in use
     * leads to a question, and only a Yes answer calls deletePackageWithUsages; a remote failure
     * there is reported the same way.
     */
    private void deletePackage(InstallationPackage installationPackage) {
        try {
            installationPackages.deletePackage(installationPackage.getId());
        } catch (RemoteAccessException e) {
            showCannotDeletePackageMessage(installationPackage, e);
        } catch (InstallationPackageIsInUseException e) {
            String message = ResourceUtils.getResourceString("packageIsInUse_delete?", new Object[]{installationPackage.getName()});
            if (fspmc.getGuiManager().askConfirmation(message, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION) == JOptionPane.YES_OPTION) {
                try {
                    installationPackages.deletePackageWithUsages(installationPackage.getId());
                } catch (RemoteAccessException ex) {
                    showCannotDeletePackageMessage(installationPackage, ex);
                }
            }
        }
    }
    
    private void showCannotDeletePackageMessage(InstallationPackage installationPackage, Throwable cause) {
        fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotDeletePackage", new Object[]{installationPackage.getName(), cause}));
    }
}
