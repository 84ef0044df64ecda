/*
 * Base class for the tabbed views of the main window. The constructor resolves the tab name from
 * the node's "name-id" through the GUI mode's resources. initUi registers a domain selection
 * listener and a view change listener with the GUI manager, then refreshes the page heading;
 * dispose removes those same instances, so it should follow initUi. Subclasses supply the id, the
 * component, update and the heading, and override the no-op hooks as needed. updateInEdt runs
 * update on the event dispatch thread through one reused Runnable.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.style.Style;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;

import org.w3c.dom.Element;

public abstract class FspmcView {
    protected final FspmcApi fspmc;
    protected final GuiMode ui;
    private FspmcGUIManager.DelayedSelectionListener domainSelectionListener;
    private ViewListener viewListener;
    private final String tabName;

    protected FspmcView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
        this.fspmc = fspmc;
        this.ui = ui;
        // Null when either ui or tabNode is null; getPath returns this by default.
        tabName = ui != null && tabNode != null ? ui.getGuiModeDefinition().getResourceString(tabNode.getAttribute("name-id")) : null;
    }

    public abstract String getId();

    public abstract JComponent getComponent();

    public final String getTabName() {
        return tabName;
    }

    public String getPath() {
        return getTabName();
    }

    public void initUi(Element tabNode) {
        // Each listener is kept in a field so that dispose removes the same instance.
        fspmc.getGuiManager().getPolicyDomainView().addDelayedSelectionListener(domainSelectionListener = new FspmcGUIManager.DelayedSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                domainSelectionChanged();
            }
        });

        fspmc.getGuiManager().addViewListener(viewListener = new ViewAdapter() {
            public void currentViewChanging() {
                FspmcView.this.viewChanging();
            }

            public void currentViewChanged() {
                FspmcView.this.viewChanged();
            }
        });

        updatePageHeading();
    }

    /**
     * Returns null when there is no icon-name. When there is one, icon-size must be present and
     * numeric, or parseInt throws. The shared common icon is tried first, then the GUI mode's
     * resources.
     */
    protected final Icon getGuiModeIcon(Element node) {
        String iconName = DomFacade.getAttrValue(node, "icon-name");
        if (iconName != null) {
            String iconSizeStr = DomFacade.getAttrValue(node, "icon-size");

            int iconSize = Integer.parseInt(iconSizeStr);
            Icon icon = Style.getCommonIcon(iconName, iconSize, false);
            if (icon == null) {
                icon = ui.getGuiModeDefinition().getResourceIcon(iconName);
            }
            return icon;
        }
        return null;
    }

    public abstract void update();

    /**
     * One instance serves every updateInEdt call.
     */
    private final Runnable updater = new Updater();

    protected void updateInEdt() {
        EventQueueUtilities.invokeInEdt(updater);
    }

    private final class Updater implements Runnable {
        public void run() {
            FspmcView.this.update();
        }
    }

    public String getCurrentItem() {
        return null;
    }

    public void setCurrentItem(String item) {
    }

    public final boolean isCurrentView() {
        return getId().equals(fspmc.getGuiManager().getCurrentViewId());
    }

    /**
     * Returns the empty constant when no domain is selected; otherwise wraps the policies looked
     * up by the selected domain's id.
     */
    public EffectivePolicies getSelectedDomainPolicies() {
        Domain currentDomain = fspmc.getGuiManager().getSelectedDomain();
        if (currentDomain != null) {
            Policies policies = fspmc.getBeanFactory().getBean(Policies.class);
            return new EffectivePolicies(policies.getDomainPolicies(currentDomain.getId()));
        }
        return EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
    }

    public void savePolicyBeingEdited() {
    }

    public boolean locateOid(String oid, int rowIndex) {
        return false;
    }

    protected void domainSelectionChanged() {
        updatePageHeading();
    }

    protected abstract void updatePageHeading();

    protected void viewChanging() {
    }

    protected void viewChanged() {
    }

    /**
     * Uses the fields set in initUi.
     */
    public void dispose() {
        fspmc.getGuiManager().getPolicyDomainView().removeDelayedSelectionListener(domainSelectionListener);
        fspmc.getGuiManager().removeViewListener(viewListener);
    }

}
