/*
 * Abstract view that owns one PageHeading without side links and refreshes its breadcrumbs and
 * title from the view's path and tab name.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import org.w3c.dom.Element;

public abstract class SinglePageView extends FspmcView {

    private final PageHeading pageHeading;


    protected SinglePageView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode);
        this.pageHeading = new PageHeading(null);
    }


    public PageHeading getPageHeading() {
        return pageHeading;
    }


    @Override
    protected void updatePageHeading() {
        // Uses the GUI manager's current domain selection for the breadcrumb row.
        pageHeading.updateBreadcrumbs(fspmc.getGuiManager(), this.getPath(), getTabName());
    }

}
