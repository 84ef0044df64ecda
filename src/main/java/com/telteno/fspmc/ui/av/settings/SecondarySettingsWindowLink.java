/*
 * Shows one settings page, built from an XML node, in a modeless, resizable dialog with a help
 * pane, and keeps the page current while the dialog is open. The constructor reads the page and
 * dialog attributes and places the page in a HelpSplitPanel. actionPerformed either raises an open
 * dialog or refreshes the page, registers focus, policy, tree-selection and domain-tree listeners,
 * then sizes and shows the dialog. Every listener callback ends in updateHelpText,
 * updateSettingsPanel or the page's own policyChanged. The dialog's dispose override removes the
 * four listeners again.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.domain.DomainTreeListener;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.HelpSplitPanel;
import com.telteno.fspmc.ui.editor.HelpTextListener;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TreeSelectionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class SecondarySettingsWindowLink extends GuiModeLink implements
      HelpTextListener,
      PropertyChangeListener,
      PolicyChangeListener,
      FspmcGUIManager.DelayedSelectionListener,
      DomainTreeListener {

   private final FspmcView view;
   private final PlainDialog settingsDialog;
   private final HelpSplitPanel helpSplitPanel;
   private final SettingsPage settingsPage;

   /**
    * Makes initSize pack the dialog only on its first opening, so later openings keep the size the
    * user left it at.
    */
   private boolean sizeInited = false;

   public SecondarySettingsWindowLink(FspmcApi fspmc, GuiMode ui, FspmcView view, String text,
         String tooltip, Node settingsDialogNode) {
      super(fspmc, ui, view, text, tooltip);
      this.view = view;

      // Create own settings page for this settings dialog.
      Element pageNode = DomFacade.getChildByName(settingsDialogNode, "settings-page");
      settingsPage = new SettingsPage(fspmc, ui, view, pageNode);
      settingsPage.addHelpTextListener(this);

      NamedNodeMap pageAttributes = pageNode.getAttributes();
      // The name-id and id attributes must be present: a missing one makes getNamedItem return
      // null, and the constructor then throws NullPointerException.
      String nameResourceId = pageAttributes.getNamedItem("name-id").getNodeValue();
      String settingsPanelName = getResourceString(nameResourceId);
      String pageId = pageAttributes.getNamedItem("id").getNodeValue();

      // The first argument includes the page id, so each page gets its own key; for example, page
      // id net gives avMode.secondarySettingsWindow.net.
      settingsDialog = new ClosablePlainDialog("avMode.secondarySettingsWindow." + pageId,
            fspmc.getGuiManager().getMainWindow(), settingsPanelName, Dialog.ModalityType.MODELESS) {
         // Undoes the registrations made in actionPerformed, removing the same outer instance that
         // was added there.
         @Override
         public void dispose() {
            super.dispose();
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                  .removePropertyChangeListener("permanentFocusOwner", SecondarySettingsWindowLink.this);
            fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
                  .removePolicyChangeListener(SecondarySettingsWindowLink.this);
            fspmc.getGuiManager().getPolicyDomainView().removeDelayedSelectionListener(SecondarySettingsWindowLink.this);
            fspmc.getDomainManager().removeDomainTreeListener(SecondarySettingsWindowLink.this);
         }
      };
      settingsDialog.setResizable(true);

      NamedNodeMap dialogAttributes = settingsDialogNode.getAttributes();
      int helpTextLines = getIntAttr(dialogAttributes, "help-text-lines");

      helpSplitPanel = new HelpSplitPanel(settingsPage, helpTextLines);
      settingsDialog.insertContent(null, helpSplitPanel, new Insets(0,0,0,0));
   }

   /**
    * Returns -1 when the attribute is absent, has no value or fails to parse. For example, "12"
    * gives 12 and "abc" gives -1; the -1 is passed unchanged to HelpSplitPanel.
    */
   private int getIntAttr(NamedNodeMap attributes, String attrName) {
      int value = -1;
      Node node = attributes.getNamedItem(attrName);
      if (node != null) {
         String strValue = node.getNodeValue();
         if (strValue != null) {
            try {
               value = IntegerUtils.parseInt(strValue);
            } catch (FNumberFormatException e) {
               value = -1;
            }
         }
      }
      return value;
   }

   SettingsPage getSettingsPage() {
      return settingsPage;
   }

   public void actionPerformed(ActionEvent e) {
      // An open dialog is only brought forward, so its listeners are not registered a second time.
      if (settingsDialog.isShowing()) {
         settingsDialog.toFront();

      } else {
         // Refreshing before showing makes the heading and items match the current view path and
         // state.
         updateSettingsPanel();
         // Listen when permanentFocusOwner is changed:
         //-> update help text in that case.
         KeyboardFocusManager.getCurrentKeyboardFocusManager()
               .addPropertyChangeListener("permanentFocusOwner", this);

         fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
               .addPolicyChangeListener(this);

         fspmc.getGuiManager().getPolicyDomainView().addDelayedSelectionListener(this);

         fspmc.getDomainManager().addDomainTreeListener(this);

         initSize();
         settingsDialog.show();
         // After the first show the dialog is no longer centred on the main window, so later
         // openings do not move it back to the centre.
         doNotPositionDialogNextTime();
      }
   }

   private void initSize() {
      if (!sizeInited) {
         settingsDialog.pack();
         sizeInited = true;
      }
   }

   private void doNotPositionDialogNextTime() {
      settingsDialog.setCenterInParent(false);
   }

   // implements HelpTextListener
   public void helpTextChanged() {
      updateHelpText();
   }

   // implements PropertyChangeListener
   public void propertyChange(PropertyChangeEvent evt) {
      updateHelpText();
   }

   /**
    * Help changes only when the permanent focus owner lies inside this page and maps to an editor;
    * focus elsewhere, such as in the main window, leaves the current help text in place.
    */
   private void updateHelpText() {
      if (settingsPage != null) {
         // Show only help of the focused editor.
         Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
         if (settingsPage.isAncestorOf(focusOwner)) {
            AbstractSettingEditor editor = settingsPage.findEditor(focusOwner);
            if (editor != null) {
               helpSplitPanel.setHelp(editor.getHelpText());
            }
         }
      }
   }

   // implements PolicyChangeListener
   public void policyWillBeChanged() {
   }

   // implements PolicyChangeListener
   public void policyChanged() {
      settingsPage.policyChanged();
   }

   // implements FspmcGUIManager.DelayedSelectionListener
   public void valueChanged(TreeSelectionEvent e) {
      updateSettingsPanel();
   }

   // implements DomainTreeListener
   public void domainTreeChanged() {
      // Update settings view later in EDT.
      EventQueueUtilities.invokeInEdt(new Runnable(){
         public void run() {
            updateSettingsPanel();
         }
      });
   }

   private void updateSettingsPanel() {
      String title = settingsDialog.getTitle();
      // The heading joins the view path and the dialog title; for example, path Root and title
      // Network give "Root > Network".
      settingsPage.updatePageHeading(view.getPath() + " > " + title, title);
      settingsPage.updateItems();
   }

   /**
    * Goes through the overridden dialog dispose, so the listeners are removed as well.
    */
   public void dispose() {
      settingsDialog.dispose();
   }

}
