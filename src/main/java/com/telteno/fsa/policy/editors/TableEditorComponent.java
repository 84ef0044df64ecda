package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FTable;
import com.telteno.common.util.PropertiesStore;

/**
 * Panel of the FTable-based policy table editor (TableEditor): the console's table editor panel,
 * with its layout, buttons and ids, around a plain FTable, as TableEditor gives the table a model
 * of its own (id 7).
 */
public class TableEditorComponent extends com.telteno.fspmc.ui.editor.policy.TableEditorComponent {

    public TableEditorComponent(PropertiesStore propertiesStore) {
        super(new FTable(null, null, null, "policyTable"), propertiesStore);
    }
}
