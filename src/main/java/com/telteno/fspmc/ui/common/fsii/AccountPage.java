package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class AccountPage extends WizardPage {

  /**
   * Components are created at field initialisation so that both the inner AccountPanel, which lays
   * them out, and the outer listeners, which enable them, use the same instances.
   */
  private final FLabel userAccountLabel =  new FLabel(ResourceUtils.getResourceString("userAccount"));
  private final FTextField accountField =  new FTextField();
  private final FLabel passwordLabel =  new FLabel(ResourceUtils.getResourceString("password"));
  private final FPasswordField passField = new FPasswordField();
  private final FRadioButton currentAccount = new FRadioButton(ResourceUtils.getResourceString("thisAccount"));
  private final FRadioButton anotherAccount = new FRadioButton(ResourceUtils.getResourceString("anotherAccount"));

  AccountPage(String subtitle) {
    super(new BorderLayout(), null, subtitle);
    // Starts disabled to match the initial currentAccount selection made inside AccountPanel.
    setEditable(false);
    add(new AccountPanel(), BorderLayout.CENTER);
    // Runs after AccountPanel is built, so its setSelected(true) call fires no listener and
    // triggers no updateButtonState.
    addListener();

  }

  private void setEditable(boolean isEditable) {
    passwordLabel.setEnabled(isEditable);
    userAccountLabel.setEnabled(isEditable);
    accountField.setEnabled(isEditable);
    passField.setEnabled(isEditable);
  }

  /**
   * Every radio toggle and every field edit routes here so that the wizard can recompute its
   * button state.
   */
  private void updateButtonState() {
    getWizard().updateState();
  }

  private void addListener() {
    accountField.getDocument().addDocumentListener(userFieldListener);
    passField.getDocument().addDocumentListener(userFieldListener);
    // The listener reads isSelected instead of the event, so it reaches the same result whichever
    // of the two buttons fires it.
    ItemListener listener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        final boolean anotherAccountSelected = anotherAccount.isSelected();
        setEditable(anotherAccountSelected);
        if( anotherAccountSelected )
          accountField.requestFocus();
        updateButtonState();
      }
    };
    anotherAccount.addItemListener(listener);
    currentAccount.addItemListener(listener);
  }

  /**
   * Null means "use the current account"; otherwise this is the typed text, which may be empty.
   */
  String getUserPassword() {
    return currentAccount.isSelected() ? null : passField.getText();
  }

  String getUserAccount() {
    return currentAccount.isSelected() ? null : accountField.getText();
  }

  public void show() {
    // Refreshes the button state before showing, so Next matches the field contents when the page
    // is entered again.
    updateButtonState();
    super.show();
  }

  public boolean requestDefaultFocus() {
    boolean focused = true;
    // For another account, focus goes to the first empty field: the account field if it is empty,
    // then the password field; if both are filled it returns to the account field. This branch
    // returns true without checking the focus request.
    if( anotherAccount.isSelected() ) {
      int len = accountField.getDocument().getLength();
      if( len == 0 )
        accountField.requestFocus();
      else {
        len = passField.getDocument().getLength();
        if( len == 0 )
          passField.requestFocus();
        else
          accountField.requestFocus();
      }
    }
    else
      focused = super.requestDefaultFocus();
    return focused;
  }

  public boolean isNextEnabled() {
    // Any character counts, including spaces: " " in both fields enables Next.
    return currentAccount.isSelected()
    ||
    (accountField.getDocument().getLength() > 0 && 
    passField.getDocument().getLength() > 0);
  }

  public boolean isFinishEnabled() {
    // This page never ends the wizard, whatever the input.
    return false;
  }

  /**
  * Allow changing the page once the account input is complete
  */
  public boolean next() {
    // Checks the same condition again, so an out-of-date enabled button still cannot advance with
    // an empty field.
    return isNextEnabled();
  }

  public String toString() {
    if( currentAccount.isSelected() ) {
      final String account = getCurrentUserDomainAccount();
      return ResourceUtils.getResourceString("account",
      new Object[] { account != null ? account : ResourceUtils.getResourceString("thisAccount") });
    }
    return  ResourceUtils.getResourceString("account",
    new Object[] { accountField.getText() });
  }

  private String getCurrentUserDomainAccount() {
    // With USERDOMAIN=SALES and USERNAME=admin this gives "SALES\admin"; it returns null if either
    // variable is unset.
    final String domain = System.getenv("USERDOMAIN");
    final String user = System.getenv("USERNAME");
    if( domain == null || user == null )
      return null;
    return domain + '\\' +
           user;
  }
  /**
   * Although declared after the constructor, this field is initialised before the constructor body
   * runs, so addListener sees it as non-null. All three document events refresh the buttons.
   */
  private final DocumentListener userFieldListener = new DocumentListener() {

    public void changedUpdate(DocumentEvent e) {
      updateButtonState();
    }

    public void removeUpdate(DocumentEvent e) {
      updateButtonState();
    }

    public void insertUpdate(DocumentEvent e) {
      updateButtonState();
    }
  };

  /**
   * Row 0 holds the current-account button, row 1 the other-account button, and row 2 a nested
   * grid with the label and field pairs.
   */
  class AccountPanel extends WizardPagePanel {

    AccountPanel() {
      setHelpText(ResourceUtils.getResourceString("helpText"));

      // account choice
      FButtonGroup buttonGroup = new FButtonGroup();
      buttonGroup.add(currentAccount);
      buttonGroup.add(anotherAccount);
      controlPanel.add(currentAccount, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                                            0, 0,
                                                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                            FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                            0,0,0,0));
      // Initial selection; the constructor's setEditable(false) relies on this default.
      currentAccount.setSelected(true);
      {
        final String account = getCurrentUserDomainAccount();
        // Falls back to the generic text when getCurrentUserDomainAccount returns null.
        currentAccount.setText(account != null ?
          ResourceUtils.getResourceString("currentAccount", new Object[] { account }) : ResourceUtils.getResourceString("thisAccount"));
        currentAccount.setMnemonic(UiResourceUtils.getMnemonicFromResources("currentAccountMnemonic"));
      }

      controlPanel.add(anotherAccount, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                                                            0, 0,
                                                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                            FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                            0,0,0,0));
      anotherAccount.setMnemonic(UiResourceUtils.getMnemonicFromResources("anotherAccountMnemonic"));

      // caption labels
      userAccountLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("userAccountMnemonic"));
      userAccountLabel.setLabelFor(accountField);
      passwordLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("passwordMnemonic"));
      passwordLabel.setLabelFor(passField);

      accountField.setToolTipText(ResourceUtils.getResourceString("userAccountToolTip"));
      passField.setToolTipText(ResourceUtils.getResourceString("passwordToolTip"));

      JPanel logonPanel = new FPanel(new FGridBagLayout());
      controlPanel.add(logonPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
                                                        1, 1,
                                                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                        FGridBagConstraints.Fill.GB_NONE,
                                                        0,30,5,0));

      logonPanel.add(userAccountLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 
                                                            0, 0, 
                                                            FGridBagConstraints.Anchor.GB_WEST, 
                                                            FGridBagConstraints.Fill.GB_NONE,
                                                            5, 5, 5, 5));
      logonPanel.add(accountField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 
                                                        1, 0,
                                                        FGridBagConstraints.Anchor.GB_WEST,
                                                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                        5, 0, 0, 5));
      logonPanel.add(passwordLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 
                                                         1, 1, 
                                                         FGridBagConstraints.Anchor.GB_WEST, 
                                                         FGridBagConstraints.Fill.GB_NONE,
                                                         5, 5, 5, 5));
      logonPanel.add(passField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1,
                                                     1, 0,
                                                     FGridBagConstraints.Anchor.GB_WEST,
                                                     FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                     5, 0, 0, 5));

      // Both fields get the password field's preferred height with a width of 200, so they line
      // up; they share one Dimension instance.
      Dimension prefSize = passField.getPreferredSize();
      prefSize.width = 200;
      passField.setPreferredSize(prefSize);
      accountField.setPreferredSize(prefSize);


    }

  }

}
