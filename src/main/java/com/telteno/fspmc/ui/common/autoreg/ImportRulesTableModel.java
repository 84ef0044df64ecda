package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.newhosts.ImportRuleLoader;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.rule.ImportRule;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The import rules of the server, one row per rule in the order they are tried. Columns: 0 the
 * rule number, 1 whether the rule is enabled, 2 its target domain, 3 to 5 the WINS, DNS and IP
 * patterns, then the other domain properties the rules use and the custom properties (by id), each
 * a pattern String. The rules are loaded when the model is made and are edited in the
 * ImportRuleLoader, which saves them.
 */
final class ImportRulesTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    static final String ENABLED_COLUMN_NAME = ResourceUtils.getResourceString(ImportRulesTableModel.class, "enabled");

    static final String TARGET_DOMAIN_COLUMN_NAME = ResourceUtils.getResourceString(ImportRulesTableModel.class, "targetDomain");

    static final int NUMBER_COLUMN = 0;
    static final int ENABLED_COLUMN = 1;
    static final int TARGET_DOMAIN_COLUMN = 2;
    private static final int FIRST_PROPERTY_COLUMN = 3;

    /**
     * The domain properties that always have a column, at 3, 4 and 5.
     */
    private static final List<CoreDomainProperty> FIXED_PROPERTIES =
        Arrays.asList(CoreDomainProperty.WINS, CoreDomainProperty.DNS, CoreDomainProperty.IP);

    private final FspmcApi fspmc;

    private final ImportRuleLoader importRuleLoader;

    /**
     * The property of each column from 3 on: a DomainProperty or a custom property id.
     */
    private final List<Object> columnProperties = new ArrayList<Object>();

    ImportRulesTableModel(FspmcApi fspmc) {
        this.fspmc = fspmc;
        importRuleLoader = new ImportRuleLoader(fspmc.getBeanFactory().getBean(ImportRules.class));
        importRuleLoader.load();
        initColumnProperties();
    }

    /**
     * WINS, DNS and IP first, then the other domain properties the loaded rules use (in the order
     * of CoreDomainProperty), then the custom properties in the loader's order.
     */
    private void initColumnProperties() {
        columnProperties.clear();
        columnProperties.addAll(FIXED_PROPERTIES);
        for (CoreDomainProperty property : CoreDomainProperty.values()) {
            if (!FIXED_PROPERTIES.contains(property)
                    && importRuleLoader.getDomainPropertyIdSet().contains(property.getId())) {
                columnProperties.add(property);
            }
        }
        columnProperties.addAll(importRuleLoader.getCustomPropertyIdSet());
    }

    ImportRuleLoader getImportRuleLoader() {
        return importRuleLoader;
    }

    ImportRule getRule(int row) {
        return importRuleLoader.getRule(row);
    }

    /**
     * The id of the column's property, as the saved table layout names the column: "N" for the
     * number column, "&lt;enabled&gt;" and "&lt;targetDomain&gt;" for columns 1 and 2, the
     * DomainProperty for a domain property column and the id String for a custom property column.
     */
    Object getColumnProperty(int modelIndex) {
        switch (modelIndex) {
        case NUMBER_COLUMN:
            return "N";
        case ENABLED_COLUMN:
            return "<enabled>";
        case TARGET_DOMAIN_COLUMN:
            return "<targetDomain>";
        default:
            return columnProperties.get(modelIndex - FIRST_PROPERTY_COLUMN);
        }
    }

    public int getRowCount() {
        return importRuleLoader.getSize();
    }

    public int getColumnCount() {
        return FIRST_PROPERTY_COLUMN + columnProperties.size();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case NUMBER_COLUMN:
            // A blank header keeps the column out of the show/hide menu of the page.
            return " ";
        case ENABLED_COLUMN:
            return ENABLED_COLUMN_NAME;
        case TARGET_DOMAIN_COLUMN:
            return TARGET_DOMAIN_COLUMN_NAME;
        default:
            Object property = getColumnProperty(column);
            return property instanceof DomainProperty ? ((DomainProperty) property).getName() : (String) property;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case NUMBER_COLUMN:
            return Integer.class;
        case ENABLED_COLUMN:
            return Boolean.class;
        case TARGET_DOMAIN_COLUMN:
            return Object.class;
        default:
            return String.class;
        }
    }

    /**
     * Column 2 holds the target domain as found in the domain tree (null if it no longer exists);
     * the pattern columns hold the pattern, or "" for none.
     */
    public Object getValueAt(int row, int column) {
        ImportRule rule = importRuleLoader.getRule(row);
        if (rule == null) {
            return null;
        }
        switch (column) {
        case NUMBER_COLUMN:
            return Integer.valueOf(row + 1);
        case ENABLED_COLUMN:
            return Boolean.valueOf(rule.isEnabled());
        case TARGET_DOMAIN_COLUMN:
            Long domainId = rule.getTargetDomainId();
            return domainId != null ? fspmc.getDomainManager().findDomain(domainId.longValue()) : null;
        default:
            Map<String, String> patterns = getPatternMap(rule, column);
            String key = findKey(patterns, getPropertyId(column));
            String pattern = key != null ? patterns.get(key) : null;
            return pattern != null ? pattern : "";
        }
    }

    /**
     * The target domain is chosen in a dialog, not typed, so only the enabled flag and the
     * patterns can be edited in the table.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return column == ENABLED_COLUMN || column >= FIRST_PROPERTY_COLUMN;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        ImportRule rule = importRuleLoader.getRule(row);
        if (rule == null) {
            return;
        }
        if (column == ENABLED_COLUMN) {
            rule.setEnabled(Boolean.TRUE.equals(value));
        } else if (column >= FIRST_PROPERTY_COLUMN) {
            Map<String, String> patterns = getPatternMap(rule, column);
            String id = getPropertyId(column);
            String key = findKey(patterns, id);
            String pattern = value != null ? value.toString().trim() : "";
            if (pattern.length() == 0) {
                if (key != null) {
                    patterns.remove(key);
                }
            } else {
                patterns.put(key != null ? key : id, pattern);
            }
        } else {
            return;
        }
        fireTableCellUpdated(row, column);
    }

    /**
     * Sets the target of the rule in the row. modelColumn is the column that shows the target;
     * the whole row is repainted, so a reordered table shows the change too.
     */
    void setTargetDomain(int row, CompositeDomain domain, int modelColumn) {
        ImportRule rule = importRuleLoader.getRule(row);
        if (rule != null) {
            rule.setTargetDomainId(Long.valueOf(domain.getId()));
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Inserts a new enabled rule without conditions that places hosts in the domain.
     */
    void addRule(CompositeDomain targetDomain, int index) {
        ImportRule rule = new ImportRule(0, Long.valueOf(targetDomain.getId()), true,
                new HashMap<String, String>(), new HashMap<String, String>(), index);
        importRuleLoader.insertRule(rule, index);
        fireTableDataChanged();
    }

    /**
     * Inserts a new rule with the values of the rule in the row, just below it.
     */
    void cloneRule(int row) {
        ImportRule original = importRuleLoader.getRule(row);
        if (original != null) {
            ImportRule clone = new ImportRule(0, original.getTargetDomainId(), original.isEnabled(),
                    original.getDomainPropertyMap(), original.getCustomPropertyMap(), row + 1);
            importRuleLoader.insertRule(clone, row + 1);
            fireTableDataChanged();
        }
    }

    void deleteRule(int[] rows) {
        int[] sortedRows = rows.clone();
        Arrays.sort(sortedRows);
        // From the last row up, so the indexes still to delete stay valid.
        for (int i = sortedRows.length - 1; i >= 0; i--) {
            importRuleLoader.deleteRule(sortedRows[i]);
        }
        fireTableDataChanged();
    }

    void moveUp(int row) {
        if (importRuleLoader.moveRule(row, -1)) {
            fireTableDataChanged();
        }
    }

    void moveDown(int row) {
        if (importRuleLoader.moveRule(row, 1)) {
            fireTableDataChanged();
        }
    }

    /**
     * Adds a column for the custom property.
     */
    void addCustomProperty(String propertyId) {
        importRuleLoader.addCustomProperty(propertyId);
        initColumnProperties();
        fireTableStructureChanged();
    }

    private Map<String, String> getPatternMap(ImportRule rule, int column) {
        return getColumnProperty(column) instanceof DomainProperty
            ? rule.getDomainPropertyMap() : rule.getCustomPropertyMap();
    }

    private String getPropertyId(int column) {
        Object property = getColumnProperty(column);
        return property instanceof DomainProperty ? ((DomainProperty) property).getId() : (String) property;
    }

    /**
     * The key of the map that names the property, ignoring case as the loader does; null if none.
     */
    private static String findKey(Map<String, String> patterns, String id) {
        if (patterns.containsKey(id)) {
            return id;
        }
        for (String key : patterns.keySet()) {
            if (key.equalsIgnoreCase(id)) {
                return key;
            }
        }
        return null;
    }
}
