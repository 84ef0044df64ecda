package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspmc.ui.installation.packages.InstallationPackageChooser;
import com.telteno.fspmc.ui.installation.packages.InstallationPackagesView;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.installation.InstallationPackage;

import java.util.List;

/**
 * This wizard provides UI for push installation.
 */
final class FSIIWizard extends WizardDialog implements PackageInfoProvider {
  private HostsPage hostsPage;
  private SelectPackagePage packagePage;
  private AccountPage accountPage;
  private SummaryPage summaryPage;
  private PolicyPage policyPage;
  private List selectedHosts;
  private InstallationPackagesView packagesView;

  /**
   * Construction. Depending on value of selectedHosts parameter, creates
   * FSII-wizard with or without hosts page.
   * @param fspmc management console API, whose main window is used as parent
   * @param selectedHosts null, if host-page is constructed, and list of selected
   * hosts, if host-page was skipped.
   */
  FSIIWizard(FspmcApi fspmc, List selectedHosts) {
    // The start button's label and mnemonic come from the "Start" and "StartMnemonic" resources.
    super( fspmc.getGuiManager().getMainWindow(),
      ResourceUtils.getResourceString("fsiiPageTitle"), ResourceUtils.getResourceString("Start"), UiResourceUtils.getMnemonicFromResources("StartMnemonic"));
    this.selectedHosts = selectedHosts;
    // The hosts page exists only when no host list is passed in. Its presence then decides where
    // getSelectedHosts and cancel take their data from.
    if (selectedHosts == null) {
      hostsPage = new HostsPage(fspmc, ResourceUtils.getResourceString("hostsPageTitle"));
    }
    packagesView = new InstallationPackagesView(fspmc, "fsa.product.pushInstallWizard.selectPackagePage", false, InstallationPackageAction.INSTALL_TO_ALL);
    packagePage = new SelectPackagePage(fspmc, ResourceUtils.getResourceString(InstallationPackageChooser.class, "title"), packagesView);
    policyPage = new PolicyPage(fspmc, ResourceUtils.getResourceString("policyPageTitle"), this, this);
    accountPage = new AccountPage(ResourceUtils.getResourceString("accountPageTitle"));
    summaryPage = new SummaryPage(ResourceUtils.getResourceString("summaryPageTitle"), this);
  }

  public void start() {
    // Pages are added in wizard order: hosts (if present), package, policy, account, summary.
    if (hostsPage != null) {
      addPage(hostsPage, "hosts");
    }
    addPage(packagePage, "package");
    addPage(policyPage, "policy");
    addPage(accountPage, "account");
    addPage(summaryPage, "summary");
    super.start();
  }

  public void dispose() {
    // The packages view is released before the dialog itself is disposed.
    packagesView.dispose();
    super.dispose();
  }

  /**
   * Obtains list of selected hosts.
   * @return List of hosts, selected on the first wizard page.
   */
  List getSelectedHosts() {
    if (hostsPage != null) {
      return hostsPage.getHostList();
    } else {
      return selectedHosts;
    }
  }

  /**
   * Obtain user password from AccountPage.
   * @return The user password entered to the AccountPage.
   */
  String getUserPassword() {
    return accountPage.getUserPassword();
  }

  /**
   * Obtain user account from AccountPage.
   * @return The user login name entered to the AccountPage.
   */
  String getUserAccount() {
    return accountPage.getUserAccount();
  }

  /**
   * Provides current settings, in the form of text.
   */
  public String getOverview() {
    StringBuilder overview = new StringBuilder( packagePage.toString() );
    overview.append('\n');
    overview.append(ResourceUtils.getResourceString("policy", new Object[] {policyPage.toString()}));
    overview.append('\n');
    overview.append(accountPage.toString());
    overview.append('\n');
    List selectedHosts = getSelectedHosts();
    // A null or empty host list adds no host lines after the account text. The first host uses the
    // "firstHost" format and each later host uses "nextHost" on its own line.
    if (selectedHosts!=null && selectedHosts.size()>0) {
      overview.append(ResourceUtils.getResourceString("firstHost", new Object[] {selectedHosts.get(0)}));
      for(int i=1, hostCount=selectedHosts.size(); i<hostCount; ++i) {
        overview.append('\n');
        overview.append(ResourceUtils.getResourceString("nextHost", new Object[] {selectedHosts.get(i)}));
      }
    }
    return overview.toString();
  }

  /**
   * Returns the domain selected on the policy page.
   * @return Domain, selected on the PolicyPage.
   */
  Domain getDomain() {
    return policyPage.getDomain();
  }

  /**
   * Provides the content of selected package.
   * @return InstallationPackage, selected on the SelectPackagePage.
   */
  InstallationPackage getSelectedPackage() {
    return packagePage.getSelectedPackage();
  }

  public InstallationPackage getPackage() {
    return getSelectedPackage();
  }

  /**
   * Cancel the operation, which is performed in the wizard
   */
  public void cancel () {
    // Without a hosts page there is no import to cancel, so only the wizard itself is cancelled.
    if (null != hostsPage) {
      // cancel the import
      hostsPage.cancel();
    }
    super.cancel();
  }
}
