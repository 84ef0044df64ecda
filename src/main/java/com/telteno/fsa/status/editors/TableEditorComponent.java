/*
 * Adds a scrollable FTable to the grid-bag layout of DefaultStatusEditorComponent at cell 0,0,
 * stretched in both directions. The table exists from construction, so TableEditor can fetch it
 * and give it a properties store before init lays it out.
 */
package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.util.PropertiesStore;

public class TableEditorComponent extends DefaultStatusEditorComponent {
    private final FTable      tableComponent      = new FTable();
    private final FScrollPane tableScrollPane     = new FScrollPane(tableComponent);

    protected TableEditorComponent() {
        super();
    }

    public void setPropertiesStore(PropertiesStore propertiesStorage) {
        tableComponent.setPropertiesStore(propertiesStorage);
    }

    @Override
    public void init() {
        super.init();

        FGridBagConstraints constr;

        // Weights of 1.0 and the both-ways fill let the scroll pane take up any extra space in the
        // editor.
        constr = FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 2, 5, 2);
        add(tableScrollPane, constr);
    }

    public FTable getTableComponent(){
        return tableComponent;
    }
}
