/*
 * Builds the application's Swing menu bar (File, Edit, View, Tools, Help) from resource keys for
 * labels, mnemonics and status-bar descriptions. It also records every item in a map keyed by
 * action command so other code can look items up. The constructor builds everything once and
 * checks read-only session mode only at that time; in read-only mode the editing, distribution and
 * admin items are never created. The Edit menu holds two alternative sets of clipboard commands,
 * one for messages and one for domains, and update() swaps them in at positions 0 to 2 according
 * to focus and enables them according to selection. A global menu-selection listener copies each
 * item's "StatusBar.Status" client property to the status line, and the View menu keeps a slot of
 * GUI-mode radio items that recreateGuiModeItems() rebuilds.
 */
package com.telteno.fspmc.ui.common;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FMenu;
import com.telteno.common.awt.FMenuBar;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FRadioButtonMenuItem;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.common.domain.DomainClipboard;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.message.MessageView;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MenuView {

    /**
     * Maps action command to item, including items registered but not yet placed in a menu, such
     * as the message commands, so getMenuItem finds them while they are hidden; 59 is only the
     * initial capacity, and a second item with the same command replaces the first entry.
     */
    private final Map<String, JMenuItem> menuItems = new HashMap<String, JMenuItem>(59);
    private final FMenuBar mainMenu = new FMenuBar();
    private final FspmcApi fspmc;

    private FMenu editMenu;
    private FMenu viewMenu;
    private FMenu toolsMenu;

    /**
     * The separator right after the clipboard commands; in read-only mode no domain commands
     * precede it, so update() shows it only while the message commands are shown.
     */
    private Component clipboardCommandsSeparator;
    /**
     * Domain clipboard items are created only outside read-only mode and stay null otherwise,
     * which is why update() touches them only when not read-only.
     */
    private FMenuItem domainCut;
    private FMenuItem domainPaste;
    private FMenuItem domainDelete;
    /**
     * Message clipboard items are always created but not put in the menu at construction; update()
     * inserts and removes them.
     */
    private FMenuItem msgCut;
    private FMenuItem msgCopy;
    private FMenuItem msgDeleteMessage;
    private FMenuItem msgDeleteTab;
    /**
     * Radio group that keeps exactly one GUI-mode item selected; removeMenuItem also takes items
     * out of it.
     */
    private FButtonGroup guiModeItemsGroup;
    /**
     * Index in the View menu where GUI-mode items start, between two separators; set by
     * createViewMenu and reused on every rebuild.
     */
    private int firstGuiModeItemPosition;

    /**
     * All menus are built here, so fspmc must already supply a session manager and a GUI manager
     * with its modes and current mode id.
     */
    public MenuView(FspmcApi fspmc) {
        this.fspmc = fspmc;
        createMenus();
    }

    /**
     * Order matters: createViewMenu must run before addGuiModeItems because it creates
     * guiModeItemsGroup and sets firstGuiModeItemPosition.
     */
    private void createMenus() {
        // Status line info changer.
        addStatusBarHelpShower();
        FMenu fileMenu = createFileMenu();
        editMenu = createEditMenu();
        viewMenu = createViewMenu();
        toolsMenu = createToolsMenu();
        FMenu helpMenu = createHelpMenu();

        addGuiModeItems();

        mainMenu.add(fileMenu);
        mainMenu.add(editMenu);
        mainMenu.add(viewMenu);
        mainMenu.add(toolsMenu);
        mainMenu.add(helpMenu);
    }

    private FMenu createFileMenu() {
        // create menu title and mnemonic
        FMenu fileMenu = createMenu("File", "File.Mnemonic");

        // Distribute, discard and export are left out entirely in read-only mode, together with
        // the separator that follows them.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            FMenuItem fileDistribute = createMenuItem(
                    "Distribute", //$NON-NLS-1$
                    "Distribute.Description", //$NON-NLS-1$
                    "Distribute.Mnemonic", //$NON-NLS-1$
                    Style.getCommonMenuIcon("distribute-policies"), //$NON-NLS-1$
                    "File.Distribute" //$NON-NLS-1$
                    );
            fileDistribute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
            addMenuItem(fileMenu, fileDistribute);

            FMenuItem fileDiscard = createMenuItem(
                    "DiscardChanges", //$NON-NLS-1$
                    "DiscardChanges.Description", //$NON-NLS-1$
                    "DiscardChanges.Mnemonic", //$NON-NLS-1$
                    Style.getCommonMenuIcon("discard-changes"), //$NON-NLS-1$
                    "File.DiscardChanges" //$NON-NLS-1$
                    );
            addMenuItem(fileMenu, fileDiscard);

            FMenuItem fileExport = createMenuItem(
                    "ExportPolicy", //$NON-NLS-1$
                    "ExportPolicy.Description", //$NON-NLS-1$
                    "ExportPolicy.Mnemonic", //$NON-NLS-1$
                    "File.ExportPolicy" //$NON-NLS-1$
                    );
            addMenuItem(fileMenu, fileExport);

            fileMenu.addSeparator();
        }

        FMenuItem fileExit = createMenuItem(
                "Exit", //$NON-NLS-1$
                "Exit.Description", //$NON-NLS-1$
                "Exit.Mnemonic", //$NON-NLS-1$
                "File.Exit" //$NON-NLS-1$
                );
        addMenuItem(fileMenu, fileExit);

        return fileMenu;
    }

    private FMenu createEditMenu() {
        FMenu editMenu = createMenu("Edit", "Edit.Mnemonic"); //$NON-NLS-1$
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
        // Domain Cut, Paste and Delete are appended first, so they sit at indices 0 to 2, the same
        // slots update() uses when it reinserts them.
        domainCut = createMenuItem(
                "Cut", //$NON-NLS-1$
                "Cut.Description", //$NON-NLS-1$
                "Cut.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("cut"), //$NON-NLS-1$
                "Edit.Cut" //$NON-NLS-1$
                );
        domainCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        addMenuItem(editMenu, domainCut);

        domainPaste = createMenuItem(
                "Paste", //$NON-NLS-1$
                "Paste.Description", //$NON-NLS-1$
                "Paste.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("paste"), //$NON-NLS-1$
                "Edit.Paste" //$NON-NLS-1$
                );
        domainPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        addMenuItem(editMenu, domainPaste);

        domainDelete = createMenuItem(
                "Delete", //$NON-NLS-1$
                "Delete.Description", //$NON-NLS-1$
                "Delete.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("delete"), //$NON-NLS-1$
                "Edit.Delete" //$NON-NLS-1$
                );
        addMenuItem(editMenu, domainDelete);
        }

        // Message Cut shares Ctrl+X with domain Cut; update() keeps at most one of the two sets in
        // the menu at a time.
        msgCut = createMenuItem(
                "MsgCut", //$NON-NLS-1$
                "MsgCut.Description", //$NON-NLS-1$
                "MsgCut.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("cut"), //$NON-NLS-1$
                "MsgEdit.Cut" //$NON-NLS-1$
                );
        msgCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        // Passing false registers the item in the map without adding it to the menu; update()
        // decides when it appears.
        addMenuItem(editMenu, msgCut, false);

        msgCopy = createMenuItem(
                "MsgCopy", //$NON-NLS-1$
                "MsgCopy.Description", //$NON-NLS-1$
                "MsgCopy.Mnemonic", //$NON-NLS-1$
                "MsgEdit.Copy" //$NON-NLS-1$
                );
        msgCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        addMenuItem(editMenu, msgCopy, false);

        // Delete-message and delete-tab share the Delete key; update() shows only one of them at
        // index 2, chosen by whether the message tab has focus.
        msgDeleteMessage = createMenuItem(
                "edit.msg.delete.messages", //$NON-NLS-1$
                "edit.msg.delete.messages.description", //$NON-NLS-1$
                "edit.msg.delete.messages.mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("delete"), //$NON-NLS-1$
                "MsgEdit.DeleteMsg" //$NON-NLS-1$
                );
        msgDeleteMessage.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, msgDeleteMessage, false);

        msgDeleteTab = createMenuItem(
                "edit.msg.delete.tab", //$NON-NLS-1$
                "edit.msg.delete.tab.description", //$NON-NLS-1$
                "edit.msg.delete.tab.mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("delete"), //$NON-NLS-1$
                "MsgEdit.DeleteTab" //$NON-NLS-1$
                );
        msgDeleteTab.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        addMenuItem(editMenu, msgDeleteTab, false);

        editMenu.addSeparator();
        // Captures the separator just added as the last component; in read-only mode no items
        // precede it, so it would be the first visible entry without the hiding done in update().
        clipboardCommandsSeparator = editMenu.getMenuComponent(editMenu.getMenuComponentCount() - 1);

        if (!fspmc.getSessionManager().isReadOnlyMode()) {
        FMenuItem editNewDomain = createMenuItem(
                "NewDomain", //$NON-NLS-1$
                "NewDomain.Description", //$NON-NLS-1$
                "NewDomain.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("create-domain"), //$NON-NLS-1$
                "Edit.NewDomain" //$NON-NLS-1$
                );

        // Insert key creates a domain; update() enables it only for exactly one selected non-host.
        editNewDomain.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        addMenuItem(editMenu, editNewDomain);

        FMenuItem editNewHost = createMenuItem(
                "NewHost", //$NON-NLS-1$
                "NewHost.Description", //$NON-NLS-1$
                "NewHost.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("create-host"), //$NON-NLS-1$
                "Edit.NewHost" //$NON-NLS-1$
                );
        addMenuItem(editMenu, editNewHost);

        editMenu.addSeparator();

        FMenuItem importAdDomains = createMenuItem(
                "ImportADDomains", //$NON-NLS-1$
                "ImportADDomains.Description", //$NON-NLS-1$
                "ImportADDomains.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("domain"), //$NON-NLS-1$
                "Edit.ImportAdDomains" //$NON-NLS-1$
                );
        addMenuItem(editMenu, importAdDomains);

        addMenuItem(editMenu, createMenuItem(
                "importNewHosts", //$NON-NLS-1$
                "importNewHosts.Description", //$NON-NLS-1$
                "importNewHosts.Mnemonic", //$NON-NLS-1$
                "Edit.ImportNewHosts" //$NON-NLS-1$
                ));

        addMenuItem(editMenu, createMenuItem(
                "ImportHostsNT", //$NON-NLS-1$
                "ImportHostsNT.Description", //$NON-NLS-1$
                "ImportHostsNT.Mnemonic", //$NON-NLS-1$
                "Edit.Autodiscover" //$NON-NLS-1$
                ));

        addMenuItem(editMenu, createMenuItem(
                "InstallTo", //$NON-NLS-1$
                "InstallTo.Description", //$NON-NLS-1$
                "InstallTo.Mnemonic", //$NON-NLS-1$
                "Edit.PushInstall" //$NON-NLS-1$
                ));

        editMenu.addSeparator();
        }

        // Find is enabled by update() only for exactly one selection that is not a host.
        FMenuItem editFind = createMenuItem(
                "Find", //$NON-NLS-1$
                "Find.Description", //$NON-NLS-1$
                "Find.Mnemonic", //$NON-NLS-1$
                "Edit.Find" //$NON-NLS-1$
                );
        editFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        addMenuItem(editMenu, editFind);

        editMenu.addSeparator();

        FMenuItem editProps = createMenuItem(
                "Properties", //$NON-NLS-1$
                "Properties.Description", //$NON-NLS-1$
                "Properties.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("properties"), //$NON-NLS-1$
                "Edit.Properties" //$NON-NLS-1$
                );
        editProps.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK));
        addMenuItem(editMenu, editProps);

        return editMenu;
    }

    private FMenu createViewMenu() {
        FMenu viewMenu = createMenu("View", "View.Mnemonic");

        addMenuItem(viewMenu, createCheckBoxMenuItem(
                "ViewMessages", //$NON-NLS-1$
                "ViewMessages.Description", //$NON-NLS-1$
                "ViewMessages.Mnemonic", //$NON-NLS-1$
                "View.Message" //$NON-NLS-1$
        ));

        addMenuItem(viewMenu, createCheckBoxMenuItem(
                "OpenOnNewMessages", //$NON-NLS-1$
                "OpenOnNewMessages.Description", //$NON-NLS-1$
                "OpenOnNewMessages.Mnemonic", //$NON-NLS-1$
                "View.OnNewMessages" //$NON-NLS-1$
        ));

        viewMenu.addSeparator();

        // Back, Forward and Parent Domain start disabled; update() enables them from the history
        // state and the selected domain's parent.
        FMenuItem navigationBack = createMenuItem(
                "NavigationBack", //$NON-NLS-1$
                "NavigationBack.Description", //$NON-NLS-1$
                "NavigationBack.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("navigate-back"), //$NON-NLS-1$
                "Navigation.Back" //$NON-NLS-1$
                );
        addMenuItem(viewMenu, navigationBack);
        navigationBack.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
        navigationBack.setEnabled(false);

        FMenuItem navigationForward = createMenuItem(
                "NavigationForward", //$NON-NLS-1$
                "NavigationForward.Description", //$NON-NLS-1$
                "NavigationForward.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("navigate-forward"), //$NON-NLS-1$
                "Navigation.Forward" //$NON-NLS-1$
                );
        addMenuItem(viewMenu, navigationForward);
        navigationForward.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));
        navigationForward.setEnabled(false);

        FMenuItem navigationParentDomain = createMenuItem(
                "NavigationParentDomain", //$NON-NLS-1$
                "NavigationParentDomain.Description", //$NON-NLS-1$
                "NavigationParentDomain.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("navigate-up"), //$NON-NLS-1$
                "Navigation.ParentDomain" //$NON-NLS-1$
                );
        addMenuItem(viewMenu, navigationParentDomain);
        navigationParentDomain.setEnabled(false);

        viewMenu.addSeparator();
        // Records the slot between the two separators. Example: ViewMessages, OpenOnNewMessages,
        // separator, Back, Forward, ParentDomain and separator make 7 components, so mode items
        // are inserted from index 7, which pushes the second separator down.
        guiModeItemsGroup = new FButtonGroup();
        firstGuiModeItemPosition = viewMenu.getMenuComponentCount();
        viewMenu.addSeparator();

        FMenuItem refreshAll = createMenuItem(
                "RefreshAll", //$NON-NLS-1$
                fspmc.getSessionManager().isReadOnlyMode() ? "RefreshAll.Description.ro" : "RefreshAll.Description.admin", //$NON-NLS-1$
                "RefreshAll.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("reload"), //$NON-NLS-1$
                "Refresh.All" //$NON-NLS-1$
                );
        refreshAll.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        addMenuItem(viewMenu, refreshAll);

        return viewMenu;
    }

    /**
     * Removes all current mode items and then adds them again from the GUI manager, picking up
     * added or removed modes and the currently selected mode.
     */
    public void recreateGuiModeItems() {
        deleteGuiModeItems();
        addGuiModeItems();
    }

    private void deleteGuiModeItems() {
        for (Component menuComponent : viewMenu.getMenuComponents()) {
            if (menuComponent instanceof FRadioButtonMenuItem) {
                FRadioButtonMenuItem menuItem = (FRadioButtonMenuItem) menuComponent;
                // Only radio items whose action command starts with "View.Mode." count as mode
                // items; any other radio item in the View menu is kept.
                if (menuItem.getActionCommand() != null && menuItem.getActionCommand().startsWith("View.Mode.")) {
                    removeMenuItem(viewMenu, menuItem);
                }
            }
        }
    }

    private void addGuiModeItems() {
        // Copies the modes into a list so they can be sorted by name, ignoring case, for example
        // "alpha", "Beta", "gamma".
        List<GuiModeDefinition> modes = new ArrayList<GuiModeDefinition>(fspmc.getGuiManager().getGuiModes().values());
        Collections.sort(modes, new Comparator<GuiModeDefinition>() {

            @Override
            public int compare(GuiModeDefinition m1, GuiModeDefinition m2) {
                return m1.getName().compareToIgnoreCase(m2.getName());
            }

        });

        // The position is incremented per item, so modes appear in sorted order one after another
        // starting at the recorded slot.
        int position = firstGuiModeItemPosition;
        for (GuiModeDefinition mode : modes) {
            final String id = mode.getId();
            // Only the mode whose id equals the current GUI mode id starts selected; equals is
            // called on that id, so it must not be null.
            FRadioButtonMenuItem menuItem = new FRadioButtonMenuItem(
                    mode.getName(),
                    null,
                    fspmc.getGuiManager().getCurrentGuiModeId().equals(id),
                    "View.Mode." + id
                    );
            menuItem.setMnemonic(mode.getMnemonic());
            // The mode's own description is shown on the status line when this item is
            // highlighted.
            menuItem.putClientProperty("StatusBar.Status", mode.getDescription());
            // The id is captured as a final local so each listener navigates to its own mode.
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fspmc.getGuiManager().navigateTo(id, null, null, null, true);
                }

            });
            // This overload always adds the item visibly at the given index and registers it under
            // "View.Mode." plus the id.
            addMenuItem(viewMenu, menuItem, position++);
            guiModeItemsGroup.add(menuItem);
        }
    }

    private FMenu createToolsMenu() {
        FMenu toolsMenu = createMenu("Tools", "Tools.Mnemonic"); //$NON-NLS-1$

        addMenuItem(toolsMenu, createMenuItem(
                "InstallationPackages", //$NON-NLS-1$
                "InstallationPackages.Description", //$NON-NLS-1$
                "InstallationPackages.Mnemonic", //$NON-NLS-1$
                "Tools.InstPack" //$NON-NLS-1$
                ));

        addMenuItem(toolsMenu, createMenuItem(
                "Reporting", //$NON-NLS-1$
                "Reporting.Description", //$NON-NLS-1$
                "Reporting.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("report"), //$NON-NLS-1$
                "Tools.Reporting" //$NON-NLS-1$
                ));

        // The last two Tools entries (ServerConfig and Preferences, or separator and Preferences
        // in read-only mode) are the anchor addCustomMenuItem counts back from.
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, createMenuItem(
                "ChangeUserPassword", //$NON-NLS-1$
                "ChangeUserPassword.Description", //$NON-NLS-1$
                "ChangeUserPassword.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("password"), //$NON-NLS-1$
                "Tools.ChangeUserPassword" //$NON-NLS-1$
                ));

        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            addMenuItem(toolsMenu, createMenuItem(
                    "usermanager", //$NON-NLS-1$
                    "usermanager.description", //$NON-NLS-1$
                    "usermanager.mnemonic", //$NON-NLS-1$
                    Style.getCommonMenuIcon("user-accounts"), //$NON-NLS-1$
                    "Tools.UserManager" //$NON-NLS-1$
                    ));
        }

        toolsMenu.addSeparator();
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
        addMenuItem(toolsMenu, createMenuItem(
                "serverConfiguration", //$NON-NLS-1$
                "serverConfiguration.description", //$NON-NLS-1$
                "serverConfiguration.mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("computer-properties"), //$NON-NLS-1$
                "Tools.ServerManager" //$NON-NLS-1$
                ));
        }

        addMenuItem(toolsMenu, createMenuItem(
                "Preferences", //$NON-NLS-1$
                "Preferences.Description", //$NON-NLS-1$
                "Preferences.Mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("settings"), //$NON-NLS-1$
                "Tools.Preferences" //$NON-NLS-1$
                ));

        return toolsMenu;
    }

    private FMenu createHelpMenu() {
        FMenu helpMenu = createMenu("help", "help.mnemonic"); //$NON-NLS-1$
        FMenuItem contentsItem = createMenuItem(
                "help.contents", //$NON-NLS-1$
                "help.contents.description", //$NON-NLS-1$
                "help.contents.mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("help"), //$NON-NLS-1$
                "Help.Contents" //$NON-NLS-1$
                );
        contentsItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        addMenuItem(helpMenu, contentsItem);

        addMenuItem(helpMenu, createMenuItem(
                "help.downloads", //$NON-NLS-1$
                "help.downloads.description", //$NON-NLS-1$
                "help.downloads.mnemonic", //$NON-NLS-1$
                "Help.Downloads" //$NON-NLS-1$
                ));

        // Registration is offered only outside read-only mode.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
        addMenuItem(helpMenu, createMenuItem(
                "help.register", //$NON-NLS-1$
                "help.register.description", //$NON-NLS-1$
                "help.register.mnemonic", //$NON-NLS-1$
                Style.getCommonMenuIcon("notify-us-ok"), //$NON-NLS-1$
                "Help.Register" //$NON-NLS-1$
                ));
        }
        addMenuItem(helpMenu, createMenuItem(
                "help.contactinfo", //$NON-NLS-1$
                "help.contactinfo.description", //$NON-NLS-1$
                "help.contactinfo.mnemonic", //$NON-NLS-1$
                "Help.ContactInfo" //$NON-NLS-1$
                ));
        addMenuItem(helpMenu, createMenuItem(
                "help.about", //$NON-NLS-1$
                "help.about.description", //$NON-NLS-1$
                "help.about.mnemonic", //$NON-NLS-1$
                "Help.About" //$NON-NLS-1$
                ));
        return helpMenu;
    }

    /**
     * Registers one listener on the application-wide default MenuSelectionManager, so it reacts to
     * selection changes in every menu, including ones not built here, and is never removed.
     */
    private void addStatusBarHelpShower() {
        MenuSelectionManager.defaultManager().addChangeListener(
                new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        javax.swing.MenuSelectionManager manager = javax.swing.MenuSelectionManager.defaultManager();
                        MenuElement menuSelection[] = manager.getSelectedPath();
                        
                        if (menuSelection != null && menuSelection.length > 0) {
                            // The last element of the selected path is the item or menu currently
                            // highlighted.
                            JComponent menuElement = (JComponent) menuSelection[menuSelection.length-1];
                            if (menuElement instanceof JMenuItem || menuElement instanceof JMenu) {
                                Object description = menuElement.getClientProperty("StatusBar.Status");
                                // An item or menu without a description leaves the status line
                                // unchanged rather than clearing it.
                                if (description != null) {
                                    fspmc.getGuiManager().showStatus(description.toString());
                                }
                            } else {
                                // A highlighted element that is neither item nor menu clears the
                                // status line, as does an empty path when menus close.
                                fspmc.getGuiManager().showStatus(null);
                            }
                        } else {
                            fspmc.getGuiManager().showStatus(null);
                        }
                    }
                }
        );
    }


    /**
     * The label and mnemonic come from resources looked up by key.
     */
    private FMenu createMenu(String labelID, String mnemonicID) {
        FMenu menu = new FMenu(ResourceUtils.getResourceString(labelID));
        menu.setMnemonic(UiResourceUtils.getMnemonicFromResources(mnemonicID));
        return menu;
    }

    /**
     * Convenience form without an icon; passes null as the icon.
     */
    private FMenuItem createMenuItem(String labelID, String descriptionID, String mnemonicID, String actionCommand) {
        return createMenuItem(labelID, descriptionID, mnemonicID, null, actionCommand);
    }

    private FMenuItem createMenuItem(String labelID, String descriptionID, String mnemonicID, Icon icon, String actionCommand) {
        FMenuItem menuItem = new FMenuItem(
                ResourceUtils.getResourceString(labelID),
                UiResourceUtils.getMnemonicFromResources(mnemonicID),
                icon,
                actionCommand
        );
        // Stores the resolved description as the client property the status-bar listener reads.
        menuItem.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString(descriptionID));
        return menuItem;
    }

    /**
     * Builds an item from an Action and takes its status text from the action's SHORT_DESCRIPTION
     * value.
     */
    private FMenuItem createMenuItem(Action action) {
        FMenuItem menuItem = new FMenuItem(action);
        menuItem.putClientProperty("StatusBar.Status", action.getValue(Action.SHORT_DESCRIPTION));
        return menuItem;
    }
    
    /**
     * A null mnemonic key gives mnemonic 0, that is no mnemonic.
     */
    private FCheckBoxMenuItem createCheckBoxMenuItem(String labelID, String descriptionID, String mnemonicID, String actionCommand) {
        FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(
                ResourceUtils.getResourceString(labelID),
                mnemonicID != null ? (int) UiResourceUtils.getMnemonicFromResources(mnemonicID) : 0,
                actionCommand
                );
        menuItem.putClientProperty("StatusBar.Status", ResourceUtils.getResourceString(descriptionID));
        return menuItem;
    }

    void addMenuItem(FMenu menu, JMenuItem menuItem) {
        addMenuItem(menu, menuItem, true);
    }

    void addMenuItem(FMenu menu, JMenuItem menuItem, int position) {
        addMenuItem(menu, menuItem, true, position);
    }

    void addMenuItem(FMenu menu, JMenuItem menuItem, boolean initiallyVisible) {
        addMenuItem(menu, menuItem, initiallyVisible, -1);
    }

    /**
     * Position -1 means append at the end; when initiallyVisible is false the item is only put
     * into the map and the position is ignored.
     */
    void addMenuItem(FMenu menu, JMenuItem menuItem, boolean initiallyVisible, int position) {
        if (initiallyVisible) {
            if (position == -1) {
                menu.add(menuItem);
            } else {
                menu.add(menuItem, position);
            }
        }
        menuItems.put(menuItem.getActionCommand(), menuItem);
    }

    /**
     * Inserts an action-backed item before the last two Tools entries. Example: outside read-only
     * mode Tools holds 8 entries counting separators, so the offset is 6 and the item lands before
     * ServerConfig; in read-only mode it holds 6, so the item lands after ChangeUserPassword; each
     * later custom item goes after the earlier ones.
     */
    public void addCustomMenuItem(Action action) {
        FMenuItem menuItem = createMenuItem(action);
        int offset = toolsMenu.getItemCount() - 2;
        toolsMenu.insert(menuItem, offset);
        String actionCommand = menuItem.getActionCommand();
        // Items without an action command are shown but not registered, so getMenuItem cannot find
        // them.
        if (actionCommand != null) {
            menuItems.put(actionCommand, menuItem);
        }
    }

    /**
     * Removes the item from the menu, the map and the GUI-mode radio group.
     */
    void removeMenuItem(FMenu menu, JMenuItem menuItem) {
        menu.remove(menuItem);
        menuItems.remove(menuItem.getActionCommand());
        guiModeItemsGroup.remove(menuItem);
    }

    /**
     * Returns null for a command that was never registered or was removed.
     */
    public JMenuItem getMenuItem(String actionCommand) {
        return menuItems.get(actionCommand);
    }

    /**
     * Recomputes which Edit commands are shown and which items are enabled from the current focus,
     * selection, clipboard and navigation history; all state is read first and the menus are
     * changed afterwards.
     */
    public void update() {
        boolean isReadOnlyMode = fspmc.getSessionManager().isReadOnlyMode();

        FspmcGUIManager guiManager = fspmc.getGuiManager();
        MessageView messageView = guiManager.getMessageView();
        boolean messagePanelHasFocus = messageView.hasFocus();
        boolean messageTabHasFocus = messageView.tabHasFocus();
        boolean messagesSelected = messageView.getSelectedItemsCount() > 0;

        PolicyDomainView policyDomainView = guiManager.getPolicyDomainView();
        boolean domainViewHasFocus = policyDomainView.hasFocus();
        int domainSelCount = policyDomainView.getSelectionCount();
        Domain currentDomain = guiManager.getSelectedDomain();
        // A host counts as selected only when exactly one domain is selected and the selected
        // domain is a Host.
        boolean hostSelected = domainSelCount == 1 &&
                currentDomain instanceof Host;
        DomainClipboard clipboard = fspmc.getBeanFactory().getBean(DomainClipboard.class);
        // True when nothing is selected, so paste is then blocked only by the other conditions.
        boolean selectedDomainIsNotCut = currentDomain == null ||
                !clipboard.isCut(currentDomain);
        boolean isRootSelected = policyDomainView.isRootSelected();

        // Check whether to show the "MsgEdit" menu items (ones having "MsgEdit." actions).
        boolean showMsgEditCommands = messagePanelHasFocus || messageTabHasFocus;
        // Maybe we need to update the menu content...
        // Show the Message commands if needed.
        if (showMsgEditCommands) {
            // A missing parent on msgCopy marks the message commands as absent; they go in at 0
            // and 1, ahead of any domain commands, which are removed further down.
            if (msgCopy.getParent() == null) {
                editMenu.insert(msgCut, 0);
                editMenu.insert(msgCopy, 1);
            }
            // Which delete item is shown follows the current focus, and is swapped while the
            // commands stay shown.
            JMenuItem msgDelete = messageTabHasFocus ? msgDeleteTab : msgDeleteMessage;
            // When the needed delete item is absent, the other delete item is removed and this one
            // takes index 2, so exactly one delete item shows while the message commands are
            // visible.
            if (msgDelete.getParent() == null) {
                editMenu.remove(messageTabHasFocus ? msgDeleteMessage : msgDeleteTab);
                editMenu.insert(msgDelete, 2);
            }
        } else {
            // ...or else hide'em if they are visible.
            editMenu.remove(msgCut);
            editMenu.remove(msgCopy);
            editMenu.remove(msgDeleteMessage);
            editMenu.remove(msgDeleteTab);
        }

        // Now show/hide the appropriate menu items. Set their availability.
        msgCopy.setEnabled(showMsgEditCommands);
        msgCut.setEnabled(showMsgEditCommands);
        msgDeleteMessage.setEnabled(showMsgEditCommands);
        msgDeleteTab.setEnabled(showMsgEditCommands);

        if (isReadOnlyMode) {
            clipboardCommandsSeparator.setVisible(showMsgEditCommands);
        }
        if (showMsgEditCommands) {
            // Cut, copy and delete-message need focus in the message panel and at least one
            // selected message; delete-tab needs only tab focus.
            boolean enableMsgEditCommands = messagePanelHasFocus && messagesSelected;
            msgCopy.setEnabled(enableMsgEditCommands);
            msgCut.setEnabled(enableMsgEditCommands);
            msgDeleteMessage.setEnabled(enableMsgEditCommands);
            msgDeleteTab.setEnabled(messageTabHasFocus);
        }

        // find only for exactly 1 selection which is not a host, properties for exactly 1 selection
        getMenuItem("Edit.Find").setEnabled(domainSelCount == 1 && !hostSelected);
        // Properties needs exactly one selection, host or not.
        getMenuItem("Edit.Properties").setEnabled(domainSelCount == 1);

        // Navigation items are fetched through the GUI manager rather than this class's map.
        JMenuItem backMenuItem = guiManager.getMenuItem("Navigation.Back");
        backMenuItem.setEnabled(guiManager.isPreviousHistoryPointAvailable());

        JMenuItem forwardMenuItem = guiManager.getMenuItem("Navigation.Forward");
        forwardMenuItem.setEnabled(guiManager.isNextHistoryPointAvailable());
        
        // Parent Domain is enabled only when a domain is selected and it has a parent.
        boolean parentDomainEnabled = currentDomain != null && currentDomain.getParent() != null;
        guiManager.getMenuItem("Navigation.ParentDomain").setEnabled(parentDomainEnabled);

        if (!isReadOnlyMode) {

            // Maybe we need to update the menu content...
            if (showMsgEditCommands) {
                // Message commands were inserted at 0 and 1 above, so the domain commands are
                // removed here instead of both sets showing.
                editMenu.remove(domainCut);
                editMenu.remove(domainPaste);
                editMenu.remove(domainDelete);
            } else {
                // A missing parent on domainCut marks all three domain commands as absent; they
                // return to indices 0 to 2.
                if (domainCut.getParent() == null) {
                    editMenu.insert(domainCut, 0);
                    editMenu.insert(domainPaste, 1);
                    editMenu.insert(domainDelete, 2);
                }
            }

            // Enable/disable domain-related operations iff the message commands are not shown.
            if (!showMsgEditCommands) {
                // Cut and Delete need focus in the domain view, a non-empty selection and the root
                // not selected; for example, selecting the root alone disables both.
                boolean enableCutDelete = domainViewHasFocus && domainSelCount > 0 && !isRootSelected;
                domainCut.setEnabled(enableCutDelete);
                domainDelete.setEnabled(enableCutDelete);
                // Paste needs domain-view focus, a non-empty clipboard, exactly one selected
                // non-host and a target that is not itself marked as cut.
                domainPaste.setEnabled(
                        domainViewHasFocus && !clipboard.getContent().isEmpty() &&
                        domainSelCount == 1 && !hostSelected && selectedDomainIsNotCut
                );
            }

            // create domain / host only for exactly 1 selection which is not host
            boolean creationCommandsEnabled =
                    domainSelCount == 1 && !hostSelected;
            getMenuItem("Edit.NewDomain").setEnabled(creationCommandsEnabled);
            getMenuItem("Edit.NewHost").setEnabled(creationCommandsEnabled);

            // export policy only for exactly 1 host
            getMenuItem("File.ExportPolicy").setEnabled(domainSelCount == 1 && hostSelected);

        }

        // Items were inserted and removed directly in the Edit menu, so it is revalidated and
        // repainted to show the new layout.
        UiUtils.revalidateAndRepaint(editMenu);

    }

    public FMenuBar getMenuBar() {
        return mainMenu;
    }

}
