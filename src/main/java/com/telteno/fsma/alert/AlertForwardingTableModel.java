/*
 * Shows policy rows of (severity, methods string) as a grid: severity in column 0, then one column
 * per agent sub-OID that is found and visible in the MIB. setup runs setupAgents before
 * super.setup and validate after it, and validate builds one ForwardingRule per row of
 * currentTable from the agent list. Agent cells read and write these rules, and each write
 * re-encodes the row's methods string and hands a replacement row to the editor.
 */
package com.telteno.fsma.alert;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;

import java.util.ArrayList;
import java.util.List;

final class AlertForwardingTableModel extends PolicyTableModel {
    /**
     * Parallel lists: index i holds the name and sub-OID of model column i + 1; the sub-OID list
     * is passed by reference to each ForwardingRule and returned by getAgentSubOids.
     */
    private final List<String> agentNames = new ArrayList<>(16);
    private final List<String> agentSubOids = new ArrayList<>(16);

    // List of objects which describes memento of data in a row of a grid.
    private List<ForwardingRule> rules = null;

    private final MibManager mibManager;

    AlertForwardingTableModel(FsaPrivateApi fsa, TableEditor editor) {
        super(fsa, editor);
        mibManager = fsa.getMibManager();
    }

    public void setup() {
        setupAgents();
        super.setup();
        // Rules are built from currentTable after super.setup().
        validate();
    }

    // Evaluate names of the agent's columns, skipping agents that are missing or hidden in the MIB.

    private void setupAgents() {
        // Keeps the order of AGENTS; a null entry in CUSTOM_AGENT_NAMES falls back to the MIB
        // node's name.
        agentNames.clear();
        agentSubOids.clear();
        for (int i = 0; i < AlertForwardingTableConstants.AGENTS.length; i++) {
            String agentSubOID = AlertForwardingTableConstants.AGENTS[i];
            MIBNode agentNode = getAgentMibNode(agentSubOID);
            if (agentNode != null && agentNode.isVisible()) {
                agentSubOids.add(agentSubOID);
                String name = AlertForwardingTableConstants.CUSTOM_AGENT_NAMES[i];
                if (name == null) {
                    name = agentNode.getName();
                }
                agentNames.add(name);
            }
        }
    }

    private MIBNode getAgentMibNode(String agentSubOID) {
        // Returns null when this MIB is absent or has no node for the sub-OID appended to the
        // fixed prefix under the editor's MIB version.
        MIB mib = mibManager.getMib("1.3.6.1.4.1.2213.11");
        if (mib != null) {
            return mib.getNode("1.3.6.1.4.1.2213.11.1.18." + agentSubOID, editor.getMibVersion());
        } else {
            return null;
        }
    }

    protected int[] createColumnIndexes() {
        // Column 0 gets 0 and each agent column gets 1, the value positions validate reads
        // severity and methods from; three agents give {0, 1, 1, 1}.
        int[] leafIndexes = new int[getColumnCount()];
        leafIndexes[0] = 0;
        // Set up column indices
        for (int i = leafIndexes.length; --i > 0;) {
            leafIndexes[i] = 1;
        }
        return leafIndexes;
    }

    public List getAgentSubOids() {
        return agentSubOids;
    }

    boolean isDialogNeededForColumn(int columnIndex) {
        // Note that severity column (0) always has no dialog.
        if (columnIndex > 0) {
            String subOid = agentSubOids.get(columnIndex - 1);
            for (int i = AlertForwardingTableConstants.AGENTS_WITH_PARAMS.length; --i >= 0;) {
                if (subOid.equals(AlertForwardingTableConstants.AGENTS_WITH_PARAMS[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callers must pass an agent column; column 0 would index -1.
     */
    boolean isEmail(int columnIndex) {
        // column index -1 is skipped because 0 column = severity column
        return agentSubOids.get(columnIndex - 1).equals("2.5");
    }

    // The first two rows need confirmation for every agent except "2.3".

    boolean needConfirmation(int rowIndex, int columnIndex) {
        if (columnIndex > 0 && rowIndex < 2) {
            String subOid = agentSubOids.get(columnIndex - 1);
            return !subOid.equals("2.3");
        }
        return false;
    }

    /**
     * The text comes from the row's rule, keyed by its severity and filled with the agent's
     * display name.
     */
    String getConfirmation(int rowIndex, int columnIndex) {
        if (columnIndex > 0) {
            return rules.get(rowIndex).getConfirmation(agentNames.get(columnIndex - 1));
        }
        return "";
    }

    /**
     * For agent columns null means off, "" means on without a parameter, and any other string is
     * the parameter.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex > 0) {
            // This is not severity column, it is a column with checkbox.
            return rules.get(rowIndex).getFieldAt(columnIndex - 1);
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    public String getColumnName(int column) {
        if (column == 0) {
            return ResourceUtils.getResourceString("severity");
        }
        return agentNames.get(column - 1);
    }

    public int getColumnCount() {
        return agentNames.size() + 1;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The rule trims the value and re-encodes its methods, which replace value 1 of the row;
        // with agents 2.3 and 2.5, "" in column 1 and "x" in column 2 give "2.3,2.5:x".
        rules.get(rowIndex).setFieldAt(columnIndex - 1, (String) aValue);

        PolicyTableRow oldRow = getRow(rowIndex);
        String[] values = oldRow.valuesToArray();
        values[1] = rules.get(rowIndex).getMethods();
        editor.replaceRow(oldRow, new PolicyTableRow(values));
    }

    // Parse methods string and set column parameters.

    private void validate() {
        // Rebuilt on each setup and empty without a currentTable; value 0 of a row becomes the
        // rule's confirmation id and value 1 its methods.
        rules = new ArrayList<>(5);
        if (currentTable != null) {
            List<PolicyTableRow> rows = currentTable.getRows();
            for (int i = 0, rowCount = rows.size(); i < rowCount; i++) {
                PolicyTableRow row = rows.get(i);
                String severity = (String) row.getValues().get(0);
                String methods = (String) row.getValues().get(1);
                ForwardingRule rule = new ForwardingRule(methods, severity, agentSubOids);
                rules.add(rule);
            }
        }
    }
}
