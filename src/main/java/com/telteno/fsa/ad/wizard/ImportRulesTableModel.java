/*
 * Swing table model with one row per selected AD container below a source node that can carry an
 * import rule. Each row has an editable check box, a backslash-separated target path and the
 * container DN. update rebuilds the rows by walking the loaded children of the source node,
 * unchecks rows whose DN contains an asterisk, then notifies listeners. The rows are the tree
 * nodes themselves, so ticking a box sets the node's rule flag, which Importer later reads when it
 * registers rules.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ad.wizard.tree.AdChildrenNotAvailableException;
import com.telteno.fsa.ad.wizard.tree.AdContainer;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fspms.api.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ImportRulesTableModel extends AbstractTableModel {
    /**
     * Column indexes shared by every per-column branch below; getColumnCount returns 3 to match
     * them.
     */
    static final int CHECKED_COLUMN = 0;
    static final int TARGET_DOMAIN_COLUMN = 1;
    static final int CONTAINER_DN_COLUMN = 2;
    /**
     * Header texts are looked up from resources once, when the class loads.
     */
    static final String CHECKED_COLUMN_NAME = ResourceUtils.getResourceString("ruleIsToBeCreated");
    static final String TARGET_DOMAIN_COLUMN_NAME = ResourceUtils.getResourceString("targetDomain");
    static final String CONTAINER_DN_COLUMN_NAME = ResourceUtils.getResourceString("containerDN");
    
    /**
     * Set by update; the target-path column walks up from each row until it reaches this node, so
     * it must be an ancestor of every row.
     */
    AdNode sourceAdNode;
    Domain target;
    List<ImportRuleSelectionSupport> rules = new ArrayList<ImportRuleSelectionSupport>();
    
    public int getRowCount() { return rules.size(); }
    public int getColumnCount() { return 3; }


    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == CHECKED_COLUMN) {
            return Boolean.class;
        } else {
            return super.getColumnClass(columnIndex);
        }
    }


    public Object getValueAt(int rowIndex, int columnIndex) {
        ImportRuleSelectionSupport ruleNode = rules.get(rowIndex);
        if (columnIndex == CHECKED_COLUMN) {
            return ruleNode.getRuleSelected();
        } else if (columnIndex == TARGET_DOMAIN_COLUMN) {
            StringBuilder s = new StringBuilder();
            // Example: row C under B under the source, target T whose parent is R. The first loop
            // gives "B\C", and the second prefixes "T\" then "R\", giving "R\T\B\C". Domains print
            // through their toString.
            for (AdNode n = ruleNode; n != sourceAdNode; n = n.getParent()) {
                s.insert(0, String.format("%s%s", n.getName(), n == ruleNode ? "" : "\\"));
            }
            for (Domain d = target; d != null; d = d.getParent()) {
                s.insert(0, String.format("%s\\", d));
            }
            return s.toString();
        } else if (columnIndex == CONTAINER_DN_COLUMN) {
            return ruleNode.getDn();
        } else {
            return "";
        }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == CHECKED_COLUMN;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == CHECKED_COLUMN) {
            rules.get(rowIndex).setRuleSelected((Boolean) aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        // AbstractTableModel.setValueAt does nothing, so edits to other columns have no effect.
        super.setValueAt(aValue, rowIndex, columnIndex);
    }
    
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case CHECKED_COLUMN:            return CHECKED_COLUMN_NAME;
            case TARGET_DOMAIN_COLUMN:      return TARGET_DOMAIN_COLUMN_NAME;
            case CONTAINER_DN_COLUMN:       return CONTAINER_DN_COLUMN_NAME;
            default:                        return super.getColumnName(columnIndex);
        }
    }
    
    public void update(AdNode sourceAdNode, Domain target) {
        this.sourceAdNode = sourceAdNode;
        this.target = target;
        // Old rows are dropped first, so a null source leaves an empty table.
        rules.clear();
        try {
            if (sourceAdNode != null) {
                searchForNewRulesRecursively(sourceAdNode);
            }
            for (ImportRuleSelectionSupport r : rules) {
                if (containerNameHasUnsupportedCharacters(r.getDn())) {
                    r.setRuleSelected(false);
                }
            }
        } catch (AdChildrenNotAvailableException ignored) {
            ;
        }
        fireTableDataChanged();
    }
    
    /**
     * A DN counts as unsupported when it contains '*'.
     */
    public static boolean containerNameHasUnsupportedCharacters(String containerName) {
        return containerName.contains("*");
    }
    
    /**
     * With false every row is checked; with true only ticked rows count.
     */
    public boolean hasContainersWithUnsupportedCharacters(boolean checkOnlySelectedRules) {
        for (ImportRuleSelectionSupport r : rules) {
            if (checkOnlySelectedRules == false || r.getRuleSelected()) {
                if (containerNameHasUnsupportedCharacters(r.getDn())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void selectAll(boolean select) {
        for (ImportRuleSelectionSupport rule : rules) {
            rule.setRuleSelected(select);
        }
        fireTableRowsUpdated(0, rules.size() - 1);
    }
    
    void searchForNewRulesRecursively(AdNode from) throws AdChildrenNotAvailableException {
        // Children that have not been loaded are not queried, so only loaded parts of the tree
        // give rows.
        if (from.areChildrenLoaded() == false) {
            return;
        }
        for (AdNode n : from.queryChildren()) {
            // Only selected containers are descended into, so an unselected container hides its
            // whole subtree; rows come out parent before child.
            if (n instanceof AdContainer && ((AdContainer) n).getSelected()) {
                if (n instanceof ImportRuleSelectionSupport) {
                    rules.add((ImportRuleSelectionSupport) n);
                }
                searchForNewRulesRecursively(n);
            }
        }
    }
    
}
