package com.telteno.fspmc.ui.av.summary;

import com.telteno.fspmc.ui.av.GuiModeItem;

import java.awt.Container;

/**
 * One item of a summary section: a group of rows placed into the section's four-column grid.
 */
interface SummaryItem extends GuiModeItem {

    /**
     * Adds the item's rows to the container from grid row yPos on.
     *
     * @return the first grid row after the item's rows
     */
    int insertInto(Container container, int yPos);
}
