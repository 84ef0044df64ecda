/*
 * Shows one row of a policy table and lets the user clear or force that row. start finds the table
 * from the edited MIBTableEntry and looks up the row at the session's row index. It writes the
 * row's visible columns into a multi-line label and enables the clear and force buttons from the
 * domain and the row; stop drops the row again. The two button handlers are wired in init unless
 * the session is read-only. After confirmation, each sends the row's index values with the table
 * OID and the session domain to the injected Policies service.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Editor for one row of a policy table (a MIBTableEntry node in the policy tree). The row is the
 * session's table row index in the effective table. It lists the row's visible values and offers
 * clearing the domain's own row (id 0) and forcing the row down to the domains below (id 10).
 * The single cells are edited by TableCellLeafEditor, which finds its row through getCurrentRow.
 */
public class TableRowEditor extends AbstractEditor {

    private RowEditorComponent component;

    private Policies policies;

    /**
     * Parent table of the edited entry, set anew in each start. It supplies the column names, the
     * index columns and the OID sent to the server.
     */
    private MIBTable table = null;

    /**
     * Holds the row found in start. It is null before start, after stop, or when the index is out
     * of range, and null disables both buttons and empties the row text.
     */
    private PolicyTableRow currentRow = null;

    @Inject
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    /**
     * Returns the row of the table that the session points at (EditingSession.getTableRowIndex,
     * a position in the effective table), or null when the index is outside the table.
     */
    public static PolicyTableRow getCurrentRow(EditingSession editingSession, MIBTable table) {
        final PolicyTable policyTable = editingSession.getPolicies().getTable(table, editingSession.getMibVersion());
        final int rowIndex = editingSession.getTableRowIndex();
        // The policy table may be absent, and the bounds test keeps get from throwing: with 3
        // rows, an index of 3 or -1 gives null.
        if (policyTable == null || rowIndex < 0 || rowIndex >= policyTable.getRows().size()) {
            return null;
        }
        return policyTable.getRows().get(rowIndex);
    }

    @PostConstruct
    public void init() {
        final boolean readOnlyMode = fspmc.getSessionManager().isReadOnlyMode();
        component = new RowEditorComponent();
        component.init(readOnlyMode);

        // In read-only mode the buttons get no listeners, so neither action can ever run.
        if (!readOnlyMode) {
            component.addActionListener(0, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearRowActionPerformed();
                }
            });
            component.addActionListener(10, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    forceRowActionPerformed();
                }
            });
        }
    }

    @Override
    public void start(EditingSession editingSession) {
        super.start(editingSession);
        final MIBNode node = editingSession.getMibNode();
        if (!(node instanceof MIBTableEntry)) {
            throw new IllegalArgumentException("TableRowEditor can be used for MIB table entry nodes only");
        }
        table = ((MIBTableEntry) node).getParent();
        currentRow = getCurrentRow(editingSession, table);
        fireHelpTextChanged();

        component.setRowText(createRowText(editingSession));

        final Domain domain = editingSession.getDomain();
        // Clear is enabled only for a row that is not inherited, and force only when the domain
        // has children. Neither is enabled without a domain or a row, which keeps getDomain
        // non-null when the handlers run.
        component.setComponentEnabled(0, domain != null && currentRow != null && !currentRow.isInherited());
        component.setComponentEnabled(10, domain != null && currentRow != null && domain.hasChildren());
        component.revalidateAndRepaint();
    }

    @Override
    public void stop(EditingSession newEditingSession) {
        currentRow = null;
        super.stop(newEditingSession);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    /**
     * One line "column name: value" per visible column, values in their visual form.
     */
    private String createRowText(EditingSession editingSession) {
        if (currentRow == null) {
            return "";
        }
        final int mibVersion = editingSession.getMibVersion();
        final EffectivePolicies effectivePolicies = editingSession.getPolicies();
        final List<String> values = currentRow.getValues();
        final StringBuilder text = new StringBuilder();
        // Columns are walked by leaf index in the table's visible order, skipping any index
        // without a column node. A leaf index past the end of the value list yields null: with
        // visible columns 0 and 4 and three values, column 4 shows the visual form of null.
        for (int leafIndex : table.getVisibleColumnIndices(mibVersion)) {
            final MIBLeaf column = table.getColumnNode(leafIndex, mibVersion);
            if (column == null) {
                continue;
            }
            final String value = leafIndex < values.size() ? values.get(leafIndex) : null;
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(column.getName()).append(": ")
                .append(PolicyUtils.getValueVisualRepresentation(column, value, effectivePolicies, mibVersion));
        }
        return text.toString();
    }

    private List<String> getCurrentRowIndexValues() {
        // The row's values at the table's index columns identify the row to the server; the
        // handlers send them as a one-element set.
        return currentRow.getIndexValues(table.getIndexColumns(getEditingSession().getMibVersion()));
    }

    private void clearRowActionPerformed() {
        // isStarted is tested again after the confirmation returns, so no request goes out if the
        // editor was stopped while the question was open.
        if (isStarted() && currentRow != null
                && fspmc.getGuiManager().askConfirmation(ResourceUtils.getResourceString("clearRowConfirmation"))
                    == JOptionPane.OK_OPTION
                && isStarted()) {
            policies.clearTableRows(getEditingSession().getDomain().getId(), table.getOid(),
                    FCollections.asSet(getCurrentRowIndexValues()));
        }
    }

    private void forceRowActionPerformed() {
        // Uses the same guard as clearing, but confirms through userConfirmed with an information
        // message instead of comparing with OK_OPTION.
        if (isStarted() && currentRow != null
                && fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("forceRowConfirmation"),
                        JOptionPane.INFORMATION_MESSAGE)
                && isStarted()) {
            policies.forceTableRows(getEditingSession().getDomain().getId(), table.getOid(),
                    FCollections.asSet(getCurrentRowIndexValues()));
        }
    }

    /**
     * The clear and force buttons of DefaultPolicyEditorComponent under the list of row values.
     */
    private static final class RowEditorComponent extends DefaultPolicyEditorComponent {

        private final MultiLineLabel rowLabel = new MultiLineLabel("");

        @Override
        protected void fillEditorPanel() {
            super.fillEditorPanel();
            // The row label is placed in grid row 1 across two columns, after the base panel has
            // filled its own cells.
            add(rowLabel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        }

        void setRowText(String text) {
            rowLabel.setText(text);
        }
    }
}
