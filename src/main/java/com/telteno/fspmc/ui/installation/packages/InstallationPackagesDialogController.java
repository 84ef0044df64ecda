/*
 * Builds a resizable dialog around an InstallationPackagesView and hands the view's packages
 * table, button panel and status-bar monitor to the caller. The dialog's size is kept in two
 * integer session properties named by the given prefix plus ".width" and ".height". The
 * constructor applies that size, and dispose disposes the view and then stores the dialog's
 * current size under the same keys. Each time the dialog is shown, keyboard focus moves to the
 * packages table.
 */
package com.telteno.fspmc.ui.installation.packages;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspms.api.installation.InstallationPackage;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class InstallationPackagesDialogController {

    private final PlainDialog dialog;
    private final FspmcApi fspmc;
    private final String dialogPropertiesPrefix;
    private final InstallationPackagesView packagesView;

    InstallationPackagesDialogController(PlainDialog dialog, String dialogPropertiesPrefix, FspmcApi fspmc, boolean multipleSelection,
            InstallationPackageAction packageAction) {
        this.dialog = dialog;
        this.dialogPropertiesPrefix = dialogPropertiesPrefix;
        this.fspmc = fspmc;

        packagesView = new InstallationPackagesView(fspmc, dialogPropertiesPrefix, multipleSelection, packageAction);
        FPanel panel = new FPanel(new FGridBagLayout());
        // Weights of 1.0 in both directions with fill BOTH let the view take the whole panel and
        // grow as the resizable dialog is resized.
        panel.add(packagesView.getUiContent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        dialog.setResizable(true);
        dialog.insertContent(dialog.getTitle(), panel);
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // This runs on every show, not only the first, so a reopened dialog also starts
                // with the table focused.
                packagesView.getPackagesTable().requestFocus();
            }
        });

        // These are the keys that dispose writes, so a dialog opened again with the same prefix
        // comes back at its last size.
        int w = fspmc.getSessionManager().getIntProperty(dialogPropertiesPrefix + ".width");
        int h = fspmc.getSessionManager().getIntProperty(dialogPropertiesPrefix + ".height");
        dialog.setSize(w, h);
    }

    ItemsTable<InstallationPackage> getPackagesTable() {
        return packagesView.getPackagesTable();
    }

    FPanel getInstallationPackageButtonsPanel() {
        return packagesView.getInstallationPackageButtonsPanel();
    }

    StatusBarMonitor getInstallationPackageStatusBarMonitor() {
        return packagesView.getInstallationPackageStatusBarMonitor();
    }

    void dispose() {
        // The view is disposed before the size is stored; the dialog itself is left for the caller
        // to close.
        packagesView.dispose();

        fspmc.getSessionManager().setIntProperty(dialogPropertiesPrefix + ".width", dialog.getWidth());
        fspmc.getSessionManager().setIntProperty(dialogPropertiesPrefix + ".height", dialog.getHeight());
    }
}
