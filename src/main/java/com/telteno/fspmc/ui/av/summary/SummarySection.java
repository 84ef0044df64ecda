/*
 * Builds one titled block of a summary page from an XML section element. The constructor reads the
 * title resource and the title-param function calls, and creates one SummaryItem for each
 * recognised child element. insertInto lays out the title row and then each item's rows, passing
 * the vertical position from one to the next. update recomputes the title from the parameter calls
 * and refreshes every item. Alert-summary items are also kept in a second list so that changes to
 * the alerts filter's on and maxAge session properties refresh them; dispose removes those two
 * listeners and disposes every item.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;
import com.telteno.fspmc.ui.hostmessage.HostMessageType;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SummarySection extends AbstractSummaryItem {

    private final String title;
    private final FLabel titleLabel;
    private final List<FunctionCall> titleParams;
    private final Link autodiscoverLink;
    private final List<SummaryItem> items;
    /**
     * Subset of items whose content depends on the alerts age filter. It is initialised at
     * declaration because createItems fills it from inside the constructor, before initFilters
     * installs the listener that walks it.
     */
    private final List<SummaryItem> havingAgeFilterItems = new ArrayList<SummaryItem>();
    private PropertyChangeListener filterPropertiesWatcher;

    SummarySection(FspmcApi fspmc, GuiMode ui, FspmcView view, Element sectionElement, boolean domainSummary) {
        super(fspmc, ui, view, sectionElement);

        // Non-null only when the helper decides the section needs it; when present it replaces
        // getLink() on the title row.
        autodiscoverLink = 
                        AutodiscoverWindowsHostsLink.createLinkIfNeeded(fspmc, sectionElement);
        title = getCommonObjectsFactory().getResourceStringByAttr(sectionElement, "name-id");
        titleLabel = UiUtils.createHeading2Label(null);
        // Title parameters and items are built before initFilters, so the filter listener never
        // sees a half-built list.
        titleParams = createParams(sectionElement);
        items = createItems(sectionElement, domainSummary);

        initFilters();
    }

    private void initFilters() {
        filterPropertiesWatcher = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                for (SummaryItem havingAgeFilterItem : havingAgeFilterItems) {
                    havingAgeFilterItem.update();
                }
            }
        };

        // The same listener instance is registered under two property names, prefix plus ".on" and
        // prefix plus ".maxAge"; dispose must remove both names with this exact instance.
        fspmc.getSessionManager().
                        addPropertyChangeListener(HostMessageType.ALERTS.getFilterPropertyPrefix() + ".on", filterPropertiesWatcher);
        fspmc.getSessionManager().
                        addPropertyChangeListener(HostMessageType.ALERTS.getFilterPropertyPrefix() + ".maxAge", filterPropertiesWatcher);
    }

    private List<SummaryItem> createItems(Element sectionElement, boolean domainSummary) {
        List<SummaryItem> items = new ArrayList<SummaryItem>();
        NodeList itemElements = sectionElement.getChildNodes();
        for (int i = 0; i < itemElements.getLength(); i++) {
            // Every child node is cast to Element, so the section element is expected to hold only
            // element children.
            Element item = (Element) itemElements.item(i);
            // Child names not matched below produce no item and are skipped.
            String nodeName = item.getNodeName();
            if ("policy-status".equals(nodeName)) {
                items.add(new PolicyStatusItem(fspmc, ui, item));
            } else if ("virus-db-update-info".equals(nodeName)) {
                items.add(new VirusDbUpdateInfoItem(fspmc, ui, view, item));
            } else if ("db-update-info".equals(nodeName)) {
                items.add(new DbUpdateInfoItem(fspmc, ui, view, item));
            } else if ("new-hosts-info".equals(nodeName)) {
                // The new-hosts row is left out entirely when the session is in read-only mode.
                if (!fspmc.getSessionManager().isReadOnlyMode()) {
                    items.add(new NewHostsInfoItem(fspmc, ui, view, item));
                }
            } else if ("host-policy-status".equals(nodeName)) {
                // The domainSummary flag chooses the domain-wide or the single-host variant for
                // the same XML element.
                items.add(domainSummary
                        ? new HostPolicyStatusDomainItem(fspmc, ui, view, item)
                        : new HostPolicyStatusHostItem(fspmc, ui, view, item));
            } else if ("function-item".equals(nodeName)) {
                items.add(new FunctionItem(fspmc, ui, view, item));
            } else if ("alert-summary".equals(nodeName)) {
                AlertSummaryItem alertSummaryItem = new AlertSummaryItem(fspmc, ui, view, item);
                items.add(alertSummaryItem);
                // Alert summaries go into both lists, so they refresh on a normal update and also
                // when the alert filter properties change.
                havingAgeFilterItems.add(alertSummaryItem);
            } else if ("host-virus-db-update-info".equals(nodeName)) {
                items.add(domainSummary
                        ? new HostVirusDbUpdateInfoDomainItem(fspmc, ui, view, item)
                        : new HostVirusDbUpdateInfoHostItem(fspmc, ui, view, item));
            }
        }
        return items;
    }

    private List<FunctionCall> createParams(Element sectionElement) {
        List<FunctionCall> params = new ArrayList<FunctionCall>();
        HostPropertyFactoryImpl hostPropertyFactory = new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition());
        // Each title-param child yields one call, built from its "call" child, in document order.
        // This order fixes which value fills each positional placeholder of the title pattern.
        for (Element titleParamElement : DomFacade.getChildrenByName(sectionElement, "title-param")) {
            params.add(getCommonObjectsFactory().createFunctionCall(DomFacade.getChildByName(titleParamElement, "call"), hostPropertyFactory, null));
        }
        return params;
    }

    public int insertInto(Container container, int yPos) {
        // The title takes row yPos and the items start on the next row. For example, with yPos 3
        // and two one-row items, the title goes on row 3, the items on rows 4 and 5, and 6 is
        // returned as the next free row.
        SummaryRow.insertTitleLabel(titleLabel, autodiscoverLink != null ? autodiscoverLink : getLink(), container, yPos++);
        for (SummaryItem item : items) {
            yPos = item.insertInto(container, yPos);
        }
        return yPos;
    }

    public void update() {
        // Base state is refreshed first, then the title text, the link and each item in list
        // order.
        super.update();
        updateTitle();
        updateLink();
        for (SummaryItem item : items) {
            item.update();
        }
    }

    private void updateTitle() {
        // The parameter calls are evaluated again on every update, so the title follows current
        // values.
        titleLabel.setText(MessageFormatUtils.formatPreservingQuotes(title, getTitleParamValues()));
    }

    private Object[] getTitleParamValues() {
        List<Object> paramValues = new ArrayList<Object>();
        for (FunctionCall call : titleParams) {
            paramValues.add(call.getValue());
        }

        // The array has one entry per title parameter, in the same order, and is empty when the
        // section declares none.
        return paramValues.toArray(new Object[paramValues.size()]);
    }

    public void dispose() {
        // Listeners are detached before the items are disposed, so a late filter change cannot
        // reach a disposed item.
        fspmc.getSessionManager().
                        removePropertyChangeListener(HostMessageType.ALERTS.getFilterPropertyPrefix() + ".on", filterPropertiesWatcher);
        fspmc.getSessionManager().
                        removePropertyChangeListener(HostMessageType.ALERTS.getFilterPropertyPrefix() + ".maxAge", filterPropertiesWatcher);

        for (SummaryItem item : items) {
            item.dispose();
        }
        super.dispose();
    }

}
