/*
 * Base for summary items. It holds the API, mode and view, plus a conditional link built from the
 * item element, with this item's Variables shared with that link. The helper factories are created
 * fresh on each call. update refreshes the link, updateInEdt runs update on the event dispatch
 * thread, updateLink refreshes only the link's visibility, and dispose releases the link. A null
 * link is tolerated everywhere.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.table.item.Variables;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.ConditionalLink;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import org.w3c.dom.Element;

abstract class AbstractSummaryItem implements SummaryItem {

    protected final FspmcApi fspmc;
    protected final GuiMode ui;
    protected final FspmcView view;
    protected final ConditionalLink conditionalLink;
    protected final Variables variables = new Variables();

    protected AbstractSummaryItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
        this.fspmc = fspmc;
        this.ui = ui;
        this.view = view;
        // Runs after the three fields above are assigned, because getCommonObjectsFactory and
        // getHostPropertyFactory build from them.
        this.conditionalLink = getCommonObjectsFactory().createConditionalLink(item, getHostPropertyFactory(), variables);
    }

    protected final GuiModeLink getLink() {
        return (conditionalLink != null) ? conditionalLink.getLink() : null;
    }

    protected final HostPropertyFactoryImpl getHostPropertyFactory() {
        // A new factory on every call; nothing is cached between calls.
        return new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition());
    }

    protected final CommonGuiModeObjectsFactory getCommonObjectsFactory() {
        return new CommonGuiModeObjectsFactory(fspmc, ui, view);
    }

    /**
     * Final, so subclasses change behaviour only through update, which this always runs on the
     * event dispatch thread.
     */
    public final void updateInEdt() {
        EventQueueUtilities.invokeInEdt(new Runnable() {

            public void run() {
                update();
            }

        });
    }

    public void update() {
        if (conditionalLink != null) {
            conditionalLink.update();
        }
    }

    /**
     * Separate from update so subclasses can refresh the link's visibility after recomputing their
     * own values.
     */
    protected final void updateLink() {
        if (conditionalLink != null) {
            conditionalLink.updateVisibility();
        }
    }

    public void dispose() {
        if (conditionalLink != null) {
            conditionalLink.dispose();
        }
    }

}
