package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The policy in force at one domain, worked out from DomainPolicies by inheritance: a value,
 * final flag or restriction comes from the nearest domain on the path to the root that sets it,
 * else from the MIB default; a table holds the rows of every domain on the path, a domain's own
 * row replacing an inherited one with the same index values. "Inherited" means the domain does
 * not set the thing itself. EMPTY_EFFECTIVE_POLICIES (no domain) gives the MIB defaults.
 */
public class EffectivePolicies {

    /** The policies of no domain: MIB defaults, no table rows, everything inherited. */
    public static final EffectivePolicies EMPTY_EFFECTIVE_POLICIES = new EffectivePolicies();

    /** The node property naming the table whose rows a leaf chooses from. */
    private static final String TABLE_ROW_CHOOSER_TABLE_OID = "User.tableRowChooser.tableOid";

    /** The node properties that configure a table row chooser. */
    private static final String[] TABLE_ROW_CHOOSER_PROPERTIES = {
        TABLE_ROW_CHOOSER_TABLE_OID,
        "User.tableRowChooser.editTableLinkNameOid",
        "User.tableRowChooser.viewTableLinkNameOid",
        "User.tableRowChooser.leafEditor.showEditTableLink",
        "User.tableRowChooser.avMode.showEditTableLink",
    };

    /** The settings of the domains from the root down to the domain, root first. */
    private final List<DomainPolicies.DomainSettings> path;

    private EffectivePolicies() {
        path = Collections.emptyList();
    }

    public EffectivePolicies(DomainPolicies domainPolicies) {
        path = domainPolicies.getPath();
    }

    /**
     * @return the value in force, or the leaf's MIB default when no domain sets one; below a
     *         domain that makes the setting final, the values of the domains below it are not used
     */
    public String getLeafSetting(MIBLeaf leaf) {
        String oid = leaf.getOid();
        for (int i = lastInForce(oid); i >= 0; i--) {
            String value = path.get(i).getLeafSetting(oid);
            if (value != null) {
                return value;
            }
        }
        return leaf.getDefaultValue();
    }

    /**
     * @return true unless the domain sets the value itself
     */
    public boolean isLeafSettingInherited(MIBLeaf leaf) {
        int own = lastInForce(leaf.getOid());
        return own < 0 || own < path.size() - 1 || path.get(own).getLeafSetting(leaf.getOid()) == null;
    }

    /**
     * @return the final flag in force, or the leaf's MIB default
     */
    public boolean isFinal(MIBLeaf leaf) {
        Boolean isFinal = findFinal(leaf.getOid());
        return isFinal != null ? isFinal.booleanValue() : leaf.getDefaultFinalValue();
    }

    /**
     * @return the final flag of the table in force; false when no domain sets it
     */
    public boolean isFinal(MIBTable table) {
        Boolean isFinal = findFinal(table.getOid());
        return isFinal != null && isFinal.booleanValue();
    }

    /**
     * @return true unless the domain sets the final flag itself
     */
    public boolean isFinalInherited(MIBLeaf leaf) {
        return isFinalInherited(leaf.getOid());
    }

    /**
     * @return true unless the domain sets the table's final flag itself
     */
    public boolean isFinalInherited(MIBTable table) {
        return isFinalInherited(table.getOid());
    }

    /**
     * Gives the restriction in force for the leaf. A table row chooser (see
     * getTableRowChooserProperties) offers the rows of its table in force here: a choice whose
     * values are the rows' first index values and whose names are the row names. Otherwise the
     * restriction comes from the nearest domain that sets one, else from the leaf as the MIB
     * version defines it.
     *
     * @param version the MIB version, or -1 for the latest one
     * @return the restriction, or null if there is none
     */
    public PolicyRestriction getRestriction(MIBLeaf leaf, int version) {
        Map<String, String> chooser = getTableRowChooserProperties(leaf);
        if (chooser != null) {
            PolicyChoice choice = createTableRowChoice(leaf, chooser.get(TABLE_ROW_CHOOSER_TABLE_OID), version);
            if (choice != null) {
                return choice;
            }
        }
        return getPlainRestriction(leaf, version);
    }

