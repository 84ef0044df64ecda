/*
 * A summary item that takes one grid row. The row's label comes from the element's name-id
 * resource, and its value is the inherited conditional link. Updating refreshes the link and then
 * its visibility, and getOids supplies one fixed OID.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.Container;
import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;

abstract class AbstractHostPolicyStatusItem extends AbstractSummaryItem {

    protected final SummaryRow row;

    protected AbstractHostPolicyStatusItem(FspmcApi fspmc,
                                           GuiMode ui,
                                           FspmcView view,
                                           Element dumbSummaryItem) {
        super(fspmc, ui, view, dumbSummaryItem);

        this.row = new SummaryRow(getCommonObjectsFactory().getResourceStringByAttr(dumbSummaryItem, "name-id"), getLink());
    }

    /**
     * Places the single row at the given grid row and returns the next free row, so a start of 3
     * returns 4.
     */
    public int insertInto(Container container, int row) {
        this.row.insertInto(container, row++);
        return row;
    }

    public void update() {
        super.update();
        updateLink();
    }

    protected Set<String> getOids() {
        return Collections.singleton("1.3.6.1.4.1.2213.11.2.14.5");
    }

}
