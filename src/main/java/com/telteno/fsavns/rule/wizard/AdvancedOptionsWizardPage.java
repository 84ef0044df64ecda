/*
 * Holds a rule wizard page for advanced options: a dial-up checkbox, alert severity, trap, comment
 * and on-inbound controls, and a flags text field. Which controls exist depends on
 * productContext.isDialUpOnlySupported and isSendAlertSupported, and the accessors for an absent
 * control throw IllegalStateException. The caller fills the combos through setAlertSeverity,
 * setAlertTraps and setAlertOnInbound before values are read back. Severity index 0 means no
 * alert: it disables the trap, inbound and comment controls, and the getters then return fixed
 * values instead of reading those controls. Text edits in the flags and comment fields make the
 * wizard call updateState, and toString builds a tab-separated summary.
 */
package com.telteno.fsavns.rule.wizard;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTrap;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.ui.av.summary.AlertSummaryItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class AdvancedOptionsWizardPage
    extends WizardPage {
  private final FirewallProductContext
  productContext;

  private final PagePanel
  pagePanel;

  /**
   * The string last passed to setAlertOnInbound. getAlertOnInbound parses and returns it while
   * severity is 0, and a parse failure there is rethrown as RuntimeException.
   */
  private String
  alertOnInBoundDefault = null;

  /**
   * Created only when sending alerts is supported, and stays null otherwise.
   */
  private ItemListener
  enabledStateUpdater;

  AdvancedOptionsWizardPage(FirewallProductContext productContext) {
    super(new BorderLayout(), null, ResourceUtils.getResourceString("title")); //$NON-NLS-1$

    this.productContext = productContext;
    pagePanel = new PagePanel(productContext);
    pagePanel.flagsField.setText(""); //$NON-NLS-1$
    // The document type makes every insert or remove call the wizard's updateState, so it can
    // re-check the page after each keystroke.
    pagePanel.flagsField.setDocument(new FlagsPageDocument());
    if(productContext.isSendAlertSupported()) {
      pagePanel.alertCommentField.setText(""); //$NON-NLS-1$
      pagePanel.alertCommentField.setDocument(new FlagsPageDocument());
      pagePanel.alertSeverityComboBox.setRenderer(new AlertSeverityRenderer());
      enabledStateUpdater = new ItemListener () {
        public void itemStateChanged(ItemEvent e) {
          updateAlertFieldsEnabledState();

        }
      };
      // Any severity change re-evaluates which alert controls are enabled.
      pagePanel.alertSeverityComboBox.addItemListener(enabledStateUpdater);
    }

    String helpID;

    // The help resource key is picked from the four combinations of the dial-up and send-alert
    // features.
    if(productContext.isDialUpOnlySupported()) {
      if(productContext.isSendAlertSupported()) {
        helpID = "help";
      } else {
        helpID = "helpWithoutSendAlert";
      }
    } else {
      if(productContext.isSendAlertSupported()) {
        helpID = "helpWithoutDialup";
      } else {
        helpID = "helpWithoutDialupAndSendAlert";
      }
    }

    String help = ResourceUtils.getResourceString(helpID);
    pagePanel.helpLabel.setText(help);
    add(pagePanel, BorderLayout.CENTER);
  }

  public boolean
  isFinishEnabled() {
    // Defers to the wizard window, which is cast to RuleWizard.
    return ((RuleWizard)getWizard().getWindow()).isFinishEnabled();
  }

  private void
  setComboValues(FComboBox combo, String itemToSelect, PolicyChoice choiceRestriction) {
    // Appends the choices without clearing the combo first. A given item is selected by wrapping
    // it with SnmpVar.createSnmpVar so it can match a listed choice. A null item selects the first
    // entry.
    for(final Enumeration<SnmpVar> e = choiceRestriction.choices(); e.hasMoreElements();)
      combo.addItem(e.nextElement());

    if(itemToSelect != null)
      combo.setSelectedItem(SnmpVar.createSnmpVar(0, itemToSelect, choiceRestriction));
    else
      combo.setSelectedIndex(0);
  }

  String
  getFlags() {
    return pagePanel.flagsField.getText().trim();
  }

  void
  setFlags(String flags) {
    pagePanel.flagsField.setText(flags);
  }

  int
  getAlertSeverity() {
    // The selected index is the severity: 0 means no alert, and -1 means nothing is selected.
    if(productContext.isSendAlertSupported())
      return pagePanel.alertSeverityComboBox.getSelectedIndex();
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  void
  setAlertSeverity(String severity, PolicyChoice choiceRestriction) {
    if(productContext.isSendAlertSupported()) {
      // The listener is detached while items are added so filling the combo does not trigger one
      // update per selection change, then a single update is run once the selection is final.
      pagePanel.alertSeverityComboBox.removeItemListener(enabledStateUpdater);
      setComboValues(pagePanel.alertSeverityComboBox, severity, choiceRestriction);
      pagePanel.alertSeverityComboBox.addItemListener(enabledStateUpdater);
      updateAlertFieldsEnabledState();
    } else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  private void
  updateAlertFieldsEnabledState() {
    // Only an index above 0 enables the alert controls; 0 or -1 disables them.
    boolean
    alertSendingEnabled = pagePanel.alertSeverityComboBox.getSelectedIndex() > 0;

    pagePanel.alertTrapComboBox.setEnabled(alertSendingEnabled);
    pagePanel.alertOnInboundComboBox.setEnabled(alertSendingEnabled);
    pagePanel.alertCommentField.setEnabled(alertSendingEnabled);
  }

  long getAlertTrap() {
    if(productContext.isSendAlertSupported()) {
      // With severity 0, -1 is returned without looking at the trap combo.
      if(getAlertSeverity() == 0)
        return -1;

      MIBTrap
      trap = (MIBTrap)pagePanel.alertTrapComboBox.getSelectedItem();

      return trap.getTrapNo();
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  void setAlertTrap(String alertTrap, MIBTree fsavnsTrapRoot) {
    if(productContext.isSendAlertSupported()) {
      // A null or empty string, or one that does not parse as an integer, selects the first trap.
      // Otherwise the trap is looked up by number in the latest MIB version.
      if (!StringUtils.isNullOrEmpty(alertTrap))
        try {
          int trapNo = IntegerUtils.parseInt(alertTrap);
          MIBNode trap = fsavnsTrapRoot.getChild(trapNo, fsavnsTrapRoot.getMib().getLatestVersion());
          pagePanel.alertTrapComboBox.setSelectedItem(trap);
        }
        catch(FNumberFormatException ex) {
          pagePanel.alertTrapComboBox.setSelectedIndex(0);
        }
      else
        pagePanel.alertTrapComboBox.setSelectedIndex(0);
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  void setAlertTraps(MIBTree fsavnsTrapRoot) {
    if(productContext.isSendAlertSupported()) {
      // Clears old entries first, so calling this again replaces the list rather than adding to
      // it.
      pagePanel.alertTrapComboBox.removeAllItems();
      if(fsavnsTrapRoot != null) {
        for(Enumeration e = fsavnsTrapRoot.getChildren(fsavnsTrapRoot.getMib().getLatestVersion()); e.hasMoreElements();) {
          final MIBTrap
          trap = (MIBTrap)e.nextElement();

          // Only traps numbered 100 or higher are offered.
          if(trap.getTrapNo() >= 100)
            pagePanel.alertTrapComboBox.addItem(trap);
        }
      }

      limitAlertTrapComboBoxWidth();
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  private void
  limitAlertTrapComboBoxWidth() {
    // Clearing the preferred size lets the combo measure its new items, and then the width is
    // capped at 300 px with the height kept; e.g. a measured width of 420 becomes 300.
    pagePanel.alertTrapComboBox.setPreferredSize(null);

    final Dimension
    preferredSize = pagePanel.alertTrapComboBox.getPreferredSize();

    if (preferredSize.width > 300) {
      pagePanel.alertTrapComboBox.setPreferredSize(new Dimension(300, preferredSize.height));
    }
  }

  String
  getAlertComment() {
    if(productContext.isSendAlertSupported()) {
      // With severity 0 the comment is reported as "" whatever the field holds.
      if (getAlertSeverity() == 0)
        return ""; //$NON-NLS-1$
      return pagePanel.alertCommentField.getText().trim();
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  void
  setAlertComment(String alertComment) {
    if(productContext.isSendAlertSupported())
      pagePanel.alertCommentField.setText(alertComment);
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  int
  getAlertOnInbound() {
    if(productContext.isSendAlertSupported()) {
      try {
        // With severity 0 the stored default is returned instead of the combo's index.
        if(getAlertSeverity() == 0)
          return IntegerUtils.parseInt(alertOnInBoundDefault);
        else
          return pagePanel.alertOnInboundComboBox.getSelectedIndex();
      }
      catch(FNumberFormatException ex) {
        throw new RuntimeException(ex);
      }
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  void
  setAlertOnInbound(String  alertOnInbound, PolicyChoice choiceRestriction) {
    if(productContext.isSendAlertSupported()) {
      // Stored before the combo is filled so getAlertOnInbound can return it while alerts are off.
      alertOnInBoundDefault = alertOnInbound;
      setComboValues(pagePanel.alertOnInboundComboBox, alertOnInBoundDefault, choiceRestriction);
    }
    else
      throw new IllegalStateException("sendAlert is not supported"); //$NON-NLS-1$
  }

  int
  getDialUpState() {
    if(productContext.isDialUpOnlySupported())
      return pagePanel.dialUpCheckBox.isSelected()? 1 : 0;
    else
      throw new IllegalStateException("dialup is not supported"); //$NON-NLS-1$
  }

  void
  setDialUpState(String state) {
    if(productContext.isDialUpOnlySupported())
      pagePanel.dialUpCheckBox.setSelected(state != null && ObjectUtils.notEqual(state, "0")); //$NON-NLS-1$
    else
      throw new IllegalStateException("dialup is not supported"); //$NON-NLS-1$
  }

  public String
  toString() {
    final StringBuilder
    sb = new StringBuilder();

    if(productContext.isDialUpOnlySupported())
      printSummary(sb, ResourceUtils.getResourceString("summaryDialUp"), pagePanel.dialUpCheckBox.isSelected()? ResourceUtils.getResourceString("yes") : ResourceUtils.getResourceString("no"));  //$NON-NLS-1$//$NON-NLS-2$

    if(productContext.isSendAlertSupported()) {
      // Trap, comment and on-inbound lines appear only when a severity above 0 is selected.
      printSummary(sb, ResourceUtils.getResourceString("alertSeverity"), getAlertSeverity() >= 0? pagePanel.alertSeverityComboBox.getSelectedItem(): ""); //$NON-NLS-1$
      if(getAlertSeverity() > 0) {
        printSummary(sb, ResourceUtils.getResourceString("alertTrap"), getAlertTrap() >= 0? pagePanel.alertTrapComboBox.getSelectedItem(): ""); //$NON-NLS-1$
        printSummary(sb, ResourceUtils.getResourceString("alertComment"), getAlertComment());  //$NON-NLS-1$
        printSummary(sb, ResourceUtils.getResourceString("alertOnInbound"), getAlertOnInbound() >= 0? pagePanel.alertOnInboundComboBox.getSelectedItem(): ""); //$NON-NLS-1$
      }
    }

    // The flags line is always included, as the last line.
    printSummary(sb, ResourceUtils.getResourceString("flags"), pagePanel.flagsField.getText().trim());  //$NON-NLS-1$

    return sb.toString();
  }

  private void
  printSummary(StringBuilder sb, String key, Object value) {
    // Each line is "key<TAB>value<LF>"; a null value is appended as "null".
    sb.append(key);
    sb.append('\t');
    sb.append(value);
    sb.append('\n');
  }

  private static final class AlertSeverityRenderer extends DefaultListCellRenderer {
    /**
     * Slots match severity indexes 0 to 3. Slot 0 is an EmptyIcon sized from INFO_ICON, so the "no
     * alert" text lines up with the entries that have icons.
     */
    private Icon iconArray[] = new Icon[4];

    AlertSeverityRenderer() {
      iconArray[0] = new EmptyIcon(AlertSummaryItem.INFO_ICON.getIconHeight(), AlertSummaryItem.INFO_ICON.getIconWidth());
      iconArray[1] = AlertSummaryItem.INFO_ICON;
      iconArray[2] = AlertSummaryItem.WARN_ICON;
      iconArray[3] = AlertSummaryItem.SECURITY_ALERT_ICON;

      this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel jLabel = (JLabel)(super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
      // A negative index means the combo's closed display cell. In that case the model is searched
      // backwards for the value, stopping above 0; e.g. a value at index 2 gets WARN_ICON. If the
      // value is at 0 or not found, i ends at 0 and no icon is set here.
      if(index >= 0) {
        jLabel.setIcon(iconArray[index]);
      } else {
        ListModel
        model = list.getModel();
        int i = model.getSize();
        while(--i > 0) {
          if(model.getElementAt(i).equals(value))
            break;
        }

        if(i > 0)
          jLabel.setIcon(iconArray[i]);
      }

      return jLabel;
    }
  }

  private static class PagePanel
      extends WizardPagePanel {
    /**
     * Each control stays null when its feature is not supported, and the page checks the same
     * flags before touching it.
     */
    FCheckBox
    dialUpCheckBox = null;

    FComboBox
    alertSeverityComboBox = null;

    FComboBox
    alertTrapComboBox = null;

    FTextField
    alertCommentField = null;

    FComboBox
    alertOnInboundComboBox = null;

    FTextField
    flagsField = null;

    PagePanel(FirewallProductContext productContext) {
      if(productContext.isDialUpOnlySupported()) {
        dialUpCheckBox = new FCheckBox();
        UiResourceUtils.setTextAndMnemonicFromResources(dialUpCheckBox, "dialUpCheckBox"); //$NON-NLS-1$
        // Grid rows are fixed: 0 is dial-up spanning both columns, 1 to 4 are the alert rows and 5
        // is flags. Missing rows just leave gaps, and row 5 has weighty 1.0 so it takes the spare
        // vertical space.
        controlPanel.add(dialUpCheckBox, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 0));
      }

      if(productContext.isSendAlertSupported()) {
        alertSeverityComboBox = new FComboBox();
        alertTrapComboBox = new FComboBox();
        alertCommentField = new FTextField(20, 57344, "alertCommentField"); //$NON-NLS-1$
        alertOnInboundComboBox = new FComboBox();

        final FLabel
        alertSeverityLabel = UiResourceUtils.createLabelFromResources(alertSeverityComboBox, "alertSeverity"), //$NON-NLS-1$
        alertTrapLabel = UiResourceUtils.createLabelFromResources(alertTrapComboBox, "alertTrap"), //$NON-NLS-1$
        alertCommentLabel = UiResourceUtils.createLabelFromResources(alertCommentField, "alertComment"), //$NON-NLS-1$
        alertOnInboundLabel = UiResourceUtils.createLabelFromResources(alertOnInboundComboBox, "alertOnInbound"); //$NON-NLS-1$

        controlPanel.add(alertSeverityLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
        controlPanel.add(alertSeverityComboBox, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));

        controlPanel.add(alertTrapLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
        controlPanel.add(alertTrapComboBox, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));

        controlPanel.add(alertCommentLabel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
        controlPanel.add(alertCommentField, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));

        controlPanel.add(alertOnInboundLabel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
        controlPanel.add(alertOnInboundComboBox, FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));
      }

      flagsField = new FTextField(20, 57344, "flagsField"); //$NON-NLS-1$
      final FLabel
      flagsLabel = UiResourceUtils.createLabelFromResources(flagsField, "flags"); //$NON-NLS-1$
      controlPanel.add(flagsLabel, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
      // The flags field also takes all spare width through weightx 1.0, like the alert controls in
      // column 1.
      controlPanel.add(flagsField, FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 0));
    }
  }

  @SuppressWarnings("serial")
  final class FlagsPageDocument
      extends FPlainDocument
  {
    /**
     * The class is an inner class so it can reach the page's getWizard. That returns null until
     * the page belongs to a wizard, and then edits only change the text.
     */
    public void
    remove(int offs, int len) throws BadLocationException {
      super.remove(offs, len);
      if(getWizard() != null)
        getWizard().updateState();
    }

    public void
    insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
      super.insertString(offs, text, attributes);
      if(getWizard() != null)
        getWizard().updateState();
    }
  }
}
