/*
 * Shows the summary page for the current domain selection. Two SummaryPanels are built from the
 * domain-summary and host-summary children of the view's XML and placed in the same grid cell of a
 * scrolled content panel; update keeps exactly one of them visible. update does nothing unless
 * this is the current view. Otherwise it refreshes DbUpdates, then shows and updates the host
 * panel when the selection is a single Host, and the domain panel in every other case. initUi runs
 * a first update and then registers four listeners that each call updateInEdt; dispose disposes
 * both panels and unregisters those listeners.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.comm.service.dbupdate.DbUpdates;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.domain.NewHostCountListener;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.w3c.dom.Element;

public final class SummaryView extends SinglePageView {

    public static final String VIEW_ID = "summary";

    static final Icon WARN_ICON = Style.getCommonIcon("status-warning", 16);
    static final Icon ERROR_ICON = Style.getCommonIcon("status-error2", 16);
    /**
     * Built from the error icon's height and width, so rows in the OK state reserve the same space
     * as rows showing a status icon and stay aligned.
     */
    static final Icon OK_ICON = new EmptyIcon(ERROR_ICON.getIconHeight(), ERROR_ICON.getIconWidth());

    /**
     * Shared fallback texts for items in this package.
     */
    static final String NA = ResourceUtils.getResourceString("NA");
    static final String UNKNOWN = ResourceUtils.getResourceString("unknown");

    private final FPanel mainPanel;
    private final SummaryPanel domainPanel;
    private final SummaryPanel hostPanel;

    /**
     * Listener instances are kept so dispose can remove exactly the objects that addListeners
     * registered.
     */
    private NewHostCountListener newHostCountListener;
    private PolicyChangeListener policyChangeListener;
    private HostConnectionStatusListener hostConnectionStatusListener;
    private PropertyChangeListener virusDbOutdatedAgePropertyChangeListener;


    public SummaryView(FspmcApi fspmc, GuiMode ui, Element summaryElement) {
        super(fspmc, ui, summaryElement);

        Element domainSummaryElement = DomFacade.getChildByName(summaryElement, "domain-summary");
        Element hostSummaryElement = DomFacade.getChildByName(summaryElement, "host-summary");

        domainPanel = new SummaryPanel(fspmc, ui, this, domainSummaryElement);
        hostPanel = new SummaryPanel(fspmc, ui, this, hostSummaryElement);

        // Both panels start hidden; the first update decides which one to show.
        hostPanel.setVisible(false);
        domainPanel.setVisible(false);

        //this panel is the last container for contents. It absorbs the extra vertical space
        FPanel helpPanel = new FPanel(new FGridBagLayout());
        helpPanel.setOpaque(false);

        //this panel is inside scrollpane.
        FPanel contentPanel = new FPanel(new FGridBagLayout());
        contentPanel.setOpaque(false);
        // Both panels use grid cell (0,0) with zero vertical weight. This works only because
        // update never shows both at once.
        contentPanel.add(domainPanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        contentPanel.add(hostPanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // Of the content panel's children, only this one has vertical weight 1.0, so any extra
        // height goes below the summary rather than between its rows.
        contentPanel.add(helpPanel, FGridBagLayout.getSharedConstraints(0, 7, 4, 1, 1.0d, 1.0d,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        final FScrollPane scrollPane = new FScrollPane(contentPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.setOpaque(false);
        // The page heading sits outside the scroll pane, so it stays in place while the summary
        // scrolls.
        mainPanel.add(getPageHeading(), FGridBagLayout.getSharedConstraints(0, 0, 0, 1, 1.0d, 0.0d,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        mainPanel.add(scrollPane, FGridBagLayout.getSharedConstraints(0, 1, 0, 1, 1.0d, 1.0d,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
    }

    public String getId() {
        return VIEW_ID;
    }

    public void initUi(Element tabNode) {
        super.initUi(tabNode);
        // The page is filled once before the listeners exist, so a listener firing later always
        // has a built page to refresh.
        update();
        addListeners();
    }

    private void addListeners() {
        fspmc.getDomainManager().addNewHostCountListener(newHostCountListener = new NewHostCountListener() {
            // Any change in the new-host count triggers a full refresh; the two counts passed in
            // are not used.
            public void newHostCountChanged(int newHostCount, int previousNewHostCount) {
                SummaryView.this.updateInEdt();
            }
        });
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class).addPolicyChangeListener(policyChangeListener = new PolicyChangeAdapter() {
            public void policyChanged() {
                SummaryView.this.updateInEdt();
            }
        });
        fspmc.getDomainManager().addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener() {
            public void hostConnectionStatusChanged(HostConnectionStatusEvent event) {
                // Events that carry no hosts are ignored, so they cause no refresh.
                if (!event.getHosts().isEmpty()) {
                    SummaryView.this.updateInEdt();
                }
            }
        });

        // The virus database rows read this property to decide whether a version is outdated, so a
        // change to it must redraw the page.
        fspmc.getSessionManager().addPropertyChangeListener("fsa.ui.av.virusdb.outdatedAge", virusDbOutdatedAgePropertyChangeListener = new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent event) {
                SummaryView.this.updateInEdt();
            }
        });
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    public void update() {
        // When the view is not current, nothing is refreshed; viewChanged calls update again, so
        // the page catches up when it is shown.
        if (isCurrentView()) {
            DbUpdates dbUpdates =
                    fspmc.getBeanFactory().getBean(DbUpdates.class); 
            // Database update data is refreshed before either panel updates.
            dbUpdates.refresh();

            List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();

            // Example: one selected Host shows the host panel. One non-host domain, several
            // domains, or an empty selection all show the domain panel.
            if (domains.size() == 1 && domains.get(0) instanceof Host) {
                domainPanel.setVisible(false);
                hostPanel.setVisible(true);
                hostPanel.update();
            } else {
                domainPanel.setVisible(true);
                hostPanel.setVisible(false);
                domainPanel.update();
            }
        }
    }

    public void dispose() {
        super.dispose();
        domainPanel.dispose();
        hostPanel.dispose();
        // Each removal uses the same manager or notifier, listener instance and property name as
        // the matching registration in addListeners.
        fspmc.getDomainManager().removeNewHostCountListener(newHostCountListener);
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class).removePolicyChangeListener(policyChangeListener);
        fspmc.getSessionManager().removePropertyChangeListener("fsa.ui.av.virusdb.outdatedAge", virusDbOutdatedAgePropertyChangeListener);
        fspmc.getDomainManager().removeHostConnectionStatusListener(hostConnectionStatusListener);
    }


    protected void viewChanged() {
        super.viewChanged();
        // Switching views or changing the domain selection both rerun the same visibility choice
        // and refresh.
        update();
    }

    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        update();
    }

}
