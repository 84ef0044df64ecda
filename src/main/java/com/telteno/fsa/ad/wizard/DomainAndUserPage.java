/*
 * Wizard page that collects an Active Directory domain, user name and password, and runs a
 * background directory query before the wizard may move past it. Fields are prefilled from saved
 * session properties, falling back to the Windows environment. The first next() saves domain and
 * user, starts an AdQueryWorker and returns false. When the worker reaches DONE, workerFinished
 * either reports the error and drops the worker or asks the wizard to advance; a later next() then
 * reuses the finished worker. Editing any field drops the worker so the query reruns, and
 * processing mode locks the fields while it runs.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ad.ldap.LdapEnum;
import com.telteno.fsa.ad.ldap.LdapException;
import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DomainAndUserPage extends WizardPage {

  /**
   * Source of the session manager that persists the last domain and user name between runs.
   */
  private final FspmcApi fspmc;
  private final Wizard adWizard;

  private final FTextField domainTextField = new FTextField();
  private final FTextField userNameTextField = new FTextField();
  private final FPasswordField passwordEdit = new FPasswordField();
  private final FLabel clockLabel = new FLabel(ResourceUtils.getResourceString("progressMessage"),
      Style.getCommonIcon("revolver-16.gif", true), 0);

  /**
   * True from the moment a worker starts until workerFinished runs; while true, next() refuses and
   * the fields are disabled.
   */
  private boolean isInProcessingMode; //see setProcessingMode()
  /**
   * Null whenever no result matches the current field values: before the first query, after any
   * field edit, and after a failed or cancelled query.
   */
  private AdQueryWorker query = null;

  /**
   * Returns null when the variable is undefined, which leaves the domain field empty unless a
   * session value exists.
   */
  public static String getDomainServer() {
    return System.getenv("USERDNSDOMAIN");
  }

  /**
   * Joins the two environment values with a backslash, e.g. "CORP" and "admin" give "CORP\admin";
   * null if either is missing or empty, so no half-formed name is shown.
   */
  public static String getDomainUserName() {
    String domain = System.getenv("USERDOMAIN");
    String userName = System.getenv("USERNAME");
    return StringUtils.isNullOrEmpty(domain) || StringUtils.isNullOrEmpty(userName)
        ? null : domain + '\\' + userName;
  }

  public DomainAndUserPage(FspmcApi fspmc, Wizard parent) {
    super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
    this.fspmc = fspmc;
    this.adWizard = parent;

    FLabel domainLabel = UiResourceUtils.createLabelFromResources(domainTextField, "domainLabel");
    FLabel userNameLabel
        = UiResourceUtils.createLabelFromResources(userNameTextField, "userNameLabel");
    FLabel passwordLabel = UiResourceUtils.createLabelFromResources(passwordEdit, "passwordLabel");
    FLabel domainEditHelpLabel = new FLabel(ResourceUtils.getResourceString("domainEdit.help"));
    FLabel userNameEditHelpLabel
        = new FLabel(ResourceUtils.getResourceString("userNameEdit.help"));

    WizardPagePanel panel = new WizardPagePanel(false);
    panel.setHelpText(ResourceUtils.getResourceString("help"));

    // Saved session values win; the environment is consulted only when a saved value is null or
    // empty.
    String domain = fspmc.getSessionManager().getProperty("fsa.ad.domainServer");
    String userName = fspmc.getSessionManager().getProperty("fsa.ad.userName");
    if (StringUtils.isNullOrEmpty(domain)) {
      domain = getDomainServer();
    }
    if (StringUtils.isNullOrEmpty(userName)) {
      userName = getDomainUserName();
    }
    // Filled before the document listeners are attached, so this initial text does not count as an
    // edit.
    domainTextField.setText(domain);
    userNameTextField.setText(userName);

    // Selecting all on focus lets typing replace the prefilled value instead of appending to it.
    FocusListener selectAllListener = new FocusListener() {
      public void focusGained(FocusEvent e) {
        ((JTextField)e.getSource()).selectAll();
      }

      public void focusLost(FocusEvent e) {
      }
    };
    domainTextField.addFocusListener(selectAllListener);
    userNameTextField.addFocusListener(selectAllListener);
    passwordEdit.addFocusListener(selectAllListener);

    // Any change in any of the three fields, including the password, discards the finished worker
    // so stale results for old credentials are never reused.
    DocumentListener fieldsChangeListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        query = null;
      }
      public void removeUpdate(DocumentEvent e) {
        query = null;
      }
      public void changedUpdate(DocumentEvent e) {
        query = null;
      }
    };
    domainTextField.getDocument().addDocumentListener(fieldsChangeListener);
    userNameTextField.getDocument().addDocumentListener(fieldsChangeListener);
    passwordEdit.getDocument().addDocumentListener(fieldsChangeListener);

    FPanel clockPanel = new FPanel();
    clockPanel.add(clockLabel, BorderLayout.CENTER);

    // Hidden until processing mode shows it during a query.
    clockLabel.setVisible(false);
    domainEditHelpLabel.setFont(Style.getHelpLabelFont());
    userNameEditHelpLabel.setFont(Style.getHelpLabelFont());

    // Grid: labels in column 0, inputs in column 1, help texts under the domain and user fields
    // (rows 1 and 3); row 5 holds the progress label across both columns and takes the spare
    // height.
    panel.getControlPanel().add(domainLabel, FGridBagLayout.getSharedConstraints(0,0,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
    panel.getControlPanel().add(domainTextField, FGridBagLayout.getSharedConstraints(1,0,1,1,1,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,5,0,0));
    panel.getControlPanel().add(domainEditHelpLabel, FGridBagLayout.getSharedConstraints(1,1,1,1,1,0,FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,8,0,0));
    panel.getControlPanel().add(userNameLabel, FGridBagLayout.getSharedConstraints(0,2,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
    panel.getControlPanel().add(userNameTextField, FGridBagLayout.getSharedConstraints(1,2,1,1,1,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,5,0,0));
    panel.getControlPanel().add(userNameEditHelpLabel, FGridBagLayout.getSharedConstraints(1,3,1,1,1,0,FGridBagConstraints.Anchor.GB_WEST,FGridBagConstraints.Fill.GB_HORIZONTAL,0,8,0,0));
    panel.getControlPanel().add(passwordLabel, FGridBagLayout.getSharedConstraints(0,4,1,1,0,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,0,0,0));
    panel.getControlPanel().add(passwordEdit, FGridBagLayout.getSharedConstraints(1,4,1,1,1,0,FGridBagConstraints.Anchor.GB_NORTHWEST,FGridBagConstraints.Fill.GB_HORIZONTAL,10,5,0,0));

    panel.getControlPanel().add(clockPanel, FGridBagLayout.getSharedConstraints(0,5,2,1,1,1,FGridBagConstraints.Anchor.GB_CENTER,FGridBagConstraints.Fill.GB_NONE,10,0,0,0));

    add(panel, BorderLayout.CENTER);
  }

  /**
   * Returns true only on a call made after a successful query; the call that starts the query
   * always returns false and keeps the page current.
   */
  public boolean next() {
    if (isInProcessingMode) {
      return false;
    } else {
      // Saved on every call outside processing mode, even if the query later fails.
      fspmc.getSessionManager().setProperty(
          "fsa.ad.domainServer", domainTextField.getText());
      fspmc.getSessionManager().setProperty(
          "fsa.ad.userName", userNameTextField.getText());

      if (query == null) {
        query = new AdQueryWorker(domainTextField.getText(), adWizard);
        query.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            // The worker's "state" property turning DONE covers normal completion, failure and
            // cancellation alike.
            if (StringUtils.equalIgnoreCase("state", evt.getPropertyName())
                && SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
              workerFinished();
            }
          }
        });
        // Processing mode is switched on right after starting, disabling Next until the DONE
        // notification turns it off.
        query.execute();
        setProcessingMode(true);
        return false;
      } else {
        // Reached only with a worker that finished without an exception, since failed ones are
        // nulled; still refuses when it produced no root item.
        return query.getRoot() != null;
      }
    }
  }

  /**
   * Null until a query has succeeded for the current field values.
   */
  public LdapItem getRootLdapItem() {
    return query == null ? null : query.getRoot();
  }

  public boolean isNextEnabled() {
    return !isInProcessingMode;
  }

  /**
   * Reads user name and password at call time, not the values the worker started with; this lets
   * other domains be enumerated later with the same credentials.
   */
  public LdapItem enumDomain(String domain) throws LdapException {
    return LdapEnum.enumDomain(domain, userNameTextField.getText(), passwordEdit.getText());
  }

  /**
   * Blocks until a running query stops, then always allows closing.
   */
  public boolean canClose() {
    if (isInProcessingMode && (query != null)) {
      query.cancelAndWait();
    }
    return true;
  }

  /**
   * Processing mode is left first so the fields are usable again whatever the outcome.
   */
  private void workerFinished() {
    setProcessingMode(false);
    if (query.getException() != null) {
      // A cancelled query ends silently; other failures show the exception's user-friendly
      // message.
      if (!query.isCancelled()) {
        adWizard.showErrorMessage(query.getException().UserFriendlyMessage);
      }
      // Dropped so the next press of Next starts a fresh query.
      query = null;
    } else {
      adWizard.next();
    }
  }

  private void setProcessingMode(boolean inProcessingMode) {
    isInProcessingMode = inProcessingMode;
    domainTextField.setEnabled(!inProcessingMode);
    userNameTextField.setEnabled(!inProcessingMode);
    passwordEdit.setEnabled(!inProcessingMode);
    clockLabel.setVisible(inProcessingMode);
    // Notifies the wizard so it re-reads isNextEnabled.
    fireStateChanged();
  }

}
