/*
 * Runs a one-page wizard that lets the user choose a policy, and through it a domain, for an
 * installation package about to be exported. The wizard passes itself to its SinglePolicyPage both
 * as the dialog and as the PackageInfoProvider, so the page reaches the package and its
 * description through this class. getOverview joins the package description with the policy page's
 * text, and getDomain forwards the page's chosen domain to the caller once the wizard has run.
 */
package com.telteno.fspmc.ui.installation.packages;

import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.common.fsii.PackageInfoProvider;
import com.telteno.fspmc.ui.common.fsii.PolicyPage;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.InstallationPackage;

final class InstallationPackageExportWizard extends WizardDialog implements PackageInfoProvider {
    
    private final FsaPrivateApi fsa;
    private final InstallationPackage installationPackage;
    private final boolean isSummaryPage = false;
    
    private PolicyPage policyPage;

    InstallationPackageExportWizard(FsaPrivateApi fsa, InstallationPackage installationPackage) {
        super(fsa.getGuiManager().getMainWindow(), ResourceUtils.getResourceString("title"), ResourceUtils.getResourceString("Start"), UiResourceUtils.getMnemonicFromResources("StartMnemonic"));
        this.fsa = fsa;
        this.installationPackage = installationPackage;
        
        // The wizard object fills two roles here: the owning WizardDialog and the
        // PackageInfoProvider.
        this.policyPage = new SinglePolicyPage(fsa, ResourceUtils.getResourceString("policyPageTitle"), this, this);
        addPage(policyPage, "policy");
    }

    @Override
    public String getOverview() {
        StringBuilder overview = new StringBuilder(getPackageDescription());
        overview.append('\n');
        // The policy text comes from policyPage.toString() and is set on its own line, below the
        // package description.
        overview.append(ResourceUtils.getResourceString("policy", new Object[]{policyPage.toString()}));
        
        return overview.toString();
    }

    public Domain getDomain() {
        return policyPage.getDomain();
    }

    public InstallationPackage getPackage() {
        return installationPackage;
    }

    /**
     * Returns an empty string when there is no package; otherwise it looks up a product
     * description from the MIB manager using the product OID, the default product name and the
     * version as a string, and formats the result into the "package" resource.
     */
    public String getPackageDescription() {
        String result = "";
        
        InstallationPackage selectedPackage = getPackage();
        if (selectedPackage != null) {
            String packageDescription = fsa.getMibManager().getProductDescriptionFromMib(selectedPackage.getProductOid(), selectedPackage.getProductNameDefault(), selectedPackage.getProductVersion().toString());
            result = ResourceUtils.getResourceString("package", new Object[]{packageDescription});
        }
        
        return result;
    }
    
    final class SinglePolicyPage extends PolicyPage {

        public SinglePolicyPage(FsaPrivateApi fsa, String subtitle, WizardDialog dialog, PackageInfoProvider packageInfoProvider) {
            super(fsa, subtitle, dialog, packageInfoProvider);
        }

        @Override
        public boolean isFinishEnabled() {
            // The wizard has a single page, so Finish becomes available under the same conditions
            // as Next, and the user can complete the wizard from that page.
            return isNextEnabled();
        }
    }
}
