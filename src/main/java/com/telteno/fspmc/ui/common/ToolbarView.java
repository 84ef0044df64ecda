package com.telteno.fspmc.ui.common;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FToolBar;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Builds the tool bar of the main window and keeps every button in a map keyed by action command,
 * the same commands as the menu items of MenuView. The buttons take their tool tips from
 * MenuView's strings. In read-only mode the modifying commands are left out. Listeners are added
 * by the views that handle the commands; update() gives each button the enabled state of its menu
 * item.
 */
public final class ToolbarView {

    private final Map<String, AbstractButton> buttons = new HashMap<String, AbstractButton>();
    private final FToolBar toolBar = new FToolBar();
    private final FspmcApi fspmc;

    /**
     * The read-only choice is made here. Buttons left out during construction are never added
     * later.
     */
    public ToolbarView(FspmcApi fspmc) {
        this.fspmc = fspmc;
        createButtons();
    }

    private void createButtons() {
        boolean readOnlyMode = fspmc.getSessionManager().isReadOnlyMode();

        addButton(createButton("NavigationBack.Description", "navigate-back", "Navigation.Back"));
        addButton(createButton("NavigationForward.Description", "navigate-forward", "Navigation.Forward"));
        addButton(createButton("NavigationParentDomain.Description", "navigate-up", "Navigation.ParentDomain"));
        // As in the menu, the navigation commands start disabled until update() runs.
        buttons.get("Navigation.Back").setEnabled(false);
        buttons.get("Navigation.Forward").setEnabled(false);
        buttons.get("Navigation.ParentDomain").setEnabled(false);

        if (!readOnlyMode) {
            toolBar.addSeparator();
            addButton(createButton("Distribute.Description", "distribute-policies", "File.Distribute"));

            toolBar.addSeparator();
            addButton(createButton("Cut.Description", "cut", "Edit.Cut"));
            addButton(createButton("Paste.Description", "paste", "Edit.Paste"));

            toolBar.addSeparator();
            addButton(createButton("NewDomain.Description", "create-domain", "Edit.NewDomain"));
            addButton(createButton("NewHost.Description", "create-host", "Edit.NewHost"));
        }

        toolBar.addSeparator();
        addButton(createButton("Properties.Description", "properties", "Edit.Properties"));
    }

    private AbstractButton createButton(String descriptionID, String iconName, String actionCommand) {
        Icon icon = Style.getCommonToolBarIcon(iconName);
        FButton button = new FButton(icon);
        button.setActionCommand(actionCommand);
        button.setName(actionCommand);
        button.setToolTipText(ResourceUtils.getResourceString(MenuView.class, descriptionID));
        // A custom action set on the button later keeps it an icon-only tool bar button.
        button.setHideActionText(true);
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        return button;
    }

    private void addButton(AbstractButton button) {
        toolBar.add(button);
        buttons.put(button.getActionCommand(), button);
    }

    /**
     * Returns null for a command without a button, including those left out in read-only mode.
     * A button that a custom action added to the tool bar is found by its command too.
     */
    public AbstractButton getButton(String actionCommand) {
        if (buttons.containsKey(actionCommand)) {
            return buttons.get(actionCommand);
        }
        for (Component c : toolBar.getComponents()) {
            if (c instanceof AbstractButton && actionCommand.equals(((AbstractButton) c).getActionCommand())) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    /**
     * Gives every button the enabled state of the menu item with the same command. Buttons that
     * a custom action has taken over follow their action instead.
     */
    public void update() {
        MenuView menuView = fspmc.getGuiManager().getMenuView();
        if (menuView == null) {
            return;
        }
        for (Map.Entry<String, AbstractButton> entry : buttons.entrySet()) {
            AbstractButton button = entry.getValue();
            JMenuItem menuItem = menuView.getMenuItem(entry.getKey());
            if (button.getAction() == null && menuItem != null) {
                button.setEnabled(menuItem.isEnabled());
            }
        }
    }

    public JComponent getUIComponent() {
        return toolBar;
    }

    public FToolBar getContainer() {
        return toolBar;
    }
}
