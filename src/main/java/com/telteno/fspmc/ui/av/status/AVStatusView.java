/*
 * Builds a tabbed status view whose pages come from a DOM element and all share one list selection
 * model. While the pages are built, each host property backed by policy gets this view as its
 * source of overridden policies, and the policy OIDs those properties need are gathered into one
 * set. getOverriddenPolicies fetches the policies for all gathered OIDs in one call and caches
 * them until a policy change clears the cache. A host connection change refreshes only the central
 * management page. Only the current view refreshes, updating the selected page and clearing the
 * rest; dispose saves the selected index and page UI state, then removes both listeners.
 */
package com.telteno.fspmc.ui.av.status;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.hostproperty.policy.HostPropertyBasedOnPolicy;
import com.telteno.fspmc.ui.av.hostproperty.policy.OverriddenPoliciesSource;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AVStatusView extends FspmcView implements OverriddenPoliciesSource {
    public static final String VIEW_ID = "status";
    public static final String CENTRAL_MANAGEMENT_ID = "fsma";

    private final List<StatusPage> pages = new ArrayList<StatusPage>();
    private final FTabbedPane tabbedPane;
    /**
     * Filled during createPages from every policy-based host property; getOverriddenPolicies later
     * reads it to request all needed policies in one call.
     */
    private final Set<String> policyOids = new HashSet<String>(8);
    /**
     * Cached result, volatile so getOverriddenPolicies can read it without the lock; null means
     * the next read fetches again.
     */
    private volatile OverriddenPolicies overriddenPolicies = null;
    /** Counts policy changes so that a fetch started before a change is not cached. Guarded by this. */
    private int policyGeneration = 0;
    /**
     * Kept so removeListeners can unregister exactly the instances that addListeners registered.
     */
    private HostConnectionStatusListener hostConnectionStatusListener;
    private PolicyChangeListener policyChangeListener;

    public AVStatusView(final FspmcApi fspmc, final GuiMode ui, final Element tabNode) {
        super(fspmc, ui, tabNode);
        tabbedPane = new FTabbedPane(2);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
    }

    @Override
    public String getId() {
        return VIEW_ID;
    }

    @Override
    public String getCurrentItem() {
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
        createPages(tabNode);
        // Pages exist by the time update runs; the listeners are registered last and are removed
        // in dispose.
        update();
        addListeners();
    }

    private void addListeners() {
        fspmc.getDomainManager().addHostConnectionStatusListener(
            hostConnectionStatusListener = new HostConnectionStatusListener() {
                /**
                 * {@inheritDoc}
                 * 
                 * @see com.telteno.fsa.domain.HostConnectionStatusListener#hostConnectionStatusChanged(
                 *      com.telteno.fsa.domain.HostConnectionStatusEvent)
                 */
                @Override
                public void hostConnectionStatusChanged(final HostConnectionStatusEvent event) {
                    // Events with no hosts are ignored; otherwise the central management page
                    // refresh is posted to the Swing event thread.
                    if (!event.getHosts().isEmpty()) {
                        EventQueueUtilities.invokeInEdt(new CentralManagementTabUpdater());
                    }
                }
            });
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
                .addPolicyChangeListener(policyChangeListener = new PolicyChangeAdapter() {
                    /** {@inheritDoc} */
                    @Override
                    public void policyChanged() {
                        synchronized (AVStatusView.this) {
                            // Raising the generation under the same lock that
                            // getOverriddenPolicies uses makes a fetch already in flight skip
                            // caching its stale result; clearing the cache forces the next read to
                            // fetch again.
                            policyGeneration++;
                            overriddenPolicies = null;
                        }
                        updateInEdt();
                    }
                });
    }

    private void createPages(final Node settingsTree) {
        final NodeList pageNodes = settingsTree.getChildNodes();
        // One model is created here and passed to every page, so all pages share a single
        // selection state.
        final ListSelectionModel selectionModel = createCommonSelectionModel();
        for (int i = 0; i < pageNodes.getLength(); i++) {
            final Element pageElement = (Element) pageNodes.item(i);
            final StatusPage page =
                    new StatusPage(fspmc, ui, this, ui.getPropertiesStore(), pageElement, selectionModel);
            final String pageName =
                    getStatusString(pageElement.getAttributes().getNamedItem("name-id").getNodeValue());
            final Icon pageIcon = getGuiModeIcon(pageElement);
            final Node idNode = pageElement.getAttributes().getNamedItem("id");
            final String idNodeValue = idNode.getNodeValue();
            page.setName(idNodeValue);
            tabbedPane.addTab(pageName, pageIcon, page);
            pages.add(page);
            // Add overridden policies source, find all policy OIDs needed
            for (final ItemProperty<Host> property : page.getHostProperties()) {
                if (property instanceof HostPropertyBasedOnPolicy) {
                    final HostPropertyBasedOnPolicy basedOnPolicy = (HostPropertyBasedOnPolicy) property;
                    basedOnPolicy.setOverriddenPoliciesSource(this);
                    policyOids.addAll(basedOnPolicy.getPolicyOids());
                }
            }
        }
        // Initially open the last status page that was selected
        final int selectedPageIndex =
                ui.getPropertiesStore().getIntProperty("fsa.ui.av.status.currentPage");
        // The stored index is applied only when it names an existing tab; -1, saved by dispose
        // when nothing was selected, is ignored.
        if (selectedPageIndex >= 0 && selectedPageIndex < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(selectedPageIndex);
        }
        // Added after the saved tab is restored, so the restore triggers none of this work. On a
        // tab switch the newly selected page is refreshed through updateIfNeeded, since update
        // clears pages that are not selected.
        tabbedPane.addChangeListener(new ChangeListener() {
            /** {@inheritDoc} */
            @Override
            public void stateChanged(final ChangeEvent e) {
                updatePageHeading();
                final StatusPage page = getSelectedPage();
                if (page != null) {
                    page.updateIfNeeded();
                }
                // The path will show a sub-page in case of tabbed pane
                fspmc.getGuiManager().fireViewItemChanged();
            }
        });
        updatePageHeading();
    }

    private ListSelectionModel createCommonSelectionModel() {
        return new DefaultListSelectionModel();
    }

    /**
     * Gets string using current gui mode.
     * 
     * @param resourceId
     *            resource string id.
     * 
     * @return string in current gui mode.
     */
    String getStatusString(final String resourceId) {
        return ui.getGuiModeDefinition().getResourceString("status." + resourceId);
    }

    @Override
    protected void viewChanged() {
        super.viewChanged();
        update();
    }

    @Override
    protected void updatePageHeading() {
        final StatusPage page = getSelectedPage();
        if (page != null) {
            page.updatePageHeading(getPath(), getSelectedTabName());
        }
    }

    @Override
    public String getPath() {
        return getTabName() + " > " + getSelectedTabName();
    }

    private StatusPage getSelectedPage() {
        final int index = tabbedPane.getSelectedIndex();
        if (index != -1) {
            return (StatusPage) tabbedPane.getTabAt(index);
        }
        return null;
    }

    public void sortBy(final String pageId, final String columnId) {
        final StatusPage page = getPageById(pageId);
        if (page != null) {
            page.sortBy(columnId);
        }
    }

    private void setSelectedPage(final String id) {
        final int pageIndex = getPageIndexById(id);
        if (pageIndex != -1) {
            selectPage(pageIndex);
        }
    }

    private StatusPage getPageById(final String pageId) {
        final int pageIndex = getPageIndexById(pageId);
        if (pageIndex != -1) {
            return (StatusPage) tabbedPane.getTabAt(pageIndex);
        }
        return null;
    }

    private int getPageIndexById(final String pageId) {
        int tabIndex = tabbedPane.getTabCount();
        // Searches from the last tab down, so with duplicate ids the last match wins; an unknown
        // id yields -1.
        while (--tabIndex >= 0) {
            final StatusPage page = (StatusPage) tabbedPane.getTabAt(tabIndex);
            if (pageId.equals(page.getName())) {
                return tabIndex;
            }
        }
        return -1;
    }

    private void selectPage(final int index) {
        // Makes this the current view first, so the tab switch happens in the shown view.
        if (!isCurrentView()) {
            fspmc.getGuiManager().setCurrentView(this);
        }
        tabbedPane.setSelectedIndex(index);
    }

    private String getSelectedTabName() {
        final String selectedTabName = tabbedPane.getSelectedTabName();
        if (selectedTabName != null) {
            return selectedTabName.replace('\n', ' ');
        }
        return null;
    }

    @Override
    public JComponent getComponent() {
        return tabbedPane;
    }

    // FspmcView implementation:

    @Override
    public void update() {
        // Does nothing unless this is the current view; each page then goes through updatePage.
        if (isCurrentView()) {
            for (final StatusPage page : pages) {
                updatePage(page);
            }
        }
    }

    private void updatePage(final StatusPage page) {
        // Only the selected page keeps data. With three pages and the second selected, for
        // example, one update and two clears run.
        if (page == getSelectedPage()) {
            page.update();
        } else {
            page.clear();
        }
    }

    @Override
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        update();
    }

    @Override
    public void dispose() {
        // Saved under the same key that createPages reads back; each page then saves its own UI
        // state to the same store.
        ui.getPropertiesStore().setIntProperty("fsa.ui.av.status.currentPage",
                tabbedPane.getSelectedIndex());
        for (final StatusPage page : pages) {
            page.saveUiState(ui.getPropertiesStore());
        }
        super.dispose();
        removeListeners();
    }

    private void removeListeners() {
        fspmc.getDomainManager().removeHostConnectionStatusListener(hostConnectionStatusListener);
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
                .removePolicyChangeListener(policyChangeListener);
    }

    @Override
    public OverriddenPolicies getOverriddenPolicies() {
        OverriddenPolicies result = overriddenPolicies;
        if (result == null) {
            // The generation is read before the fetch, and the fetch runs outside the lock.
            final int generation;
            synchronized (this) {
                generation = policyGeneration;
            }
            // Example: the generation is 4 when read and a policy change raises it to 5 during
            // this fetch, so the result goes back to this caller but is not cached, and the next
            // call fetches again.
            result =
                    fspmc.getBeanFactory().getBean(Policies.class)
                            .getOverriddenPolicies(policyOids.toArray(new String[policyOids.size()]));
            synchronized (this) {
                if (generation == policyGeneration) {
                    overriddenPolicies = result;
                }
            }
        }
        return result;
    }

    /**
     * Handler for {@link AVStatusView#CENTRAL_MANAGEMENT_ID} tab update.
     */
    private final class CentralManagementTabUpdater implements Runnable {
        /** {@inheritDoc} */
        @Override
        public void run() {
            // Find the tab and update
            if (isCurrentView()) {
                // Runs on the event thread and only while this is the current view; the first page
                // whose id equals CENTRAL_MANAGEMENT_ID is updated or cleared through updatePage,
                // like any other page.
                for (final StatusPage page : pages) {
                    if (CENTRAL_MANAGEMENT_ID.equals(page.getName())) {
                        updatePage(page);
                        break;
                    }
                }
            }
        }
    }
}
