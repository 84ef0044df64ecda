/*
 * Displays the status value of a single MIB leaf in a text editor supplied by LeafEditorComponent.
 * start binds the session, keeps its policies and status values, has the component pick a single-
 * or multi-line editor from the leaf's properties, and then calls update. update formats the raw
 * value through PolicyUtils and puts it in that editor. A leaf whose parent is a table entry takes
 * its value from the parsed status table of its owning table, using the session's row index and
 * the leaf's position in the entry. Any other leaf reads its value straight from the status map by
 * its own OID.
 */
package com.telteno.fsa.status.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.status.StatusTableUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

public class LeafEditor extends StatusEditor {
    /**
     * Stays null until start runs, which is why requestFocus checks it before use.
     */
    JTextComponent valueEditor = null;

    private EffectivePolicies policies = null;

    private Map<String, String> statusValues = null;

    public LeafEditor() {
        super();
    }

    @Override
    protected void setComponent() {
        initComponent(new LeafEditorComponent());
    }

    @Override
    public void start(EditingSession editingSession) {
        super.start(editingSession);
        // node was stored by super.start; the base class accepts any node kind, so this cast
        // relies on the session holding a leaf.
        final MIBLeaf mibLeaf = (MIBLeaf) node;
        policies = editingSession.getPolicies();
        statusValues = editingSession.getStatusValues();

        component.selectTextValueEditor(mibLeaf.hasMultilineRepresentation(),
                                        getRowCount(mibLeaf),
                                        getFillVertically(mibLeaf));

        // component ID 4 is the text value editor
        valueEditor = (JTextComponent) (component.getComponentByID(4));
        // update must come after the three assignments above, because it reads policies and
        // statusValues and writes into valueEditor.
        update();
    }

    private boolean getFillVertically(final MIBLeaf mibLeaf) {
        // Boolean.valueOf is true only for the text "true" in any case, so a missing property,
        // which String.valueOf turns into "null", gives false.
        return Boolean.valueOf(String.valueOf(mibLeaf.getProperty("User.multiline.fillVertically")));
    }

    private int getRowCount(final MIBLeaf mibLeaf) {
        // Seven rows is both the default and the floor: a property of "3" gives 7 and "12" gives
        // 12; if parsing throws FNumberFormatException, 7 is kept.
        int rowCount = 7;
        try {
            rowCount = IntegerUtils.parseInt(String.valueOf(mibLeaf.getProperty("User.multiline.rowCount")));
            if (rowCount < 7) {
                rowCount = 7;
            }
        } catch (final FNumberFormatException ex) {
        }
        return rowCount;
    }

    @Override
    protected void update() {
        String visualRepresentation = PolicyUtils.getValueVisualRepresentation((MIBLeaf) node,
                                                                               getValue(),
                                                                               policies,
                                                                               mibVersion);
        valueEditor.setText(visualRepresentation);
    }

    @Override
    protected String getNodeOid() {
        final MIBTree parentNode = node.getParent();
        final String oid;
        // For a column leaf inside a table entry, the table's OID is returned instead of the
        // leaf's, matching getValue, which looks up status values by table OID.
        if (parentNode instanceof MIBTableEntry) {
            final MIBTable tableNode = (MIBTable) parentNode.getParent();
            oid = tableNode.getOid();
        } else {
            oid = node.getOid();
        }
        return (oid);
    }

    protected String getValue() {
        final MIBTree parentNode = node.getParent();
        final String result;
        if (parentNode instanceof MIBTableEntry) {
            final MIBTable tableNode = (MIBTable) parentNode.getParent();
            final List<String[]> table = StatusTableUtils.getTable(fspmc.getStatusManager(),
                                                             policies,
                                                             tableNode,
                                                             mibVersion,
                                                             statusValues.get(tableNode.getOid()));
            // The row comes from the session's table row index and the cell from the leaf's child
            // position in the entry for this MIB version; for example, row index 2 and a leaf at
            // child 3 read table.get(2)[3].
            result = table.get(getEditingSession().getTableRowIndex())[parentNode.indexOf(node, mibVersion)];
        } else {
            // This is null when the status map has no entry for the leaf's OID.
            result = statusValues.get(node.getOid());
        }
        return (result);
    }

    @Override
    public boolean requestFocus() {
        if (valueEditor != null) {
            valueEditor.requestFocus();
        }
        // Reports true even when no text editor has been set yet.
        return true;
    }
}
