/*
 * Import dialog with four pages in fixed order: credentials, node selection, import rules,
 * progress. It implements Wizard so pages reach each other through it: domain enumeration and the
 * root item come from the credentials page, and the target domain and source node from the
 * selection page. Errors go to the GUI manager's error display.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ad.ldap.LdapException;
import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;

import java.awt.Component;

public class ImportADWizard extends WizardDialog implements Wizard {

  private final DomainAndUserPage domainAndUserPage;
  private final ChooseNodesToImportPage chooseNodesToImportPage;
  private final ProgressPage progressPage;
  private final ImportRulesPage importRulesPage;
  private final FspmcApi fspmc;

  public ImportADWizard(Component parent, FspmcApi fspmc) {
    super(parent,
        ResourceUtils.getResourceString("title"),
        ResourceUtils.getResourceString("start"),
        UiResourceUtils.getMnemonicFromResources("startButtonMnemonic"));
    // Rejects a null API before any page is built, since every page depends on it.
    AssertUtils.checkParamIsNotNull(fspmc);

    this.fspmc = fspmc;
    domainAndUserPage = new DomainAndUserPage(fspmc, this);
    // The selection page starts from the domain currently selected in the GUI manager.
    chooseNodesToImportPage = new ChooseNodesToImportPage(
        fspmc.getGuiManager().getSelectedDomain(), fspmc, this);
    importRulesPage = new ImportRulesPage(this);
    progressPage = new ProgressPage(fspmc, this);
    addPage(domainAndUserPage, "domainAndUserPage");
    addPage(chooseNodesToImportPage, "chooseNodesToImportPage");
    addPage(importRulesPage, "importRulesPage");
    addPage(progressPage, "progressPage");
  }

  /**
   * Page checks run only for the current page: on the credentials page a running query is
   * cancelled and awaited, and the progress page may veto closing.
   */
  public boolean canClose() {
    if (!super.canClose()) {
      return false;
    } else if ((getCurrentPage() == domainAndUserPage) && !domainAndUserPage.canClose()) {
      return false;
    } else if ((getCurrentPage() == progressPage) && !progressPage.canClose()) {
      return false;
    }
    return true;
  }

  public LdapItem enumDomain(String domain) throws LdapException {
    return domainAndUserPage.enumDomain(domain);
  }

  public LdapItem getRootLdapItem() {
    return domainAndUserPage.getRootLdapItem();
  }

  public Domain getTargetDomain() {
    return chooseNodesToImportPage.getTargetDomain();
  }

  public AdNode getSourceAdNode() {
    return chooseNodesToImportPage.getSourceAdNode();
  }

  public void showErrorMessage(String message) {
    fspmc.getGuiManager().showErrorMessage(message);
  }

  /**
   * On the last page this closes the dialog. Otherwise (finish is enabled on the rules page) it
   * stays put when the rules page reports unsupported characters, and if not, relabels the finish
   * button as Close and moves to the progress page.
   */
  @Override
  public void finish() {
    if (isLastPage()) {
      super.finish();
    } else {
      if (importRulesPage.hasContainersWithUnsupportedCharacters()) {
        return;
      }
      //prepare finish button
      setFinishButtonName(CommonStrings.CLOSE, CommonStrings.CLOSE_MNEMONIC);
      //execute import
      next();
    }
  }

}
