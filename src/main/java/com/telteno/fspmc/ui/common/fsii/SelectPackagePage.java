/*
 * Wizard page that embeds an InstallationPackagesView and lets the user pick one package from its
 * table. Every selection change makes the wizard re-evaluate its buttons, and Next is enabled only
 * while a row is selected. When the page is about to show several packages, any earlier selection
 * is cleared so the user must choose. Focus goes to the import button when the table is empty, and
 * to the table when it has more than one row. toString builds the summary line from the product
 * description supplied by the MIB manager.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.packages.InstallationPackagesView;
import com.telteno.fspms.api.installation.InstallationPackage;

import java.awt.BorderLayout;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectPackagePage extends WizardPage
{
    private final FspmcApi fspmc;

    private final InstallationPackagesView packagesView;

    SelectPackagePage(FspmcApi fspmc, String subtitle, InstallationPackagesView packagesView)
    {
        super(new BorderLayout(), null, subtitle);
        this.fspmc = fspmc;
        this.packagesView = packagesView;

        add(packagesView.getUiContent(), BorderLayout.CENTER);
        addSelectionListener();
    }

    public void willBecomeCurrentPage()
    {

        int packageCount = packagesView.getPackagesTable().getModel().getRowCount();
        // With zero or one rows the current selection is left as it is.
        if (packageCount > 1)
        {
            packagesView.getPackagesTable().clearSelection();
        }
        super.willBecomeCurrentPage();
    }

    public boolean requestDefaultFocus()
    {
        int packageCount = packagesView.getPackagesTable().getModel().getRowCount();
        if (packageCount == 0)
        {
            return packagesView.getImportButton().requestFocusInWindow();
        }
        else
        {
            // With exactly one package no focus is requested and false is returned.
            return packageCount > 1 && packagesView.getPackagesTable().requestFocusInWindow();
        }
    }

    public boolean isNextEnabled()
    {
        return packagesView.getPackagesTable().getSelectedItem() != null;
    }

    public String toString()
    {
        // Empty when nothing is selected, so the summary gets no package line.
        String pageDescription = "";
        InstallationPackage selectedPackage = (InstallationPackage) packagesView.getPackagesTable().getSelectedItem();

        if (selectedPackage != null)
        {
            String packageDescription =
                fspmc.getMibManager().getProductDescriptionFromMib(selectedPackage.getProductOid(),
                    selectedPackage.getProductNameDefault(),
                    selectedPackage.getProductVersion().toString());

            pageDescription = ResourceUtils.getResourceString("package", new Object[]
            {packageDescription});
        }

        return pageDescription;
    }

    InstallationPackage getSelectedPackage()
    {
        return (InstallationPackage) packagesView.getPackagesTable().getSelectedItem();
    }

    private void addSelectionListener()
    {
        packagesView.getPackagesTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The wizard is looked up when each event arrives, so the listener needs no
                // reference to it at construction time.
                getWizard().updateState();
            }
        });
    }
}