    /**
     * Gives the table in force: the rows of every domain on the path, a domain's own row
     * replacing an inherited row with the same index values, ordered by IndexValuesComparator.
     * Rows that the domain sets itself are not inherited.
     *
     * @param version the MIB version, or -1 for the latest one
     */
    public PolicyTable getTable(MIBTable table, int version) {
        version = resolveVersion(table, version);
        String oid = table.getOid();
        Map<List<String>, PolicyTableRow> rows = new LinkedHashMap<List<String>, PolicyTableRow>();
        int last = path.size() - 1;
        for (int i = 0; i <= lastInForce(oid); i++) {
            for (Map.Entry<List<String>, List<String>> row : path.get(i).getTableRows(oid).entrySet()) {
                rows.put(row.getKey(),
                        PolicyUtils.createPolicyTableRow(i != last, row.getKey(), row.getValue(), table, version));
            }
        }
        List<PolicyTableRow> sorted = new ArrayList<PolicyTableRow>(rows.values());
        Collections.sort(sorted, new IndexValuesComparator(table, version));
        return new PolicyTable(sorted);
    }

    /**
     * Reads the "User.tableRowChooser.*" properties of a node whose value chooses a row of a
     * table: the table's OID ("User.tableRowChooser.tableOid") and the settings of the link to
     * edit that table.
     *
     * @return the properties that are set, by name, or null if the node names no table
     */
    public static Map<String, String> getTableRowChooserProperties(MIBNode node) {
        if (!(node.getProperty(TABLE_ROW_CHOOSER_TABLE_OID) instanceof String)) {
            return null;
        }
        Map<String, String> properties = new LinkedHashMap<String, String>();
        for (String name : TABLE_ROW_CHOOSER_PROPERTIES) {
            Object value = node.getProperty(name);
            if (value instanceof String) {
                properties.put(name, (String) value);
            }
        }
        return properties;
    }

    /**
     * @return the index of the topmost domain on the path that makes the setting final, or the
     *         index of the domain itself when none does
     */
    private int lastInForce(String oid) {
        for (int i = 0; i < path.size(); i++) {
            if (Boolean.TRUE.equals(path.get(i).getFinal(oid))) {
                return i;
            }
        }
        return path.size() - 1;
    }

    private Boolean findFinal(String oid) {
        for (int i = lastInForce(oid); i >= 0; i--) {
            Boolean isFinal = path.get(i).getFinal(oid);
            if (isFinal != null) {
                return isFinal;
            }
        }
        return null;
    }

    private boolean isFinalInherited(String oid) {
        int own = lastInForce(oid);
        return own < 0 || own < path.size() - 1 || path.get(own).getFinal(oid) == null;
    }

    /**
     * The restriction set by the nearest domain, else the MIB's for the leaf in the version.
     */
    private PolicyRestriction getPlainRestriction(MIBLeaf leaf, int version) {
        String oid = leaf.getOid();
        for (int i = path.size() - 1; i >= 0; i--) {
            PolicyRestriction restriction = path.get(i).getRestriction(oid);
            if (restriction != null) {
                return restriction;
            }
        }
        MIB mib = leaf.getMib();
        if (mib != null && version >= 0) {
            MIBNode node = mib.getNode(oid, version);
            if (node instanceof MIBLeaf) {
                return ((MIBLeaf) node).getRestriction();
            }
        }
        return leaf.getRestriction();
    }

    /**
     * @return the choice of the rows of the table in force, or null if the leaf's MIB has no
     *         such table with index columns
     */
    private PolicyChoice createTableRowChoice(MIBLeaf leaf, String tableOid, int version) {
        MIB mib = leaf.getMib();
        if (mib == null) {
            return null;
        }
        version = resolveVersion(leaf, version);
        MIBNode node = mib.getNode(tableOid, version);
        if (!(node instanceof MIBTable)) {
            return null;
        }
        MIBTable table = (MIBTable) node;
        int[] indexColumns = table.getIndexColumns(version);
        if (indexColumns.length == 0) {
            return null;
        }
        List<PolicyTableRow> rows = getTable(table, version).getRows();
        List<SnmpVar> items = new ArrayList<SnmpVar>(rows.size());
        for (PolicyTableRow row : rows) {
            List<String> indexValues = row.getIndexValues(indexColumns);
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < indexColumns.length; i++) {
                MIBLeaf column = table.getColumnNode(indexColumns[i], version);
                String value = indexValues.get(i);
                // The column's own restriction, so that a column choosing rows of its own table
                // does not recurse.
                String visible = column != null
                        ? PolicyUtils.getValueVisualRepresentation(column, value, getPlainRestriction(column, version))
                        : value;
                name.append(i > 0 ? ", " : "").append(visible != null ? visible : "");
            }
            items.add(SnmpVar.createSnmpVar(leaf.getType(), indexValues.get(0), null, name.toString(), true, null, null));
        }
        return new PolicyChoice(items.toArray(new SnmpVar[items.size()]));
    }

    private static int resolveVersion(MIBNode node, int version) {
        if (version < 0 && node.getMib() != null) {
            return node.getMib().getLatestVersion();
        }
        return version;
    }
}
