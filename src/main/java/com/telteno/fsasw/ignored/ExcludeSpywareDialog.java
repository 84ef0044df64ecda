/*
 * Shows a list of Spyware items in a three-column table (name, type, severity) with a description
 * label above and a help label below, and reports whether the user confirmed. allowSpyware drives
 * one showing: it restores the table's saved layout, fills the rows, shows the dialog, saves the
 * layout and returns isOk().
 */
package com.telteno.fsasw.ignored;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.EmptyListSelectionModel;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

final class ExcludeSpywareDialog extends AbstractPropertiesDialog {

    private final PropertiesStore propertiesStore;
    private final ItemsTable<Spyware> spywareTable;

    ExcludeSpywareDialog(Component parent, PropertiesStore propertiesStore) {
        // The same resource string serves as the dialog title here and as the content title passed
        // to insertContent below.
        super("allowSpywareDialog", parent, ResourceUtils.getResourceString("title"));

        this.propertiesStore = propertiesStore;

        FPanel contentPanel = new FPanel(new FGridBagLayout());
        spywareTable = new ItemsTable<Spyware>("spywareTable", Arrays.asList(
            new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.nameColumn"), "name") {
                public Object getValue(Spyware item) {
                    return item.getName();
                }
            },
            new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.typeColumn"), "type") {
                public Object getValue(Spyware item) {
                    return item.getType();
                }
            },
            new AbstractItemProperty<Spyware>(ResourceUtils.getResourceString("table.severityColumn"), "severity") {
                // Severity supplies two values: getValue returns an Integer built from
                // getSeverity, while getVisualValueRepresentation returns getSeverityString.
                public Object getValue(Spyware item) {
                    return IntegerUtils.asInteger(item.getSeverity());
                }
                public String getVisualValueRepresentation(Spyware item) {
                    return item.getSeverityString();
                }
            }
        ));
        FScrollPane spywareTableScrollPane = new FScrollPane(spywareTable);
        // The table only displays items: allowSpyware reads no selection from it and returns only
        // the dialog's OK state.
        spywareTable.setSelectionModel(EmptyListSelectionModel.emptyListSelectionModel());
        spywareTable.getTableHeader().setReorderingAllowed(true);
        spywareTable.setSortingEnabled(true);
        spywareTable.setMinimumVisibleRowCount(10);
        FLabel tableDescriptionLabel = new FLabel(ResourceUtils.getResourceString("tableDescription"));
        MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.getResourceString("help"), 0.35, 0.4);

        contentPanel.add(tableDescriptionLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        // These are rows 0 to 2 of one column. Only the table has vertical weight 1.0, so it takes
        // extra height, and the help label stretches only horizontally.
        contentPanel.add(spywareTableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
        contentPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));

        insertContent(ResourceUtils.getResourceString("title"), contentPanel);
    }

    boolean allowSpyware(List<Spyware> spyware) {
        spywareTable.restoreUiState(propertiesStore, "fsasw.ignoredSpywareEditor.excludeAppDialog");
        spywareTable.fill(spyware);
        // isOk() read after this call reflects the user's choice only if setVisible blocks until
        // the dialog closes, as a modal dialog does.
        setVisible(true);
        spywareTable.saveUiState(propertiesStore, "fsasw.ignoredSpywareEditor.excludeAppDialog");
        return isOk();
    }
}
