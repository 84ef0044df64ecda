/*
 * Builds a tabbed settings view from a DOM element whose child elements describe pages, keeping
 * each page both as a tab and in two index-aligned lists of pages and display names. initUi must
 * run before the view is used: it builds the pages, restores the last selected tab index from the
 * properties store, and registers this view for policy changes and for permanent-focus changes.
 * Tab switches, focus moves and editor help changes all feed the help area of the tabbed pane.
 * Updates, saving and policy refreshes reach only the selected page. dispose stores the selected
 * index and unregisters both listeners.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.FTabbedPaneWithHelp;
import com.telteno.fspmc.ui.av.GuiModeItem;
import com.telteno.fspmc.ui.editor.HelpTextListener;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SettingsView extends FspmcView implements PolicyChangeListener, HelpTextListener,
        PropertyChangeListener {
    public static final String VIEW_ID = "settings";

    private FTabbedPaneWithHelp tabbedPane = null;
    /**
     * Index-aligned with settingsPanelNames: entry i of both lists comes from the same page node,
     * so one index from getSettingsPanelIndex serves both lookups.
     */
    private final List<SettingsPage> settingsPages = new ArrayList<SettingsPage>();
    private final List<String> settingsPanelNames = new ArrayList<String>();

    public SettingsView(final FspmcApi fspmc, final GuiMode ui, final Element tabNode) {
        super(fspmc, ui, tabNode);
        tabbedPane = new FTabbedPaneWithHelp();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
    }

    @Override
    public String getId() {
        return VIEW_ID;
    }

    @Override
    public String getCurrentItem() {
        // Returns the id of the selected page, which createPages stores as the component name, or
        // null when no tab is selected.
        final int selectedIndex = tabbedPane.getSelectedIndex();
        if (selectedIndex != -1) {
            return tabbedPane.getTabAt(selectedIndex).getName();
        }
        return null;
    }

    @Override
    public void setCurrentItem(final String pageId) {
        setSelectedPage(pageId);
    }

    @Override
    public void initUi(final Element tabNode) {
        super.initUi(tabNode);
        // Pages are built before the listeners are registered, so policy and focus callbacks find
        // the tabs in place; dispose removes both registrations.
        createPages(tabNode);
        final PolicyChangeNotifier policyChangeNotifier =
                fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class);
        policyChangeNotifier.addPolicyChangeListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
                "permanentFocusOwner", this);
    }

    private void createPages(final Node settingsTree) {
        final NodeList pageNodes = settingsTree.getChildNodes();
        for (int i = 0; i < pageNodes.getLength(); i++) {
            // Each child node is cast to Element and its name-id and id attributes are read
            // directly, so the DOM is expected to hold only page elements carrying both
            // attributes.
            final Element pageNode = (Element) pageNodes.item(i);
            final NamedNodeMap attributes = pageNode.getAttributes();
            // create page
            final SettingsPage page = new SettingsPage(fspmc, ui, this, pageNode);
            // The name-id value becomes a resource key with the settings. prefix, as
            // getSettingsString builds it.
            final String tabName = getSettingsString(attributes.getNamedItem("name-id").getNodeValue());
            final Icon tabIcon = getGuiModeIcon(pageNode);
            final String id = attributes.getNamedItem("id").getNodeValue();
            // The page id is kept as the component name; lookups by id and getCurrentItem read it
            // back from there.
            page.setName(id);
            tabbedPane.addTab(tabName, tabIcon, page);
            page.addHelpTextListener(this);
            settingsPages.add(page);
            settingsPanelNames.add(tabName);
        }
        // Initially open the last settings page that was selected
        final int selectedPageIndex = ui.getPropertiesStore().getIntProperty(
                "fsa.ui.av.settings.currentPage");
        // The stored index is applied only when it names an existing tab; -1, which dispose saves
        // when nothing was selected, or an index beyond a shorter page list keeps the default
        // selection.
        if (selectedPageIndex >= 0 && selectedPageIndex < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(selectedPageIndex);
        }
        // The listener is added after the saved tab is restored, so that restore fires none of
        // this work; heading and help are set once directly below instead.
        tabbedPane.addChangeListener(new ChangeListener() {
            /** {@inheritDoc} */
            @Override
            public void stateChanged(final ChangeEvent e) {
                updatePageHeading();
                // Show the selected tab help
                showPageHelp();
                // Update the visibilities and values of editors that can be changed by values of editors on
                // other tabs.
                update();
                // The path will show a sub-page in case of tabbed pane
                fspmc.getGuiManager().fireViewItemChanged();
            }
        });
        updatePageHeading();
        // Initial help text
        showPageHelp();
    }

    @Override
    public void helpTextChanged() {
        updateHelpText();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        updateHelpText();
    }

    /**
     * Help follows the permanent focus owner only when it lies inside the selected page and the
     * page finds an editor for it; otherwise the help area keeps its current text.
     */
    private void updateHelpText() {
        final SettingsPage selectedTab = getSelectedTab();
        if (selectedTab != null) {
            final Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner();
            if (selectedTab.isAncestorOf(permanentFocusOwner)) {
                final AbstractSettingEditor editor = selectedTab.findEditor(permanentFocusOwner);
                if (editor != null) {
                    tabbedPane.setHelp(editor.getHelpText());
                }
            }
        }
    }

    @Override
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        update();
    }

    @Override
    protected void viewChanged() {
        super.viewChanged();
        update();
    }

    @Override
    public void savePolicyBeingEdited() {
        super.savePolicyBeingEdited();
        // Only the visible page of the current view is saved; other pages are not touched.
        if (isCurrentView()) {
            final SettingsPage settingsPage = getSelectedTab();
            if (settingsPage != null) {
                settingsPage.savePolicyBeingEdited();
            }
        }
    }

    @Override
    public void policyWillBeChanged() {
        // Not used.
    }

    @Override
    public void policyChanged() {
        // The page refresh is posted through invokeInEdt so the selected page is handled on the
        // Swing event thread.
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                final SettingsPage settingsPage = getSelectedTab();
                if (settingsPage != null) {
                    settingsPage.policyChanged();
                }
            }
        });
    }

    /**
     * Gets string using current gui mode.
     * 
     * @param resourceId
     *            resource string id.
     * 
     * @return string in current gui mode.
     */
    String getSettingsString(final String resourceId) {
        return ui.getGuiModeDefinition().getResourceString("settings." + resourceId);
    }

    private void showPageHelp() {
        final SettingsPage settingsPage = getSelectedTab();
        if (settingsPage != null) {
            tabbedPane.setHelp(settingsPage.getHelpText());
        }
    }

    String getSelectedTabName() {
        final String selectedTabName = tabbedPane.getSelectedTabName();
        if (selectedTabName != null) {
            // Newlines in a tab title become spaces, e.g. a two-line title A, newline, B gives A
            // B, so the name fits on one line in the path and heading.
            return selectedTabName.replace('\n', ' ');
        }
        return null;
    }

    private SettingsPage getSelectedTab() {
        final int index = tabbedPane.getSelectedIndex();
        if (index != -1) {
            return (SettingsPage) tabbedPane.getTabAt(index);
        }
        return null;
    }

    SettingsPage getSettingsPanel(final String id) {
        final int settingsPanelIndex = getSettingsPanelIndex(id);
        if (settingsPanelIndex != -1) {
            return settingsPages.get(settingsPanelIndex);
        }
        return null;
    }

    String getSettingsPanelName(final String id) {
        final int settingsPanelIndex = getSettingsPanelIndex(id);
        if (settingsPanelIndex != -1) {
            return settingsPanelNames.get(settingsPanelIndex);
        }
        return null;
    }

    private int getSettingsPanelIndex(final String id) {
        int index = settingsPages.size();
        // Searches from the last page down, e.g. indices 2, 1, 0 for three pages, so with
        // duplicate ids the last match wins; an unknown id yields -1 and id must not be null.
        while (--index >= 0) {
            final SettingsPage settingsPage = settingsPages.get(index);
            if (id.equals(settingsPage.getName())) {
                return index;
            }
        }
        return -1;
    }

    void setSelectedPage(final String id) {
        int tabIndex = tabbedPane.getTabCount();
        // An unknown id leaves the selection unchanged; a match goes through selectPage, which
        // first makes this the current view if needed.
        while (--tabIndex >= 0) {
            final SettingsPage page = (SettingsPage) tabbedPane.getTabAt(tabIndex);
            if (id.equals(page.getName())) {
                selectPage(tabIndex);
                break;
            }
        }
    }

    @Override
    public boolean locateOid(final String oid, final int rowIndex) {
        // Tabs are checked in order, and for each tab its own settings come before those of its
        // secondary window links; the first hit wins. A hit in a secondary page opens that window
        // through the link action with a null event, then selects the setting there. Returns false
        // when no page holds the oid.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final SettingsPage page = (SettingsPage) tabbedPane.getTabAt(i);
            if (page.containsSetting(oid)) {
                selectPage(i);
                page.setSelectedSetting(oid);
                return true;
            }
            // Check secondary settings page links
            for (final GuiModeItem item : page.getItems()) {
                if (item instanceof SecondarySettingsWindowLink) {
                    final SecondarySettingsWindowLink link = (SecondarySettingsWindowLink) item;
                    if (link.getSettingsPage().containsSetting(oid)) {
                        // Show secondary pane, then show settings item
                        link.actionPerformed(null);
                        link.getSettingsPage().setSelectedSetting(oid);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void selectPage(final int index) {
        if (!isCurrentView()) {
            fspmc.getGuiManager().setCurrentView(this);
        }
        tabbedPane.setSelectedIndex(index);
    }

    @Override
    public JComponent getComponent() {
        return tabbedPane;
    }

    @Override
    public void update() {
        // Only the current view refreshes, and only its selected page; another page is refreshed
        // when its tab is selected, through the change listener.
        if (isCurrentView()) {
            final SettingsPage settingsPage = getSelectedTab();
            if (settingsPage != null) {
                settingsPage.updateItems();
            }
        }
    }

    @Override
    protected void updatePageHeading() {
        final SettingsPage page = getSelectedTab();
        if (page != null) {
            page.updatePageHeading(getPath(), getSelectedTabName());
        }
    }

    @Override
    public String getPath() {
        // Joins the view tab name and the selected page name, e.g. A and B give A > B.
        return getTabName() + " > " + getSelectedTabName();
    }

    @Override
    public void dispose() {
        // Save the settings page that was selected, so it can be restored
        ui.getPropertiesStore().setIntProperty("fsa.ui.av.settings.currentPage",
                tabbedPane.getSelectedIndex());
        for (final JComponent tab : tabbedPane.getTabs()) {
            final SettingsPage page = (SettingsPage) tab;
            page.dispose();
        }
        super.dispose();
        final PolicyChangeNotifier policyChangeNotifier =
                fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class);
        // Unregisters the same listeners that initUi added, so the disposed view receives no
        // further policy or focus events.
        policyChangeNotifier.removePolicyChangeListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
                "permanentFocusOwner", this);
    }
}
